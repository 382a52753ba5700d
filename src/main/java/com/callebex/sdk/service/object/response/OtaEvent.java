package com.callebex.sdk.service.object.response;

/**
 * What the vehicle reported: the operation and how it went.
 */
public class OtaEvent {

    private OtaOperation otaOperation;
    private OtaState otaState;

    public void setOtaOperation(OtaOperation otaOperation) {
        this.otaOperation = otaOperation;
    }

    public void setOtaState(OtaState otaState) {
        this.otaState = otaState;
    }
}
