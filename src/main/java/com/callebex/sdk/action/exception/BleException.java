/*
 * Checked exception whose message ends with the BleError in parentheses, after the given text.
 */
package com.callebex.sdk.action.exception;

import com.callebex.sdk.service.ble.enumerator.BleError;

public class BleException extends Exception {

    public BleException(BleError error, String message) {
        super(message + " (" + error + ")");
    }
}
