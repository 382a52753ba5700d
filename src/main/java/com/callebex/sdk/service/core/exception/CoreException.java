package com.callebex.sdk.service.core.exception;

/**
 * The SDK refused a call (for example: not authenticated).
 */
public class CoreException extends RuntimeException {

    public CoreException(String message) {
        super(message);
    }
}
