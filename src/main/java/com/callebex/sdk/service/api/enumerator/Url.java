/*
 * Each constant carries the base address of one key server, and getUrl returns it unchanged.
 */
package com.callebex.sdk.service.api.enumerator;

/**
 * The key server environments.
 */
public enum Url {
    PRODUCTION("https://keys.callebex.invalid/api/");

    private final String url;

    Url(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
