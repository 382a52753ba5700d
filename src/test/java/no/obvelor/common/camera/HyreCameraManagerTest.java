/*
 * Drives HyreCameraView through the React host the way JS does: it creates the view, sets a prop,
 * sends the takePicture command, then pumps the host until a HyreCameraManagerEvent arrives. The
 * first test reads the saved file's path out of that event and decodes the JPEG from disk. The
 * second test checks that no event comes from a command without an id, or from one sent after the
 * view is dropped.
 */
package no.obvelor.common.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import no.obvelor.common.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes BitmapFactory decode the real JPEG bytes, which the width and pixel
 * checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HyreCameraManagerTest {

    @Test
    public void takePictureSavesAJpegAndEmitsItsPath() throws Exception {
        ReactHost host = new ReactHost(false);
        host.resume();
        host.createView("HyreCameraView");
        host.viewProp("flashMode", "off");
        host.viewCommand("takePicture", "photo-1");
        host.runUntil(() -> !host.events("HyreCameraManagerEvent").isEmpty(), 1000);

        Map<?, ?> event = (Map<?, ?>) host.events("HyreCameraManagerEvent").get(0).data;
        assertEquals("photo-1", event.get("id"));
        assertEquals("", event.get("error"));
        File file = new File(((String) event.get("path")).substring("file://".length()));
        assertEquals(new File(host.activity().getFilesDir(), "Camera"), file.getParentFile());
        byte[] jpeg = Files.readAllBytes(file.toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(640, picture.getWidth());
        // The third argument makes this a comparison within a tolerance rather than an exact
        // match, because JPEG compression is lossy and shifts colour values slightly.
        assertEquals(Color.DKGRAY, picture.getPixel(0, 0), 0x080808);
    }

    @Test
    public void noPictureWithoutArgumentsOrAfterTheViewIsDropped() throws Exception {
        ReactHost host = new ReactHost(false);
        host.resume();
        host.createView("HyreCameraView");
        host.viewCommand("takePicture");
        host.dropView();
        host.viewCommand("takePicture", "photo-2");
        // The condition is never true, so this just pumps the host for 500 ms, giving any late
        // event time to arrive before the emptiness check.
        host.runUntil(() -> false, 500);
        assertTrue(host.events("HyreCameraManagerEvent").isEmpty());
    }
}
