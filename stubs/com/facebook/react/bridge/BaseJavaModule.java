/* Stand-in for React Native (host program, not served): the bridge class the project calls, written from its callers. */
package com.facebook.react.bridge;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {
    /** Constants handed to JS with the module; none unless the module gives some. */
    public Map<String, Object> getConstants() {
        return null;
    }
}
