/*
 * Result of switching the active key: subclasses must handle the chosen OtaKey, and may also
 * override the error hook.
 */
package com.callebex.sdk.service.core.callback;

import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.object.response.OtaKey;

public abstract class SwitchToKeyCallback {

    public abstract void onKeySwitched(OtaKey key);

    /**
     * No stored key matched. Ignored unless overridden.
     */
    public void onError(CoreException e) {
    }
}
