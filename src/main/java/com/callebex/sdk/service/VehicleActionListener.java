/*
 * Turns the ActionCallback events of one vehicle action into one log line and one caller callback.
 * Both onConfirmed and onFailure funnel into report, which keeps only the first outcome, and the
 * remaining events are ignored.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.action.ActionCallback;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleErrorCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Base of the service's action listeners: the vehicle's first answer to the action (confirmed,
 * or failed) is logged and reported once to the caller's callback, on the main thread.
 */
abstract class VehicleActionListener extends ActionCallback {

    private final CalleBexService2 service;
    private final BleErrorCallback callback;
    private final String origin;
    /**
     * Set by the first report under report's lock, so a confirmation after a failure, or the
     * reverse, is dropped.
     */
    private boolean reported;

    VehicleActionListener(CalleBexService2 service, BleErrorCallback callback, boolean equipmentAuth, VehicleAction action) {
        super(equipmentAuth, action);
        this.service = service;
        this.callback = callback;
        // The action's name labels the log line this listener writes.
        this.origin = action.toString();
    }

    /**
     * Tells the caller's callback that the action was performed.
     */
    abstract void onPerformed();

    /**
     * Progress events are not passed on; only the confirmed or failed outcome reaches the caller.
     */
    @Override
    public void onEventUpdate(EventValue eventValue) {
    }

    @Override
    public void onSynthesisReady(VehicleSynthesis synthesis, boolean isComplete) {
    }

    @Override
    public void onActionFinished(boolean isSuccess, boolean isComplete) {
    }

    @Override
    public void onConfirmed(boolean isComplete) {
        report(null);
    }

    @Override
    public void onFailure(BleError error, boolean isComplete) {
        report(error);
    }

    private synchronized void report(final BleError error) {
        if (reported) {
            return;
        }
        reported = true;
        // The last argument is true only when error is null, logged as onPerformed; a failure is
        // logged as onSdkBleError:: followed by the error.
        service.log(origin, null, CalleBexService2.LogSource.EXTERNAL, error == null ? "onPerformed" : "onSdkBleError::" + error, null, error == null);
        if (callback != null) {
            // With a null callback the outcome is still logged and marked reported; otherwise the
            // caller hears it on the main thread.
            service.mainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        onPerformed();
                    } else {
                        callback.onBleError(error);
                    }
                }
            });
        }
    }
}
