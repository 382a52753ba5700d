/*
 * Key callback for enabling a key: after KeyApiCallback stores the server's key, deliver passes
 * the converted key to onEnableKey on the main thread.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.api.callback.EnableKeyCallback;
import com.callebex.sdk.service.object.response.OtaKey;

final class EnableKeyApiCallback extends KeyApiCallback<EnableKeyCallback> {

    EnableKeyApiCallback(CalleBexService2 service, EnableKeyCallback callback) {
        super(service, callback);
    }

    @Override
    void deliver(OtaKey otaKey) {
        callback.onEnableKey(otaKey);
    }
}
