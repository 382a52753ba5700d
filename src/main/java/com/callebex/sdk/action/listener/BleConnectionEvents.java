package com.callebex.sdk.action.listener;

/**
 * Events of an established link, received until it is closed.
 */
public interface BleConnectionEvents {

    void onVersionsReceived(Float csmVersion, Float bleVersion);
}
