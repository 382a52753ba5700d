package com.callebex.sdk.service.object.request;

/**
 * Opens a session for this device with the access device token the app's backend registered.
 */
public final class OtaSessionRequest {

    private final String deviceToken;

    private OtaSessionRequest(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public boolean isValid() {
        return deviceToken != null && !deviceToken.isEmpty();
    }

    public static final class AccessDeviceBuilder {

        private final String deviceToken;

        public AccessDeviceBuilder(String deviceToken) {
            this.deviceToken = deviceToken;
        }

        public OtaSessionRequest create() {
            return new OtaSessionRequest(deviceToken);
        }
    }
}
