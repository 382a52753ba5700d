package com.solraria.kaas.library.external;

/** The vehicle's answer to a connect: it accepted the selected key or rejected it. */
public enum ConnectionResult {
    SUCCESS,
    KEY_REJECTED;

    public boolean isSuccessful() {
        return this == SUCCESS;
    }
}
