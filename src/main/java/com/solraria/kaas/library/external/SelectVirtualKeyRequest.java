/*
 * Carries the id of the key to select; it is created only through fromVirtualKeyId, and
 * KAAS.selectVirtualKey reads the id back.
 */
package com.solraria.kaas.library.external;

public final class SelectVirtualKeyRequest {
    private final String virtualKeyId;

    private SelectVirtualKeyRequest(String virtualKeyId) {
        this.virtualKeyId = virtualKeyId;
    }

    public static SelectVirtualKeyRequest fromVirtualKeyId(String virtualKeyId) {
        return new SelectVirtualKeyRequest(virtualKeyId);
    }

    public String getVirtualKeyId() {
        return virtualKeyId;
    }
}
