/*
 * Binds the vehicle action UNNAMED_ACTION_THREE to a BleUnnamedActionThreeCallback: the base
 * listener logs and reports the vehicle's first answer, and a confirmation ends in
 * onUnnamedActionThree.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionThreeCallback;

final class UnnamedActionThreeListener extends VehicleActionListener {

    private final BleUnnamedActionThreeCallback callback;

    UnnamedActionThreeListener(CalleBexService2 service, BleUnnamedActionThreeCallback callback, boolean equipmentAuth) {
        super(service, callback, equipmentAuth, VehicleAction.UNNAMED_ACTION_THREE);
        this.callback = callback;
    }

    @Override
    void onPerformed() {
        callback.onUnnamedActionThree();
    }
}
