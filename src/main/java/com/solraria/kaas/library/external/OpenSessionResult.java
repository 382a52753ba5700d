package com.solraria.kaas.library.external;

/** OPENED when the session response answers this device's pending request and the backend knows it. */
public enum OpenSessionResult {
    OPENED,
    REJECTED;

    public boolean isSuccessful() {
        return this == OPENED;
    }
}
