/* Stand-in for CameraView (camera device library, not served): the camera view, whose camera takes a plain frame. */
package com.otaliastudios.cameraview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.View;

import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Hdr;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import com.otaliastudios.cameraview.size.SizeSelector;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The camera opens only with the camera permission granted. A picture is a plain frame of the
 * picture size (light with flash, dark without) compressed to JPEG. Mode, audio, HDR, sounds,
 * orientation, gestures and metering do not change a plain frame and are not kept.
 */
public class CameraView extends View {
    /** The picture sizes the camera supports. */
    private static final List<Size> SIZES = Arrays.asList(new Size(320, 240), new Size(640, 480));

    private final List<CameraListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SizeSelector pictureSize = source -> source;
    private Flash flash = Flash.OFF;
    private boolean opened;

    public CameraView(Context context) {
        super(context);
    }

    public void setRequestPermissions(boolean requestPermissions) {
    }

    public void setMode(Mode mode) {
    }

    public void setAudio(Audio audio) {
    }

    public void setHdr(Hdr hdr) {
    }

    public void setPlaySounds(boolean playSounds) {
    }

    public void setUseDeviceOrientation(boolean useDeviceOrientation) {
    }

    public void mapGesture(Gesture gesture, GestureAction action) {
    }

    public void setPictureMetering(boolean pictureMetering) {
    }

    public void setPictureSize(SizeSelector selector) {
        pictureSize = selector;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void open() {
        opened = getContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void close() {
        opened = false;
    }

    public void destroy() {
        close();
        listeners.clear();
    }

    /** Takes a picture while the camera is open; the listeners get it on the main thread. */
    public void takePicture() {
        if (!opened) return;
        Size size = pictureSize.select(SIZES).get(0);
        Bitmap frame = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        frame.eraseColor(flash == Flash.ON ? Color.LTGRAY : Color.DKGRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        PictureResult result = new PictureResult(jpeg.toByteArray());
        handler.post(() -> {
            for (CameraListener listener : new ArrayList<>(listeners)) listener.onPictureTaken(result);
        });
    }
}
