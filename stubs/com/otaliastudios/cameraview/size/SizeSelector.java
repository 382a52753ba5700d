/* Stand-in for CameraView (camera device library, not served): picks picture sizes among the camera's. */
package com.otaliastudios.cameraview.size;

import android.util.Size;

import java.util.List;

public interface SizeSelector {
    /** The acceptable sizes among the source, best first. */
    List<Size> select(List<Size> source);
}
