package com.callebex.sdk.service;

import com.callebex.sdk.api.ResultCallback;
import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.core.convert.KeyMapper;
import com.callebex.sdk.service.api.callback.ApiErrorCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.response.OtaKey;

/**
 * Answer of a key call to the server: the key sent is stored, then handed to the caller's
 * callback on the main thread. Failures go through the service's dispatchApiFailure.
 */
abstract class KeyApiCallback<C extends ApiErrorCallback> implements ResultCallback {

    final CalleBexService2 service;
    final C callback;

    KeyApiCallback(CalleBexService2 service, C callback) {
        this.service = service;
        this.callback = callback;
    }

    abstract void deliver(OtaKey otaKey);

    @Override
    public void success(Object result) {
        final OtaKey otaKey = KeyMapper.toOtaKey(service.apiKeyService.saveKey((RestKey) result, false));
        if (callback != null) {
            service.mainThread.post(new Runnable() {
                @Override
                public void run() {
                    deliver(otaKey);
                }
            });
        }
    }

    @Override
    public void failure(HttpStatus httpStatus, ApiCode apiCode) {
        service.dispatchApiFailure(callback, httpStatus, apiCode);
    }
}
