/*
 * Turns an NFC read broadcast into a listener callback: onReceive pulls events and a synthesis
 * from the NfcReader, builds a VehicleSynthesis bound to the key last passed to onKeyChanged, and
 * hands it with one event to the SdkListener. The key is the only mutable state, so nothing is
 * delivered until onKeyChanged has given a non-null key.
 */
package com.callebex.sdk.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.callebex.sdk.core.convert.OtaEventConverter;
import com.callebex.sdk.core.listener.SdkListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.nfc.NfcReader;
import com.callebex.sdk.service.object.SyncState;

import java.util.List;

/**
 * On each NFC read broadcast, hands the last event and the synthesis read to the listener for the
 * key in use. Reads made while no key is in use are dropped.
 */
public final class NfcReceiver extends BroadcastReceiver {

    private final NfcReader reader;
    private final SdkListener listener;
    private Key key;

    public NfcReceiver(NfcReader reader, SdkListener listener) {
        this.reader = reader;
        this.listener = listener;
    }

    public void onKeyChanged(Key key) {
        this.key = key;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<EventValue> events = reader.readEvents();
        Synthesis synthesis = reader.readSynthesis();
        // Both reads run before this check. An empty event list or a null synthesis is also
        // dropped, though the log line only says whether a key was set.
        if (key == null || events.isEmpty() || synthesis == null) {
            OtaLogger.log(Log.WARN, "NfcReceiver", "NFC data dropped, key in use: " + (key != null));
            return;
        }
        VehicleSynthesis vehicleSynthesis = OtaEventConverter.toVehicleSynthesis(synthesis, null);
        vehicleSynthesis.initialize();
        vehicleSynthesis.setKey(key);
        vehicleSynthesis.setSyncState(SyncState.NEW);
        vehicleSynthesis.setKeyId(key.getOtaId());
        // Only the first event of the list is passed on.
        listener.onNfcAction(events.get(0), vehicleSynthesis);
    }
}
