/* Stand-in for Google Play services (location service, not served): an API a GoogleApiClient connects to. */
package com.google.android.gms.common.api;

public class Api {
    /** The Android system service behind this API (Context.getSystemService name). */
    final String systemService;

    public Api(String systemService) {
        this.systemService = systemService;
    }
}
