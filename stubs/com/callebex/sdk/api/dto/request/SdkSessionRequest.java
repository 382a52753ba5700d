// Stand-in for the CalleBex key server client's session request (com.callebex.sdk.api).
package com.callebex.sdk.api.dto.request;

import com.callebex.sdk.service.object.request.OtaSessionRequest;

public class SdkSessionRequest {

    private final String deviceToken;
    private String locale;

    public SdkSessionRequest(OtaSessionRequest request) {
        this.deviceToken = request.getDeviceToken();
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
