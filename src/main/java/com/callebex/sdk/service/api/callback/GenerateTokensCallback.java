/*
 * Receives the OtaKey after token generation, or an API error otherwise.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

public interface GenerateTokensCallback extends ApiErrorCallback {
    void onGenerateTokens(OtaKey key);
}
