/* Stand-in for React Native (host program, not served): the bridge class the project calls, written from its callers. */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    /** Sets one JS prop through the setter that carries its @ReactProp name. */
    public void updateProperty(T view, String name, Object value) throws ReflectiveOperationException {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(name)) method.invoke(this, view, value);
        }
    }

    public void receiveCommand(T view, String commandId, ReadableArray args) {
    }

    public void onDropViewInstance(T view) {
    }
}
