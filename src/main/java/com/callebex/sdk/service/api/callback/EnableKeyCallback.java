/*
 * Receives the enabled OtaKey, or an API error via the inherited hook.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

public interface EnableKeyCallback extends ApiErrorCallback {
    void onEnableKey(OtaKey key);
}
