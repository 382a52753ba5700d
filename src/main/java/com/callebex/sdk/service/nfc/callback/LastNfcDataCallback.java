/*
 * Receives the latest NFC event together with its vehicle data, or else a single NfcError.
 */
package com.callebex.sdk.service.nfc.callback;

import com.callebex.sdk.service.nfc.enumerator.NfcError;
import com.callebex.sdk.service.object.response.OtaEvent;
import com.callebex.sdk.service.object.response.OtaVehicleData;

public interface LastNfcDataCallback {
    void onNfcLastData(OtaEvent event, OtaVehicleData vehicleData);

    void onNfcError(NfcError error);
}
