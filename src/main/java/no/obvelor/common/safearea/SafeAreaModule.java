/*
 * Works out the screen's safe-area insets in dp and sends them to JavaScript as "safeAreaChange"
 * events. The constructor tries to bind, on the UI thread, a system-UI visibility listener to the
 * activity's decor view, and retries every 100 ms until an activity exists. The listener keeps
 * isNavigationHidden current and calls fireChange whenever visibility changes. fireChange starts
 * from the stable insets, widens them with any display cutout, and falls back to fixed values when
 * insets are unavailable. Finally it zeroes the bottom inset when the framework reports that there
 * is no navigation bar.
 */
package no.obvelor.common.safearea;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;

public class SafeAreaModule extends ReactContextBaseJavaModule {

    private ArrayList<Callback> listeners = new ArrayList<>();

    public SafeAreaModule(ReactApplicationContext reactContext) {
        super(reactContext);
        tryToBindListener();
    }

    @Override
    public String getName() { return "SafeArea"; }

    // region Listener logic

    private boolean isNavigationHidden = false;
    /**
     * Becomes true only when the posted runnable runs on the UI thread, not at the moment the
     * runnable is posted.
     */
    private boolean isListenerBound = false;
    /**
     * There is no limit on the retries; each attempt without an activity schedules another attempt
     * 100 ms later.
     */
    private void tryToBindListener() {
        if (isListenerBound) return;
        final Activity currentActivity = getReactApplicationContext().getCurrentActivity();

        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The initial state is read and emitted once before the listener is attached,
                    // so JS gets a value without waiting for a visibility change.
                    isListenerBound = true;

                    // Check status of navigation
                    isNavigationHidden = (currentActivity.
                        getWindow().
                        getDecorView().
                        getSystemUiVisibility()
                        & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    ) != 0;

                    // Fire event
                    fireChange();

                    // Add listener
                    currentActivity
                        .getWindow()
                        .getDecorView()
                        .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                // Tests only the HIDE_NAVIGATION bit of the new flags, so other
                                // flag changes keep the previous hidden state but still fire an
                                // event.
                                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                                    // Navigation Bar is visible (HomeButton is visible)
                                    isNavigationHidden = false;
                                } else {
                                    // Navigation Bar is not visible (Back / Home / etc is not visible)
                                    isNavigationHidden = true;
                                }

                                // Fire event
                                fireChange();
                            }
                        });
                }
            });
        } else {
            // CurrentActivity does not exist yet.
            // Try again with a delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    tryToBindListener();
                }
            }, 100);
        }
    }

    /**
     * Assumes a current activity exists, because it reads the display metrics and insets from it.
     */
    public void fireChange() {
        DisplayMetrics metrics = new DisplayMetrics();
        getReactApplicationContext().getCurrentActivity()
            .getWindowManager()
            .getDefaultDisplay()
            .getMetrics(metrics);

        double top, left, right, bottom;
        try {
            // getRootWindowInsets exists only from API 23, so older devices jump straight to the
            // fallback values.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                throw new CantDetermineSafeAreaException();
            }
            WindowInsets insets =
                getReactApplicationContext().getCurrentActivity().getWindow().getDecorView().getRootWindowInsets();

            // The root insets are null while the decor view is not attached to a window.
            if (insets == null) {
                throw new CantDetermineSafeAreaException();
            }

            // Pixels are divided by density to give dp; for example, 63 px at density 2.625 gives
            // 24 dp.
            top = insets.getStableInsetTop() / metrics.density;
            left = insets.getStableInsetLeft() / metrics.density;
            right = insets.getStableInsetRight() / metrics.density;

            // A hidden navigation bar leaves no bottom inset, even though the stable inset still
            // reports one.
            if (!isNavigationHidden) {
                // Navigationbar is visible
                bottom = insets.getStableInsetBottom() / metrics.density;
            } else {
                // Navigationbar is not visible
                bottom = 0;
            }

            // Cutout (Android 9+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // For each side the larger value wins; for example, a 24 dp stable top inset and a
                // 32 dp cutout inset give a top of 32.
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    // Pick the largest value for each
                    top = Math.max(cutout.getSafeInsetTop() / metrics.density, top);
                    left = Math.max(cutout.getSafeInsetLeft() / metrics.density, left);
                    right = Math.max(cutout.getSafeInsetRight() / metrics.density, right);
                    bottom = Math.max(cutout.getSafeInsetBottom() / metrics.density, bottom);
                }
            }
        } catch (CantDetermineSafeAreaException exception) {
            // Fallback values when the insets are unavailable
            top = 24;
            // Fallback values in dp, used when the inset API is missing or returns null.
            left = 0;
            right = 0;
            bottom = 48;
        }

        Resources resources = null;
        try {
            // The application resources replace the activity's. If there is no current activity,
            // the NullPointerException on this line leaves resources null, and the check below is
            // skipped.
            resources = getCurrentActivity().getResources();
            resources = getReactApplicationContext().getResources();
        } catch (NullPointerException ignored) {}

        if (resources != null) {
            // getIdentifier returns 0 when the resource is not found, which the id > 0 test guards
            // against.
            int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            // This overrides every earlier bottom value, including a cutout bottom and the
            // fallback of 48.
            if (id > 0 && !resources.getBoolean(id)) {
                // Navigation bar not visible on screen
                bottom = 0;
            }
        }

        WritableMap data = Arguments.createMap();
        data.putDouble("top", top);
        data.putDouble("left", left);
        data.putDouble("right", right);
        data.putDouble("bottom", bottom);

        // Every change is sent as a broadcast event.
        getReactApplicationContext()
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit("safeAreaChange", data);
    }

    // endregion

    private class CantDetermineSafeAreaException extends Throwable { }

}
