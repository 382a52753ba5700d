package com.callebex.sdk.nfc;

import android.content.Context;
import android.content.SharedPreferences;

import com.callebex.sdk.core.convert.HexUtils;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.Synthesis;

import java.util.List;

/**
 * Reads what the phone last read from the vehicle's NFC tag, kept in the preferences
 * "CalleBexNfc": "events" holds the event frames (EventValue format, the last event first) and
 * "synthesis" the raw synthesis hex.
 */
public final class NfcReader {

    private final SharedPreferences preferences;

    public NfcReader(Context context) {
        preferences = context.getSharedPreferences("CalleBexNfc", Context.MODE_PRIVATE);
    }

    /**
     * Index 0 is the last event. Empty when nothing was read.
     */
    public List<EventValue> readEvents() {
        return EventValue.read(HexUtils.fromHexString(preferences.getString("events", "")));
    }

    /**
     * Null when no valid synthesis was read.
     */
    public Synthesis readSynthesis() {
        Synthesis synthesis = new Synthesis(preferences.getString("synthesis", null));
        return synthesis.isSynthesisValid() ? synthesis : null;
    }
}
