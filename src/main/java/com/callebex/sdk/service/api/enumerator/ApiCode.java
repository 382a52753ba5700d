package com.callebex.sdk.service.api.enumerator;

/**
 * The server's answer codes. Return codes start at 1000, clear of the BleError ordinals apps
 * report beside them.
 */
public enum ApiCode {
    INVALID_REQUEST(1000),
    ACCESS_DENIED(1001),
    ERROR_INVALID_AUTH_API_KEY(1002),
    KEY_NOT_FOUND(1004);

    private final int returnCode;

    ApiCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
