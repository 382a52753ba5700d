package com.solraria.kaas.core.repository.exception;

/** The SDK holds no virtual key with the id asked for (or none is selected). */
public class VirtualKeyNotFoundException extends Exception {
    public VirtualKeyNotFoundException(String virtualKeyId) {
        super("No virtual key " + virtualKeyId);
    }
}
