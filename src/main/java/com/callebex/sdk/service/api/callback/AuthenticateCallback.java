/*
 * Reports a completed authentication, or an API error through the inherited hook.
 */
package com.callebex.sdk.service.api.callback;

public interface AuthenticateCallback extends ApiErrorCallback {
    void onAuthenticated();
}
