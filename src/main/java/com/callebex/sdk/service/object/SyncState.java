package com.callebex.sdk.service.object;

/**
 * Whether a stored synthesis or log line still has to be sent to the server.
 */
public enum SyncState {
    NEW,
    SYNCED
}
