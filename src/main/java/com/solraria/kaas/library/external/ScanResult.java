package com.solraria.kaas.library.external;

/** Whether the selected key's vehicle was seen advertising during a scan. */
public enum ScanResult {
    VISIBLE,
    NOT_VISIBLE;

    public boolean isVisible() {
        return this == VISIBLE;
    }
}
