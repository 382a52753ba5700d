package com.callebex.sdk.csm;

import com.callebex.sdk.core.convert.HexUtils;

import java.util.Arrays;

/**
 * The CSM's clock state, 9 bytes: the Action ordinal, then the 8-byte random the CSM expects back
 * inside a secured time from the server. An unknown or short answer counts as REVOKED.
 */
public final class RtcTime {

    public enum Action { CONFIGURED, NOT_SET, REVOKED }

    private final Action action;
    private final String random;

    public RtcTime(byte[] data) {
        boolean known = data.length == 9 && (data[0] & 0xFF) < Action.values().length;
        action = known ? Action.values()[data[0]] : Action.REVOKED;
        random = data.length == 9 ? HexUtils.toHexString(Arrays.copyOfRange(data, 1, 9)) : null;
    }

    public Action getAction() {
        return action;
    }

    public String getRandom() {
        return random;
    }

    public boolean isTimeSet() {
        return action == Action.CONFIGURED;
    }
}
