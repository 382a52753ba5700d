/*
 * Runnable that raises the service's endingBooking flag and then calls the server's endKey. Both
 * answers lower the flag before KeyApiCallback stores and delivers the key or dispatches the
 * error.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.dto.request.SdkKeyRequest;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.response.OtaKey;

/**
 * Asks the server to end a key. While the answer is pending the service refuses BLE commands
 * (endingBooking); the ended key the server sends back is stored.
 */
final class EndKeyTask implements Runnable {

    private final CalleBexService2 service;
    private final OtaKeyRequest request;
    private final EndKeyCallback callback;

    EndKeyTask(CalleBexService2 service, OtaKeyRequest request, EndKeyCallback callback) {
        this.service = service;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Raised before the request goes out, so there is never a moment when the call is pending
        // and the flag is still down.
        service.endingBooking = true;
        service.mApi.endKey(new SdkKeyRequest(request), new KeyApiCallback<EndKeyCallback>(service, callback) {
            @Override
            public void success(Object result) {
                // Cleared first, so the flag already reads false by the time the key is stored and
                // onEndKey is posted.
                service.endingBooking = false;
                super.success(result);
            }

            @Override
            public void failure(HttpStatus httpStatus, ApiCode apiCode) {
                service.endingBooking = false;
                super.failure(httpStatus, apiCode);
            }

            @Override
            void deliver(OtaKey otaKey) {
                callback.onEndKey(otaKey);
            }
        });
    }
}
