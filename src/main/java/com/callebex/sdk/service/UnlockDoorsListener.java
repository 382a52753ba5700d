package com.callebex.sdk.service;

import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;

/**
 * force listens for the full unlock (UNLOCK_DOORS), otherwise for the unlock without
 * authorization start; both answer as UNLOCK_DOORS.
 */
final class UnlockDoorsListener extends VehicleActionListener {

    private final BleUnlockDoorsCallback callback;
    private final boolean equipmentAuth;

    UnlockDoorsListener(CalleBexService2 service, BleUnlockDoorsCallback callback, boolean force, boolean equipmentAuth) {
        super(service, callback, equipmentAuth, force ? VehicleAction.UNLOCK_DOORS : VehicleAction.UNLOCK_DOORS_NO_AUTH_START);
        this.callback = callback;
        this.equipmentAuth = equipmentAuth;
    }

    @Override
    void onPerformed() {
        callback.onUnlockPerformed(equipmentAuth);
    }
}
