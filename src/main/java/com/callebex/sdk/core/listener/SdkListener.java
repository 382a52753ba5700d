package com.callebex.sdk.core.listener;

import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.database.VehicleSynthesis;

/**
 * Receives the vehicle's last event and synthesis read over NFC.
 */
public interface SdkListener {

    void onNfcAction(EventValue value, VehicleSynthesis synthesis);
}
