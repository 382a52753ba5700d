/* Stand-in for CameraView (camera device library, not served): the size selectors the app uses. */
package com.otaliastudios.cameraview.size;

import android.util.Size;

import java.util.ArrayList;
import java.util.List;

public class SizeSelectors {
    /** All sizes, the largest area first. */
    public static SizeSelector biggest() {
        return source -> {
            List<Size> sorted = new ArrayList<>(source);
            sorted.sort((a, b) -> Long.compare((long) b.getWidth() * b.getHeight(), (long) a.getWidth() * a.getHeight()));
            return sorted;
        };
    }
}
