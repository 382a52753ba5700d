/* Stand-in for React Native (host program, not served): the bridge class the project calls, written from its callers. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** An array that holds its values in Java. */
public class JavaOnlyArray implements ReadableArray {
    private final List<Object> values;

    public JavaOnlyArray(List<?> values) {
        this.values = new ArrayList<>(values);
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
