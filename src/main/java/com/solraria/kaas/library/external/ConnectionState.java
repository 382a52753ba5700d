package com.solraria.kaas.library.external;

/** The state of the link to the selected key's vehicle. */
public enum ConnectionState {
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED
}
