/*
 * Builds a vehicle synthesis from up to three BLE reads: a first synthesis part, a GPS position,
 * and an optional second synthesis part. The trailing flag byte of the first part says whether the
 * second part follows. The caller calls start, then passes each received packet to decodeSynthesis
 * or decodeGpsPosition. Between calls the reader keeps the partial Synthesis, the GpsPosition and
 * the flag, and starts a numbered timeout for the next expected read. Once the pieces are in,
 * buildSynthesis merges them with the key and, if captured, the phone's last known location, and
 * passes the result to onSynthesisReady.
 */
package com.callebex.sdk.action;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.callebex.sdk.core.convert.HexUtils;
import com.callebex.sdk.core.convert.OtaEventConverter;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.GpsPosition;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.CalleBexService2;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.object.SyncState;

import java.util.Arrays;

import org.joda.time.DateTime;

/**
 * Subclasses supply onSynthesisReady and onError. Invalid packets and timeouts are both reported
 * through onError.
 */
abstract class SynthesisReader extends LoggedCallback {

    /**
     * Shared by all three read phases; both constructors set it to 6000 ms.
     */
    private final int timeoutMillis;
    private final boolean gpsEnabled;
    private final GoogleApiClient apiClient;

    private final Key key;

    /**
     * Null until the first part is decoded, so decodeSynthesis uses null to tell the first part
     * from the second.
     */
    private Synthesis synthesis;
    private GpsPosition gpsPosition;
    /**
     * Set from the first part's last byte, and true only when that byte equals 1.
     */
    private boolean secondPartExpected = false;

    private Handler handler;

    /**
     * Stays null unless decodeGpsPosition passes every check, in which case buildSynthesis leaves
     * the phone GPS fields unset.
     */
    private Location phoneLocation;

    /**
     * Variant without phone location: gpsEnabled is false and there is no API client, so
     * decodeGpsPosition never queries the phone.
     */
    public SynthesisReader(final Key key) {
        super("Synthesis");
        // Bound to the main looper so that timeout errors reach subclasses on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.key = key;
        this.gpsEnabled = false;
        this.timeoutMillis = 6000;
        this.apiClient = null;
    }

    public SynthesisReader(final Key key, final boolean gpsEnabled, final GoogleApiClient googleApiClient) {
        super("Synthesis");
        this.handler = new Handler(Looper.getMainLooper());
        this.key = key;
        this.timeoutMillis = 6000;
        this.gpsEnabled = gpsEnabled;
        this.apiClient = googleApiClient;
    }

    public final void start() {
        // Timeout id 0 covers the first synthesis part.
        startTimeOut(0, timeoutMillis);
    }

    final void decodeSynthesis(final byte[] data) {
        OtaLogger.log(Log.VERBOSE, "Synthesis", "decode Synthesis: " + HexUtils.toHexString(data));

        // Step 0 for the first part and 2 for the second, matching the timeout ids used for those
        // reads.
        setStep(synthesis == null ? 0 : 2);

        // A null key is rejected here as well, since buildSynthesis cannot work without it.
        if (data == null || data.length == 0 || key == null) {
            onError(BleError.UNKNOWN);
            return;
        }

        if (synthesis == null) {
            // the last byte is a flag, the bytes before it are the synthesis data
            synthesis = new Synthesis(HexUtils.toHexString(Arrays.copyOfRange(data, 0, data.length - 1)));
            if (!synthesis.isSynthesisValid()) {
                onError(BleError.UNKNOWN);
                return;
            }
            // For a 5-byte packet ending in 0x01, bytes 0 to 3 become the synthesis and a second
            // part is awaited; any other last byte means none follows.
            secondPartExpected = data[data.length - 1] == 1;
            // Id 1 covers the GPS read that comes next.
            startTimeOut(1, timeoutMillis);
        } else {
            // The second packet's last byte is dropped too, its hex is appended to the first
            // part's, and the combined string is validated again.
            synthesis.setRawSynthesis(synthesis.getRawSynthesis()
                    + HexUtils.toHexString(Arrays.copyOfRange(data, 0, data.length - 1)));
            if (!synthesis.isSynthesisValid()) {
                onError(BleError.UNKNOWN);
                return;
            }
            // Delivers only once a GPS position has already been decoded.
            if (gpsPosition != null) {
                onSynthesisReady(buildSynthesis());
            }
        }
    }

