/*
 * Key callback for reading one key: the stored and converted key reaches onGetKey on the main
 * thread.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.api.callback.GetKeyCallback;
import com.callebex.sdk.service.object.response.OtaKey;

final class GetKeyApiCallback extends KeyApiCallback<GetKeyCallback> {

    GetKeyApiCallback(CalleBexService2 service, GetKeyCallback callback) {
        super(service, callback);
    }

    @Override
    void deliver(OtaKey otaKey) {
        callback.onGetKey(otaKey);
    }
}
