/* Stand-in for CameraView (camera device library, not served): the GestureAction setting values the app uses. */
package com.otaliastudios.cameraview.gesture;

public enum GestureAction {
    AUTO_FOCUS, EXPOSURE_CORRECTION
}