    final void decodeGpsPosition(final byte[] data) {
        OtaLogger.log(Log.VERBOSE, "Synthesis", "decode GPS position: " + HexUtils.toHexString(data));
        // Step 1 matches timeout id 1 for the GPS read.
        setStep(1);

        if (data == null || data.length == 0) {
            onError(BleError.UNKNOWN);
            return;
        }

        gpsPosition = new GpsPosition(data);

        // The phone location is optional: each failed check only logs, and the vehicle GPS
        // position is kept either way.
        if (gpsEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (ActivityCompat.checkSelfPermission(CalleBexService2.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(CalleBexService2.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (apiClient != null && apiClient.isConnected()) {
                        Location location;
                        try {
                            // Any exception from the fused provider is treated as no location
                            // available.
                            location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                        } catch (final Exception e) {
                            OtaLogger.log(Log.WARN, "Synthesis", "GPS permission is not present");
                            location = null;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            // Mocked locations are discarded, so only a real fix is stored in
                            // phoneLocation.
                            if (location != null && !location.isFromMockProvider()) {
                                OtaLogger.log(Log.INFO, "Synthesis", "GPS captured from phone GPS");
                                phoneLocation = location;
                            } else {
                                OtaLogger.log(Log.DEBUG, "Synthesis", "GPS position from phone is " + (location == null ? "not available" : "mocked"));
                            }
                        }
                    } else {
                        OtaLogger.log(Log.DEBUG, "Synthesis", "GPS Google API Client is not connected");
                    }
                } else {
                    OtaLogger.log(Log.DEBUG, "Synthesis", "GPS Permission not granted");
                }
            } else {
                OtaLogger.log(Log.DEBUG, "Synthesis", "GPS Mock check not available previous JB_MR2");
            }
        } else {
            OtaLogger.log(Log.DEBUG, "Synthesis", "GPS Phone reading has been deactivated");
        }
        // Without a second part the synthesis is complete now; otherwise timeout id 2 waits for
        // the second part.
        if (!secondPartExpected) {
            onSynthesisReady(buildSynthesis());
        } else {
            startTimeOut(2, timeoutMillis);
        }
    }

    public abstract void onSynthesisReady(VehicleSynthesis synthesis);

    private VehicleSynthesis buildSynthesis() {
        if (key == null) {
            OtaLogger.log(Log.ERROR, "Synthesis", "build final synthesis aborted!");
            return null;
        }
        // Combines both decoded pieces, then tags the result NEW for syncing and links it to the
        // key and its OTA id.
        VehicleSynthesis vehicleSynthesis = OtaEventConverter.toVehicleSynthesis(synthesis, gpsPosition);
        vehicleSynthesis.initialize();
        vehicleSynthesis.setKey(key);
        vehicleSynthesis.setSyncState(SyncState.NEW);
        vehicleSynthesis.setKeyId(key.getOtaId());
        if (phoneLocation != null) {
            vehicleSynthesis.setPhoneGpsAccuracy(phoneLocation.getAccuracy());
            // The fix time in epoch milliseconds becomes a Date, and latitude and longitude are
            // narrowed from double to float.
            vehicleSynthesis.setPhoneGpsDate(new DateTime(phoneLocation.getTime()).toDate());
            vehicleSynthesis.setPhoneGpsLatitude((float) phoneLocation.getLatitude());
            vehicleSynthesis.setPhoneGpsLongitude((float) phoneLocation.getLongitude());
        }
        return vehicleSynthesis;
    }

    /**
     * Returns the flag read from the first part, that is, whether a second part is expected.
     */
    final boolean isComplete() {
        return secondPartExpected;
    }

    @Override
    public final void onTimeOutReached(final int timeoutId) {
        switch (timeoutId) {
            case 0:
                OtaLogger.log(Log.ERROR, "Synthesis", "Time out when reading first synthesis part");
                break;

            case 1:
                OtaLogger.log(Log.ERROR, "Synthesis", "Time out when reading gps position");
                break;

            case 2:
                OtaLogger.log(Log.ERROR, "Synthesis", "Time out when reading second synthesis part");
                break;

            default:
                OtaLogger.log(Log.ERROR, "Synthesis", "onTimeOutReached ID#" + timeoutId);
                break;
        }
        SynthesisReader self = this;
        // onError is posted to the main-looper handler rather than called directly, so subclasses
        // receive it on the main thread.
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        self.onError(BleError.TIME_OUT_VEHICLE_DATA);
                    }
                }
        );
    }

    /**
     * Called for empty or invalid packets, a missing key, and timeouts.
     */
    public abstract void onError(BleError error);
}
