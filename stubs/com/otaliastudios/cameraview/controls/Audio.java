/* Stand-in for CameraView (camera device library, not served): the Audio setting values the app uses. */
package com.otaliastudios.cameraview.controls;

public enum Audio {
    OFF
}
