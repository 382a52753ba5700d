package com.solraria.kaas.library.exception;

/** Thrown by calls that need an open session when none is open. */
public class SessionClosedException extends RuntimeException {
    public SessionClosedException() {
        super("No KAAS session is open");
    }
}
