/* Stand-in for React Native (host program, not served): the bridge class the project calls, written from its callers. */
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

/** The context a view is created in: the activity's, with the app context's event emitter. */
public class ThemedReactContext extends ReactContext {
    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base);
        setEventEmitter(reactApplicationContext.getJSModule(null));
    }
}
