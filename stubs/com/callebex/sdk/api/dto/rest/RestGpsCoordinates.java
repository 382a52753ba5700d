// Stand-in for the CalleBex key server's GPS DTO (com.callebex.sdk.api, the server client).
package com.callebex.sdk.api.dto.rest;

import org.joda.time.DateTime;

public class RestGpsCoordinates {

    public DateTime lastCaptureDate;
    public Double latitude;
    public Double longitude;
    public Double accuracy;

    public DateTime getLastCaptureDate() {
        return lastCaptureDate;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getAccuracy() {
        return accuracy;
    }
}
