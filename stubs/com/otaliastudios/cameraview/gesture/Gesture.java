/* Stand-in for CameraView (camera device library, not served): the Gesture setting values the app uses. */
package com.otaliastudios.cameraview.gesture;

public enum Gesture {
    TAP, SCROLL_VERTICAL
}
