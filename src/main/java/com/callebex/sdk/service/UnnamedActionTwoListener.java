/*
 * Binds the vehicle action UNNAMED_ACTION_TWO to a BleUnnamedActionTwoCallback: the base listener
 * logs and reports the vehicle's first answer, and a confirmation ends in onUnnamedActionTwo.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionTwoCallback;

final class UnnamedActionTwoListener extends VehicleActionListener {

    private final BleUnnamedActionTwoCallback callback;

    UnnamedActionTwoListener(CalleBexService2 service, BleUnnamedActionTwoCallback callback, boolean equipmentAuth) {
        super(service, callback, equipmentAuth, VehicleAction.UNNAMED_ACTION_TWO);
        this.callback = callback;
    }

    @Override
    void onPerformed() {
        callback.onUnnamedActionTwo();
    }
}
