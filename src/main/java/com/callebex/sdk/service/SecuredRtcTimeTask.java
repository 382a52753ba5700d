package com.callebex.sdk.service;

import android.util.Log;

import com.callebex.sdk.action.BleManager;
import com.callebex.sdk.action.callback.RtcCallback;
import com.callebex.sdk.api.ResultCallback;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Hands the secured RTC time the server computed for the key to the vehicle. Without it, or
 * without a BLE manager, the RTC stays unset and the callback hears NO_TIME_SET.
 */
final class SecuredRtcTimeTask implements ResultCallback {

    private final CalleBexService2 service;
    private final RtcCallback callback;

    SecuredRtcTimeTask(CalleBexService2 service, RtcCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void success(Object securedTime) {
        BleManager bleManager = service.mBleManager;
        if (bleManager == null) {
            callback.onBleError(BleError.NO_TIME_SET);
            return;
        }
        bleManager.setRtcTime((String) securedTime, callback);
    }

    @Override
    public void failure(HttpStatus httpStatus, ApiCode apiCode) {
        OtaLogger.log(Log.ERROR, "CalleBexService", "Secured RTC time not received: " + httpStatus + ", " + apiCode);
        callback.onBleError(BleError.NO_TIME_SET);
    }
}
