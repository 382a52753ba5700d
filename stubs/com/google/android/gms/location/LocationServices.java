/* Stand-in for Google Play services (location service, not served): the entry points of the fused location service. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api(Context.LOCATION_SERVICE);

    public static final FusedLocationProviderApi FusedLocationApi = client -> {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        // The fix comes from LocationManager's last known fixes, not from Google Play services'
        // fused provider.
        return FusedLocationProviderClient.lastLocation(
            (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE));
    };

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }
}
