/* Stand-in for React Native (host program, not served): the bridge class the project calls, written from its callers. */
package com.facebook.react.bridge;

public interface ReadableArray {
    String getString(int index);
}
