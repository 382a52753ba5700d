/* Stand-in for CameraView (camera device library, not served): hears the camera's results. */
package com.otaliastudios.cameraview;

public abstract class CameraListener {
    public void onPictureTaken(PictureResult result) {
    }
}
