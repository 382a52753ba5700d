/* Stand-in for React Native (host program, not served): the bridge class the project calls, written from its callers. */
package com.facebook.react.bridge;

/**
 * The promise the host hands to a module method. It keeps its one result: the first resolve or
 * reject settles it, and later calls are ignored, as on the JS side.
 */
public class PromiseImpl implements Promise {
    private boolean settled;
    private boolean resolved;
    private Object value;
    private String code;
    private String message;

    public synchronized boolean isSettled() {
        return settled;
    }

    public synchronized boolean isResolved() {
        return resolved;
    }

    public synchronized Object getValue() {
        return value;
    }

    public synchronized String getCode() {
        return code;
    }

    @Override
    public synchronized void resolve(Object value) {
        if (settled) return;
        settled = resolved = true;
        this.value = value;
        notifyAll();
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null);
    }

    @Override
    public void reject(Throwable throwable) {
        reject("EUNSPECIFIED", throwable.getMessage(), throwable);
    }

    @Override
    public synchronized void reject(String code, String message, Throwable throwable) {
        if (settled) return;
        settled = true;
        this.code = code;
        this.message = message;
        notifyAll();
    }

    @Override
    public synchronized String toString() {
        if (!settled) return "pending";
        return resolved ? "resolve(" + value + ")" : "reject(" + code + ", " + message + ")";
    }
}
