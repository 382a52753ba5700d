/* Stand-in for Google Play services (location service, not served): fused location updates, taken from Android's LocationManager. */
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to the enabled providers (GPS only at high accuracy, never the passive one) and hands
 * each fix to the request's callback as a LocationResult.
 */
public class FusedLocationProviderClient {
    private final LocationManager manager;
    private final Map<LocationCallback, List<LocationListener>> listeners = new HashMap<>();

    FusedLocationProviderClient(LocationManager manager) {
        this.manager = manager;
    }

    /** The newest last known fix among the enabled providers, or null. */
    static Location lastLocation(LocationManager manager) {
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        return newest;
    }

    /** Callbacks run on the given looper, or the calling thread's when it is null. */
    public synchronized void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        List<LocationListener> added = new ArrayList<>();
        for (String provider : manager.getProviders(true)) {
            if (provider.equals(LocationManager.PASSIVE_PROVIDER)) continue;
            if (provider.equals(LocationManager.GPS_PROVIDER) && request.priority != LocationRequest.PRIORITY_HIGH_ACCURACY) continue;
            LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            manager.requestLocationUpdates(provider, request.fastestInterval, request.smallestDisplacement, listener,
                looper != null ? looper : Looper.myLooper());
            added.add(listener);
        }
        listeners.put(callback, added);
    }

    public synchronized void removeLocationUpdates(LocationCallback callback) {
        List<LocationListener> removed = listeners.remove(callback);
        if (removed == null) return;
        for (LocationListener listener : removed) manager.removeUpdates(listener);
    }
}
