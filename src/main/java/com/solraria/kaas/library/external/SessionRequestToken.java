package com.solraria.kaas.library.external;

/** The token the app's backend exchanges with the KAAS backend for a session response. */
public final class SessionRequestToken {
    private final String token;

    public SessionRequestToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
