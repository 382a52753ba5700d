/*
 * Key callback for token generation: KeyApiCallback stores the returned key, and a list of several
 * tokens replaces the stored ones. deliver then passes the key to onGenerateTokens.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.api.callback.GenerateTokensCallback;
import com.callebex.sdk.service.object.response.OtaKey;

final class GenerateTokensApiCallback extends KeyApiCallback<GenerateTokensCallback> {

    GenerateTokensApiCallback(CalleBexService2 service, GenerateTokensCallback callback) {
        super(service, callback);
    }

    @Override
    void deliver(OtaKey otaKey) {
        callback.onGenerateTokens(otaKey);
    }
}
