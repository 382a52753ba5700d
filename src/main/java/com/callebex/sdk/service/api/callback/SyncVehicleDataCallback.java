/*
 * Signals that vehicle data was synced, or reports an API error instead.
 */
package com.callebex.sdk.service.api.callback;

public interface SyncVehicleDataCallback extends ApiErrorCallback {
    void onVehicleDataSynced();
}
