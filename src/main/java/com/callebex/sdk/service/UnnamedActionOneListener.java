/*
 * Binds the vehicle action UNNAMED_ACTION_ONE to a BleUnnamedActionOneCallback: the base listener
 * logs and reports the vehicle's first answer, and a confirmation ends in onUnnamedActionOne.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionOneCallback;

final class UnnamedActionOneListener extends VehicleActionListener {

    private final BleUnnamedActionOneCallback callback;

    UnnamedActionOneListener(CalleBexService2 service, BleUnnamedActionOneCallback callback, boolean equipmentAuth) {
        super(service, callback, equipmentAuth, VehicleAction.UNNAMED_ACTION_ONE);
        this.callback = callback;
    }

    @Override
    void onPerformed() {
        callback.onUnnamedActionOne();
    }
}
