package com.callebex.sdk.csm;

import org.joda.time.DateTime;

/**
 * The vehicle's last GPS fix, 12 bytes big-endian: capture date in epoch seconds (0: no fix),
 * then latitude and longitude as signed millionths of a degree. Without a fix every getter
 * returns null.
 */
public final class GpsPosition {

    private DateTime captureDate;
    private Double latitude;
    private Double longitude;

    public GpsPosition(byte[] data) {
        if (data.length < 12 || readInt(data, 0) == 0) {
            return;
        }
        captureDate = new DateTime((readInt(data, 0) & 0xFFFFFFFFL) * 1000L);
        latitude = readInt(data, 4) / 1000000.0;
        longitude = readInt(data, 8) / 1000000.0;
    }

    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    public DateTime getCaptureDate() {
        return captureDate;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
