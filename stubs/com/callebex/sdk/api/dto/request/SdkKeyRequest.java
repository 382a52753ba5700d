// Stand-in for the CalleBex key server client's key request (com.callebex.sdk.api).
package com.callebex.sdk.api.dto.request;

import com.callebex.sdk.service.object.request.OtaKeyRequest;

public class SdkKeyRequest {

    private final Long otaId;

    public SdkKeyRequest(OtaKeyRequest request) {
        this.otaId = request.getOtaId();
    }

    public Long getOtaId() {
        return otaId;
    }
}
