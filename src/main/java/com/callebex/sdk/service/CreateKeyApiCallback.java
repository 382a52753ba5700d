/*
 * Key callback for key creation: after KeyApiCallback stores the server's key, deliver hands the
 * converted key to onCreateKey on the main thread.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.api.callback.CreateKeyCallback;
import com.callebex.sdk.service.object.response.OtaKey;

final class CreateKeyApiCallback extends KeyApiCallback<CreateKeyCallback> {

    CreateKeyApiCallback(CalleBexService2 service, CreateKeyCallback callback) {
        super(service, callback);
    }

    @Override
    void deliver(OtaKey otaKey) {
        callback.onCreateKey(otaKey);
    }
}
