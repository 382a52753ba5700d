/*
 * Receives the requested OtaKey, or an API error via the inherited hook.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaKey;

public interface GetKeyCallback extends ApiErrorCallback {
    void onGetKey(OtaKey key);
}
