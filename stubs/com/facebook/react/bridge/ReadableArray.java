/* Stand-in for React Native (host program, not served): the bridge class the project calls, written from its callers. */
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    String getString(int index);

    ArrayList<Object> toArrayList();
}
