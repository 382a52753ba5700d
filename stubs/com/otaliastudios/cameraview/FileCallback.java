/* Stand-in for CameraView (camera device library, not served): told when a picture file is written. */
package com.otaliastudios.cameraview;

import java.io.File;

public interface FileCallback {
    /** The file written, or null when it could not be written. */
    void onFileReady(File file);
}
