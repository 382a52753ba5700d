/*
 * Delivers updated OtaVehicleData from the vehicle; failures arrive as a BleError instead.
 */
package com.callebex.sdk.service.ble.callback;

import com.callebex.sdk.service.object.response.OtaVehicleData;

public interface BleVehicleDataCallback extends BleErrorCallback {
    void onVehicleDataUpdated(OtaVehicleData vehicleData);
}
