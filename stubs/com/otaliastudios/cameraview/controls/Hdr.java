/* Stand-in for CameraView (camera device library, not served): the Hdr setting values the app uses. */
package com.otaliastudios.cameraview.controls;

public enum Hdr {
    OFF
}
