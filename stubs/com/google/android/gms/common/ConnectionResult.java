/* Stand-in for Google Play services (location service, not served): the result of a failed GoogleApiClient connection. */
package com.google.android.gms.common;

public class ConnectionResult {
    /** The device lacks the service an added API needs. */
    public static final int SERVICE_MISSING = 1;

    public ConnectionResult(int errorCode) {
    }
}
