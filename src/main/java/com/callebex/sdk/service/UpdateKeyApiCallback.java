/*
 * Adapts the KeyApiCallback base to UpdateKeyCallback, handing each OtaKey the base passes to
 * deliver on to the caller's onUpdateKey.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.api.callback.UpdateKeyCallback;
import com.callebex.sdk.service.object.response.OtaKey;

final class UpdateKeyApiCallback extends KeyApiCallback<UpdateKeyCallback> {

    UpdateKeyApiCallback(CalleBexService2 service, UpdateKeyCallback callback) {
        super(service, callback);
    }

    @Override
    void deliver(OtaKey otaKey) {
        callback.onUpdateKey(otaKey);
    }
}
