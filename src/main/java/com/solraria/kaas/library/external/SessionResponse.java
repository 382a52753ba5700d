package com.solraria.kaas.library.external;

/** The KAAS backend's answer to a session request token, as the app hands it to the SDK. */
public final class SessionResponse {
    private final String token;

    private SessionResponse(String token) {
        this.token = token;
    }

    public static SessionResponse with(String token) {
        return new SessionResponse(token);
    }

    public String getToken() {
        return token;
    }
}
