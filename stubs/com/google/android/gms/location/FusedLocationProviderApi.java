/* Stand-in for Google Play services (location service, not served): the fused location API of a connected GoogleApiClient. */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    /** The newest fix the device knows, or null; throws while the client is not connected. */
    Location getLastLocation(GoogleApiClient client);
}
