/*
 * Exposes the otaliastudios CameraView to React Native as a native view that is set up for still
 * pictures only. JavaScript sends a "takePicture" command that carries a request id, and the id is
 * queued before the capture starts. When a picture arrives, the listener writes it to a JPEG with
 * a random name under the app's files directory. It then emits a "HyreCameraManagerEvent" with the
 * queued id, a file URI path and an error string. The id queue is the only state shared between
 * commands and callbacks, and it pairs ids with results in arrival order.
 */
package no.obvelor.common.camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Hdr;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import com.otaliastudios.cameraview.size.SizeSelectors;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class HyreCameraManager extends SimpleViewManager<CameraView> {
    /**
     * Holds request ids in the order captures were requested; each finished picture removes the
     * head, so results are matched to requests first in, first out.
     */
    private ArrayList<String> mRequestIds = new ArrayList<>();

    @Override
    public void receiveCommand(@NonNull final CameraView view, String commandId, @Nullable ReadableArray args) {
        super.receiveCommand(view, commandId, args);
        switch (commandId) {
            case "takePicture":
                // The id comes from args[0]; a command with no arguments starts no capture.
                if (args == null) break;
                mRequestIds.add(args.getString(0));
                view.takePicture();
                break;
        }
    }

    @Override
    public void onDropViewInstance(@NonNull CameraView view) {
        super.onDropViewInstance(view);
        // Releases the camera that createViewInstance opened, before the view's resources are
        // destroyed.
        view.close();
        view.destroy();
    }

    @ReactProp(name = "flashMode")
    public void setFlashMode(@NonNull CameraView view, String flashMode) {
        // Only "on" and "off" change the flash; any other string leaves the current setting, which
        // starts as ON.
        switch (flashMode) {
            case "on":
                view.setFlash(Flash.ON);
                break;
            case "off":
                view.setFlash(Flash.OFF);
                break;
        }
    }

    @NonNull
    @Override
    protected CameraView createViewInstance(@NonNull ThemedReactContext reactContext) {
        CameraView camera = new CameraView(reactContext);

        // The view does not ask for camera permission itself, so permission has to be handled by
        // the app.
        camera.setRequestPermissions(false);
        camera.setMode(Mode.PICTURE);
        camera.setAudio(Audio.OFF);
        camera.setHdr(Hdr.OFF);
        camera.setPictureSize(SizeSelectors.biggest());
        camera.setPlaySounds(false);
        camera.setFlash(Flash.ON);
        camera.setUseDeviceOrientation(true);

        camera.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS);
        camera.mapGesture(Gesture.SCROLL_VERTICAL, GestureAction.EXPOSURE_CORRECTION);

        camera.setPictureMetering(false);

        camera.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                super.onPictureTaken(result);

                // Each picture gets a new random name under files/Camera, so successive captures
                // do not overwrite each other.
                File pictureFile = new File(reactContext.getFilesDir() + "/Camera/" + UUID.randomUUID().toString() + ".jpg");
                // Creates the Camera directory if it does not exist yet, because the file write
                // needs it.
                pictureFile.getParentFile().mkdirs();

                result.toFile(pictureFile, new FileCallback() {
                    @Override
                    public void onFileReady(@Nullable File file) {
                        WritableMap response = Arguments.createMap();

                        // Takes the oldest queued id, which pairs it with this result only if
                        // pictures finish in the order they were requested.
                        response.putString("id", mRequestIds.remove(0));

                        if (file == null) {
                            response.putString("error", "Could not save image. Are storage permissions granted?");
                            response.putString("path", "");
                        } else {
                            response.putString("error", "");
                            response.putString("path", "file://"+file.getAbsolutePath());
                        }

                        reactContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("HyreCameraManagerEvent", response);
                    }
                });
            }
        });

        // Opens the camera as soon as the view is created, so the preview starts without a
        // separate call.
        camera.open();

        return camera;
    }

    @NonNull
    @Override
    public String getName() {
        return "HyreCameraView";
    }
}
