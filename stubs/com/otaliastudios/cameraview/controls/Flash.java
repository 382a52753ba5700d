/* Stand-in for CameraView (camera device library, not served): the Flash setting values the app uses. */
package com.otaliastudios.cameraview.controls;

public enum Flash {
    ON, OFF
}
