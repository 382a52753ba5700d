/*
 * Vehicle action listener bound to LOCK_DOORS. When the action is performed, it reports the
 * equipmentAuth flag given at construction to onLockPerformed.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback;

final class LockDoorsListener extends VehicleActionListener {

    /**
     * Kept with its specific type so that onPerformed can call onLockPerformed.
     */
    private final BleLockDoorsCallback callback;
    private final boolean equipmentAuth;

    LockDoorsListener(CalleBexService2 service, BleLockDoorsCallback callback, boolean equipmentAuth) {
        super(service, callback, equipmentAuth, VehicleAction.LOCK_DOORS);
        this.callback = callback;
        this.equipmentAuth = equipmentAuth;
    }

    @Override
    void onPerformed() {
        callback.onLockPerformed(equipmentAuth);
    }
}
