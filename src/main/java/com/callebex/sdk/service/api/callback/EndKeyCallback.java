/*
 * Receives the ended OtaKey, or an API error via the inherited hook.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

public interface EndKeyCallback extends ApiErrorCallback {
    void onEndKey(OtaKey key);
}
