package com.callebex.sdk.action.callback;

import com.callebex.sdk.csm.RtcTime;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Result of a CSM clock check: configured, or revoked with the random a secured time must carry.
 */
public interface RtcCallback {

    void onRtcRevoked(RtcTime rtcTime);

    void onRtcConfigured();

    void onBleError(BleError error);
}
