/*
 * Two builders produce the same immutable request: GetKeyBuilder takes the id through a chained
 * setter and may leave it null, while EnableKeyBuilder takes it in its constructor.
 */
package com.callebex.sdk.service.object.request;

/**
 * Names the key a key call works on, by its server id.
 */
public final class OtaKeyRequest {

    private final Long otaId;

    private OtaKeyRequest(Long otaId) {
        this.otaId = otaId;
    }

    public Long getOtaId() {
        return otaId;
    }

    /**
     * A request built without an id, such as a GetKeyBuilder with no setOtaId call, is invalid.
     */
    public boolean isValid() {
        return otaId != null;
    }

    public static final class GetKeyBuilder {

        private Long otaId;

        public GetKeyBuilder setOtaId(Long otaId) {
            this.otaId = otaId;
            return this;
        }

        public OtaKeyRequest create() {
            return new OtaKeyRequest(otaId);
        }
    }

    public static final class EnableKeyBuilder {

        private final Long otaId;

        public EnableKeyBuilder(Long otaId) {
            this.otaId = otaId;
        }

        public OtaKeyRequest create() {
            return new OtaKeyRequest(otaId);
        }
    }
}
