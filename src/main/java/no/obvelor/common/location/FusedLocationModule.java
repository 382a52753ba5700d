/*
 * Streams fused location fixes to JavaScript as "fusedLocationDidChange" events. The client,
 * request, callback and both flags are static, so they outlive any single module instance and are
 * shared with the latest one. JavaScript calls startObserving once to opt in. After that, the
 * static onResume and onPause hooks register and remove the callback as the activity comes and
 * goes. A registration needs the opt-in flag, no registration already active, and a current
 * activity, and it is posted to the UI thread.
 */
package no.obvelor.common.location;

import android.app.Activity;
import android.location.Location;
import android.os.Build;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class FusedLocationModule extends ReactContextBaseJavaModule {

    /**
     * The most recently constructed module, used by the static lifecycle hooks.
     */
    private static FusedLocationModule instance;

    private static FusedLocationProviderClient mFusedLocationProviderClient;
    private static LocationRequest mLocationRequest;
    private static LocationCallback mLocationCallback;
    /**
     * Set only by startObserving and never cleared here, so once JS opts in, every later resume
     * restarts updates.
     */
    private static boolean hasBeenRequestedToListenForUpdates = false;
    /**
     * Set as soon as a registration is posted, which stops a second start from registering the
     * callback twice.
     */
    private static boolean isListeningForUpdates = false;

    public FusedLocationModule(ReactApplicationContext reactContext) {
        super(reactContext);

        instance = this;
        // The previous instance's callback is removed before its fields are replaced.
        if (isListeningForUpdates) stopLocationUpdates();

        // Asks for balanced-power fixes about every 5000 ms, at most every 1000 ms, delivered
        // within 5000 ms, and only after at least 1 m of movement.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setInterval(5000);
        mLocationRequest.setMaxWaitTime(5000);
        mLocationRequest.setSmallestDisplacement(1);
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(reactContext.getApplicationContext());
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) return;

                super.onLocationResult(locationResult);

                // When a delivery holds several fixes, only the newest is sent to JS.
                Location location = locationResult.getLastLocation();
                if (location == null) return;

                WritableMap out = Arguments.createMap();
                out.putDouble("accuracy", location.getAccuracy());
                out.putDouble("altitude", location.getAltitude());
                out.putDouble("bearing", location.getBearing());
                out.putDouble("latitude", location.getLatitude());
                out.putDouble("longitude", location.getLongitude());
                out.putString("provider", location.getProvider());
                out.putDouble("speed", location.getSpeed());
                out.putDouble("time", location.getTime());
                // elapsedRealtimeNanos is added only on API 17 and above, and the three accuracy
                // keys only on API 26 and above, so JS must treat those keys as optional.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    out.putDouble("elapsedRealtimeNanos", location.getElapsedRealtimeNanos());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    out.putDouble("bearingAccuracyDegrees", location.getBearingAccuracyDegrees());
                    out.putDouble("speedAccuracyMetersPerSecond", location.getSpeedAccuracyMetersPerSecond());
                    out.putDouble("verticalAccuracyMeters", location.getVerticalAccuracyMeters());
                }
                ReactApplicationContext context = getReactApplicationContext();
                // Without a React context the fix is dropped silently.
                if (context != null) {
                    DeviceEventManagerModule.RCTDeviceEventEmitter emitter = context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
                if (emitter != null) emitter.emit("fusedLocationDidChange", out);
                }
            }
        };

        // The static flag outlives a single instance. A module constructed again in the same
        // process resumes updates that JS had already asked for, through its own callback.
        if (hasBeenRequestedToListenForUpdates) startLocationUpdates();
    }

    @ReactMethod
    public void startObserving() {
        // The flag is set first so that the first guard in startLocationUpdates lets this call
        // through.
        hasBeenRequestedToListenForUpdates = true;
        startLocationUpdates();
    }

    @Override
    public String getName() {
        return "FusedLocation";
    }

    // region Listeners

    public static void onResume() {
        // Does nothing unless JS has called startObserving and no registration is active.
        if (instance != null) instance.startLocationUpdates();
    }

    public static void onPause() {
        // Clears the listening flag, so the next onResume registers the callback again.
        if (instance != null) instance.stopLocationUpdates();
    }

    // endregion

    // region Private methods

    private void startLocationUpdates() {
        if (!hasBeenRequestedToListenForUpdates) return;
        if (isListeningForUpdates) return;
        if (mFusedLocationProviderClient == null || mLocationCallback == null) return;

        // With no activity the call returns before the flag is set, so a later start can still try
        // again.
        Activity activity = getCurrentActivity();
        if (activity == null) return;
        isListeningForUpdates = true;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, and a null Looper makes the callbacks arrive on that
                // calling thread.
                mFusedLocationProviderClient.requestLocationUpdates(
                    mLocationRequest,
                    mLocationCallback,
                    null
                );
            }
        });
    }

    private void stopLocationUpdates() {
        // The flag is cleared even when there is nothing to remove, so a later start is never
        // blocked by it.
        isListeningForUpdates = false;
        if (mFusedLocationProviderClient == null || mLocationCallback == null) return;
        mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
    }

    // endregion

}
