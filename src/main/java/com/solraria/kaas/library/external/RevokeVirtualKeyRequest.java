/*
 * Carries the id of the virtual key to revoke. It can be built only through the nested Builder,
 * since the constructor is private, and the id cannot change once built.
 */
package com.solraria.kaas.library.external;

public final class RevokeVirtualKeyRequest {
    private final String virtualKeyId;

    private RevokeVirtualKeyRequest(String virtualKeyId) {
        this.virtualKeyId = virtualKeyId;
    }

    public String getVirtualKeyId() {
        return virtualKeyId;
    }

    public static final class Builder {
        private final String virtualKeyId;

        public Builder(String virtualKeyId) {
            this.virtualKeyId = virtualKeyId;
        }

        public RevokeVirtualKeyRequest build() {
            return new RevokeVirtualKeyRequest(virtualKeyId);
        }
    }
}
