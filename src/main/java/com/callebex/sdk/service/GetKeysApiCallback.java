/*
 * ResultCallback for the key list: a success makes the database match the server's list, and a
 * failure goes to dispatchApiFailure.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.ResultCallback;
import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.core.convert.KeyMapper;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.response.OtaKey;

import java.util.List;

/**
 * Stores the user's keys as the server lists them, then hands them to the caller on the main
 * thread.
 */
final class GetKeysApiCallback implements ResultCallback {

    private final CalleBexService2 service;
    private final GetKeysCallback callback;

    GetKeysApiCallback(CalleBexService2 service, GetKeysCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void success(Object result) {
        @SuppressWarnings("unchecked")
        final List<OtaKey> keys = KeyMapper.toOtaKeys(service.apiKeyService.saveKeys((List<RestKey>) result));
        // Storing happens even with no callback; only the hand-off is skipped.
        if (callback != null) {
            service.mainThread.post(new Runnable() {
                @Override
                public void run() {
                    callback.onGetKeys(keys);
                }
            });
        }
    }

    @Override
    public void failure(HttpStatus httpStatus, ApiCode apiCode) {
        service.dispatchApiFailure(callback, httpStatus, apiCode);
    }
}
