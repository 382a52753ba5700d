/*
 * Receives each NFC event with the vehicle data captured alongside it.
 */
package com.callebex.sdk.service.nfc.callback;

import com.callebex.sdk.service.object.response.OtaEvent;
import com.callebex.sdk.service.object.response.OtaVehicleData;

public interface NfcEventCallback {
    void onNfcEvent(OtaEvent event, OtaVehicleData vehicleData);
}
