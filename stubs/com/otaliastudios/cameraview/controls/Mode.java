/* Stand-in for CameraView (camera device library, not served): the Mode setting values the app uses. */
package com.otaliastudios.cameraview.controls;

public enum Mode {
    PICTURE
}
