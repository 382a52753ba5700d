/* Stand-in for React Native (host program, not served): the bridge class the project calls, written from its callers. */
package com.facebook.react.bridge;

import java.util.List;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static ReadableArray makeNativeArray(List<?> objects) {
        return new JavaOnlyArray(objects);
    }
}
