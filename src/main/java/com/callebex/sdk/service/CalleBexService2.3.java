package com.callebex.sdk.service;

import android.app.Service;
import android.nfc.NfcManager;
import android.os.Build;
import com.activeandroid.query.Select;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.api.Api;
import com.callebex.sdk.api.ResultCallback;
import com.callebex.sdk.api.dto.request.SdkSessionRequest;
import com.callebex.sdk.core.convert.KeyMapper;
import com.callebex.sdk.core.listener.SdkListener;
import com.callebex.sdk.core.listener.SdkStateListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.Vehicle;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.provider.KeyProvider;
import com.callebex.sdk.security.SecurityManager;
import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.object.request.OtaSessionRequest;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaLastVehicleData;
import com.callebex.sdk.service.object.response.OtaVehicleData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Android service that opens and closes the SDK session, reads vehicle data linked to a key, and
 * reports BLE and NFC support. It also receives Google API client connection callbacks and SDK
 * listener events.
 */
public class CalleBexService2 extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SdkListener, SdkStateListener {

    /**
     * Static, so one value of each is shared by every instance of the service and every thread
     * that calls it.
     */
    static int opIndex;
    static int opCounter;
    Api mApi;
    private SecurityManager mOtaSecurityManager;
    /**
     * A single worker thread runs the queued database reads one at a time, in the order they were
     * submitted, off the calling thread.
     */
    Executor databaseExecutor = Executors.newSingleThreadExecutor();

    /**
     * Open CALLEBEX session.
     *
     * @param otaSessionRequest Session request containing parameters
     */
    protected void openSession(OtaSessionRequest otaSessionRequest, AuthenticateCallback authCallback) {
        int i = opIndex;
        int i1 = i + 50 - 1;
        opCounter = i1 % 128;
        int i2 = i1 % 2;
        l1: {
            // A null request, or one whose isValid() is false, drops through to the
            // IllegalArgumentException at the end. Both branches check validity before any
            // security state is read.
            if ((otaSessionRequest != null ? 99 : 10) == 99) {
                int i3 = i & 5;
                int i4 = -(-(i | 5));
                int i5 = ((i3 | i4) << 1) - (i4 ^ i3);
                opCounter = i5 % 128;
                if ((i5 % 2 == 0 ? 0 : 1) != 0) {
                    if (!otaSessionRequest.isValid()) {
                        break l1;
                    }
                } else {
                    boolean valid = otaSessionRequest.isValid();
                    try {
                        int length = ((Object[]) null).length;
                    } catch (Throwable e) {
                        throw e;
                    }
                    if (!valid) {
                        break l1;
                    }
                }
                // When the SDK is already authenticated, no request is sent. The existing session
                // is kept and the callback, if given, is told at once.
                if ((getSecurityManager().isAuthenticated() ? 0 : 1) != 1) {
                    int i6 = opCounter;
                    int i7 = ((i6 ^ 0x11 | i6 & 0x11) << 1) - ~-(i6 & ~0x11 | ~i6 & 0x11) - 1;
                    opIndex = i7 % 128;
                    int i8 = i7 % 2;
                    if ((authCallback != null ? 98 : 3) == 98) {
                        int i9 = (i6 & 0x11) + (i6 | 0x11);
                        opIndex = i9 % 128;
                        int i10 = i9 % 2;
                        authCallback.onAuthenticated();
                        int i11 = opIndex;
                        int i12 = ((i11 | 0x74) << 1) - (i11 ^ 0x74);
                        int i13 = (i12 & ~0) + (i12 | 0xffffffff);
                        opCounter = i13 % 128;
                        int i14 = i13 % 2;
                    }
                    int i9 = opIndex + 124 - 1;
                    opCounter = i9 % 128;
                    if ((i9 % 2 == 0 ? 76 : 97) != 97) {
                        try {
                            int i10 = 10 / 0;
                            return;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    return;
                }
                // Reached only when not yet authenticated. The callback hears the outcome later,
                // from the API result.
                openInternalSession(otaSessionRequest, authCallback);
                int i6 = opCounter;
                int i7 = (i6 & 0x7a) + (i6 | 0x7a) - 1;
                opIndex = i7 % 128;
                if ((i7 % 2 != 0 ? 33 : 52) != 52) {
                    try {
                        int i8 = 27 / 0;
                        return;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return;
            }
        }
        String s;
        // The message tells a null request apart from one that failed isValid().
        if (otaSessionRequest == null) {
            int i3 = opIndex;
            int i4 = (i3 ^ 0x5b | i3 & 0x5b) << 1;
            int i5 = -(~i3 & 0x5b | i3 & ~0x5b);
            int i6 = (i4 & i5) + (i5 | i4);
            opCounter = i6 % 128;
            int i7 = i6 % 2;
            s = "OtaSessionRequest object cannot be null";
        } else {
            int i3 = opCounter;
            int i4 = ((i3 ^ 0x45 | i3 & 0x45) << 1) - ~-(~i3 & 0x45 | i3 & ~0x45) - 1;
            opIndex = i4 % 128;
            int i5 = i4 % 2;
            s = "OtaSessionRequest has missing mandatory fields";
        }
        throw new IllegalArgumentException(s);
    }

    /**
     * Builds the API request from the caller's request and sends it. The result comes back through
     * the anonymous ResultCallback, not as a return value.
     */
    private void openInternalSession(OtaSessionRequest otaSessionRequest, final AuthenticateCallback authCallback) {
        SdkSessionRequest sdkSessionRequest = new SdkSessionRequest(otaSessionRequest);
        // Only the ISO 639 language part of the locale is sent, for example "fr" for a
        // French-France locale. No country is included.
        sdkSessionRequest.setLocale(Locale.getDefault().getLanguage());
        // The device token is stored before the request is sent, so it is already held while the
        // call is pending, and it stays held if failure() is reported.
        getSecurityManager().setAccessDeviceToken(otaSessionRequest.getDeviceToken());
        this.mApi.openSession(sdkSessionRequest, new ResultCallback() {
            @Override
            public final void failure(HttpStatus httpStatus, ApiCode apiCode) {
                // Failures go to the service's own failure handler with the same, possibly null,
                // callback.
                CalleBexService2.this.failure(authCallback, httpStatus, apiCode);
            }

            @Override
            public final void success(Object obj) {
                AuthenticateCallback callback = authCallback;
                // The callback is optional. Success is silent when none was given.
                if (callback != null) {
                    callback.onAuthenticated();
                }
            }
        });
        int i = opCounter;
        int i1 = i & 0xd;
        int i2 = i1 + (i ^ 0xd | i1);
        opIndex = i2 % 128;
        int i3 = i2 % 2;
    }

    /**
     * Ends the session by resetting SDK values through getAccessDeviceToken(true). The returned
     * token is discarded.
     */
    protected void closeSession() {
        int i = opIndex;
        int i1 = i & 0x79;
        int i2 = i1 + (i ^ 0x79 | i1);
        opCounter = i2 % 128;
        if (i2 % 2 == 0) {}
        getAccessDeviceToken(true);
    }

    /**
     * Reads the current token without resetting anything.
     */
    protected String getAccessDeviceToken() {
        int i = opIndex;
        int i1 = i & 0x27;
        int i2 = i1 + (i ^ 0x27 | i1);
        opCounter = i2 % 128;
        int i3 = i2 % 2;
        String accessDeviceToken = getAccessDeviceToken(false);
        int i4 = opCounter;
        int i5 = (i4 & 0x79) + (i4 | 0x79);
        opIndex = i5 % 128;
        int i6 = i5 % 2;
        return accessDeviceToken;
    }

    /**
     * When z is true, resetSdkValues() runs first, so the token returned is whatever the security
     * manager holds after the reset.
     */
    protected String getAccessDeviceToken(boolean z) {
        int i = opIndex;
        int i1 = (i ^ 0x13) - ~-(-((i & 0x13) << 1)) - 1;
        opCounter = i1 % 128;
        int i2 = i1 % 2 == 0 ? 37 : 40;
        int i3 = 0;
        l1: {
            if (i2 != 40) {
                int i4;
                try {
                    ((CalleBexService2) null).superHashCode();
                    i4 = z ? 1 : i3;
                } catch (Throwable e) {
                    throw e;
                }
                if (i4 != 1) {
                    break l1;
                }
            } else if ((z ? 1 : i3) != 1) {
                break l1;
            }
            resetSdkValues();
            int i4 = opIndex;
            int i5 = i4 & 0x59;
            int i6 = i5 + (i4 ^ 0x59 | i5);
            opCounter = i6 % 128;
            int i7 = i6 % 2;
        }
        String accessDeviceToken = getSecurityManager().getAccessDeviceToken();
        int i4 = opCounter;
        int i5 = i4 ^ 0x59;
        int i6 = -(-((i4 & 0x59) << 1));
        int i7 = ((i5 | i6) << 1) - (i6 ^ i5);
        opIndex = i7 % 128;
        if ((i7 % 2 != 0 ? 23 : 48) != 23) {
            return accessDeviceToken;
        }
        try {
            ((CalleBexService2) null).superHashCode();
            return accessDeviceToken;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Synchronous: the database query runs on the caller's thread. Checks run in this order:
     * authentication first (CoreException), then a null otaKey (IllegalArgumentException). A
     * missing otaId, an unknown key, a key without a vehicle, or no rows all give a logged empty
     * list. Only the auth and null-key cases throw.
     */
    protected List<OtaVehicleData> getVehicleDataHistory(OtaKey otaKey) {
        int i = opCounter;
        int i1 = (i & 0x35) + (i | 0x35);
        opIndex = i1 % 128;
        l1: {
            if ((i1 % 2 != 0 ? 90 : 33) != 90) {
                if (!getSecurityManager().isAuthenticated()) {
                    break l1;
                }
            } else {
                boolean authenticated = getSecurityManager().isAuthenticated();
                try {
                    int i2 = 74 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (!authenticated) {
                    break l1;
                }
            }
            if (otaKey == null) {
                throw new IllegalArgumentException("OtaKey input object parameter is not supposed to be null");
            }
            List<VehicleSynthesis> list;
            l2: {
                int i2;
                int i3;
                int i4;
                if (otaKey.getOtaId() != null) {
                    // The OtaKey's otaId is used as the local Key id.
                    Key keyById = KeyProvider.getKeyById(otaKey.getOtaId().longValue());
                    if (keyById == null) {
                        OtaLogger.log(6, "VehicleSynthesisService", "No key found with given parameter, abort command");
                        list = new ArrayList<>();
                        int i5 = opCounter;
                        int i6 = i5 ^ 0x45;
                        int i7 = -(-((i5 & 0x45) << 1));
                        int i8 = (i6 & i7) + (i7 | i6);
                        opIndex = i8 % 128;
                        int i9 = i8 % 2;
                    } else {
                        int i5;
                        if (keyById.getVehicle() != null) {
                            long vehicleId = keyById.getVehicle().getId().longValue();
                            // Rows come back newest id first. For example, ids 3, 7 and 5 are
                            // returned as 7, 5, 3.
                            list = new Select().from(VehicleSynthesis.class)
                                    .where("Vehicle = ?", Long.valueOf(vehicleId)).orderBy("_id DESC").execute();
                            // Both a null and an empty query result fall through to the empty list
                            // below.
                            if ((list != null ? 87 : 3) == 87) {
                                int i6 = opIndex;
                                int i7 = ((i6 | 0x5c) << 1) - (i6 ^ 0x5c);
                                int i8 = ((i7 | 0xffffffff) << 1) - ~i7;
                                opCounter = i8 % 128;
                                int i9;
                                if ((i8 % 2 == 0 ? 46 : 5) != 46) {
                                    if (list.size() != 0) {
                                        i9 = opIndex;
                                        i5 = (i9 ^ 0x65) + ((i9 & 0x65) << 1);
                                        opCounter = i5 % 128;
                                        int i10 = i5 % 2;
                                        break l2;
                                    }
                                } else {
                                    int size = list.size();
                                    try {
                                        int length = ((Object[]) null).length;
                                    } catch (Throwable e) {
                                        throw e;
                                    }
                                    if (size != 0) {
                                        i9 = opIndex;
                                        i5 = (i9 ^ 0x65) + ((i9 & 0x65) << 1);
                                        opCounter = i5 % 128;
                                        int i10 = i5 % 2;
                                        break l2;
                                    }
                                }
                            }
                            // Level 5 is used here against 6 for the other empty cases, since a
                            // key with no history yet is not treated as an error.
                            OtaLogger.log(5, "VehicleSynthesisService", "No vehicle data history found");
                            list = new ArrayList<>();
                            int i6 = opCounter;
                            int i7 = (i6 & 0x74) + (i6 | 0x74);
                            i2 = ~i7;
                            i3 = (i7 & ~0) << 1;
                            i4 = i2 + i3;
                            opIndex = i4 % 128;
                            int i8 = i4 % 2;
                        } else {
                            OtaLogger.log(6, "VehicleSynthesisService", "Vehicle is null in Key object");
                            list = new ArrayList<>();
                            int i6 = opCounter + 21 - 1;
                            i5 = ((i6 | 0xffffffff) << 1) - ~i6;
                            opIndex = i5 % 128;
                            int i7 = i5 % 2;
                        }
                    }
                } else {
                    OtaLogger.log(6, "VehicleSynthesisService", "otaId is null in given object, abort command");
                    list = new ArrayList<>();
                    int i5 = opCounter;
                    int i6 = ((i5 | 0x22) << 1) - (i5 ^ 0x22);
                    i2 = i6 & ~0;
                    i3 = i6 | 0xffffffff;
                    i4 = i2 + i3;
                    opIndex = i4 % 128;
                    int i7 = i4 % 2;
                }
            }
            // The list is never null at this point. Every path above assigns either the query
            // result or a new empty list.
            List<OtaVehicleData> vehicleDataList = KeyMapper.convert(list);
            int i2 = opIndex;
            int i3 = i2 | 0x3b;
            int i4 = i3 << 1;
            int i5 = -(~(i2 & 0x3b) & i3);
            int i6 = (i4 & i5) + (i5 | i4);
            opCounter = i6 % 128;
            int i7 = i6 % 2;
            return vehicleDataList;
        }
        throw new CoreException("The SDK is not authenticated.");
    }

    /**
     * Unlike getVehicleDataHistory, a null otaId throws here instead of yielding an empty result.
     * An unknown key, a key without a vehicle, or a vehicle without a last synthesis leaves the
     * value null, and that null is passed on to KeyMapper.convert.
     */
    protected OtaLastVehicleData getLastVehicleData(OtaKey otaKey) {
        int i = opIndex;
        int i1 = i & 0x3f;
        int i2 = (i | 0x3f) & ~i1;
        int i3 = i1 << 1;
        int i4 = ((i2 | i3) << 1) - (i2 ^ i3);
        opCounter = i4 % 128;
        int i5 = i4 % 2;
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        if (otaKey == null) {
            throw new IllegalArgumentException("OtaKey input object parameter is not supposed to be null");
        }
        if (otaKey.getOtaId() == null) {
            throw new IllegalArgumentException("otaId is null in given object, abort command");
        }
        Key keyById = KeyProvider.getKeyById(otaKey.getOtaId().longValue());
        LastVehicleSynthesis lastVehicleSynthesis = null;
        // No stored key: the case is logged only, and lastVehicleSynthesis stays null.
        if ((keyById == null ? 20 : 44) != 44) {
            int i6 = opIndex;
            int i7 = (i6 & 0x69) - ~-(-(i6 | 0x69)) - 1;
            opCounter = i7 % 128;
            int i8 = i7 % 2;
            OtaLogger.log(6, "LastVehicleSynthesisService", "No key found with given parameter, abort command");
            int i9 = opCounter;
            int i10 = (i9 | 0x21) << 1;
            int i11 = -(~i9 & 0x21 | i9 & ~0x21);
            int i12 = (i10 & i11) + (i11 | i10);
            opIndex = i12 % 128;
            int i13 = i12 % 2;
        } else {
            Vehicle vehicle = keyById.getVehicle();
            int i6 = 40;
            int i7;
            l1: {
                l2: {
                    if ((vehicle != null ? 40 : 78) == 40) {
                        int i8 = opIndex;
                        int i9 = ((i8 ^ 0x5b | i8 & 0x5b) << 1) - ~-(~i8 & 0x5b | i8 & ~0x5b) - 1;
                        opCounter = i9 % 128;
                        if ((i9 % 2 == 0 ? 0 : 1) != 1) {
                            LastVehicleSynthesis lastSynthesis = keyById.getVehicle().getLastSynthesis();
                            int i10;
                            try {
                                int length = ((Object[]) null).length;
                                i10 = lastSynthesis == null ? 67 : 60;
                            } catch (Throwable e) {
                                throw e;
                            }
                            if (i10 == 67) {
                                break l2;
                            }
                        } else if ((keyById.getVehicle().getLastSynthesis() == null ? 35 : i6) == 35) {
                            break l2;
                        }
                        // Read from the vehicle again after the null check on the same getter.
                        lastVehicleSynthesis = keyById.getVehicle().getLastSynthesis();
                        int i10 = opCounter;
                        int i11 = (i10 ^ 0x77 | i10 & 0x77) << 1;
                        int i12 = -(~i10 & 0x77 | i10 & ~0x77);
                        i7 = ((i11 | i12) << 1) - (i12 ^ i11);
                        opIndex = i7 % 128;
                        break l1;
                    }
                }
                OtaLogger.log(5, "LastVehicleSynthesisService", "Last vehicle data not available");
                int i8 = opIndex;
                int i9 = i8 & ~0x45 | ~i8 & 0x45;
                int i10 = (i8 & 0x45) << 1;
                i7 = ((i9 | i10) << 1) - (i10 ^ i9);
                opCounter = i7 % 128;
            }
            int i8 = i7 % 2;
        }
        // lastVehicleSynthesis may still be null here. How the mapper handles that decides what
        // the caller receives.
        OtaLastVehicleData lastVehicleData = KeyMapper.convert(lastVehicleSynthesis);
        int i6 = opCounter;
        int i7 = i6 & ~0x2f | ~i6 & 0x2f;
        int i8 = -(-((i6 & 0x2f) << 1));
        int i9 = ((i7 | i8) << 1) - (i8 ^ i7);
        opIndex = i9 % 128;
        int i10 = i9 % 2;
        return lastVehicleData;
    }

    /**
     * Asynchronous variant. Authentication is checked on the calling thread, so the CoreException
     * reaches the caller directly. A null otaKey is not checked here and is handed to the task as
     * is.
     */
    protected void getVehicleDataHistory(OtaKey otaKey, DataLoader<List<OtaVehicleData>> dataLoader) {
        int i = opIndex;
        int i1 = ((i | 0x1f) << 1) - (i ^ 0x1f);
        opCounter = i1 % 128;
        int i2 = i1 % 2;
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // Runs after any task queued earlier on the same executor. The result is delivered through
        // dataLoader.
        this.databaseExecutor.execute(new LoadVehicleDataHistoryTask(this, otaKey, dataLoader));
        int i3 = opCounter;
        int i4 = ((i3 | 0x7b) << 1) - (i3 ^ 0x7b);
        opIndex = i4 % 128;
        int i5 = i4 % 2;
    }

    /**
     * Created on first use and reused for the life of this service instance.
     */
    private SecurityManager getSecurityManager() {
        int i = opIndex;
        int i1 = (i ^ 0x5e) + ((i & 0x5e) << 1) + 0 - 1;
        opCounter = i1 % 128;
        int i2 = i1 % 2;
        if (this.mOtaSecurityManager == null) {
            this.mOtaSecurityManager = new SecurityManager();
            int i3 = opCounter;
            int i4 = (i3 & ~0x79 | ~i3 & 0x79) - ~((i3 & 0x79) << 1) - 1;
            opIndex = i4 % 128;
            int i5 = i4 % 2;
        }
        SecurityManager securityManager = this.mOtaSecurityManager;
        int i3 = opIndex;
        int i4 = ((i3 | 0x5e) << 1) - (i3 ^ 0x5e) - 1;
        opCounter = i4 % 128;
        int i5 = i4 % 2;
        return securityManager;
    }

    public boolean isDeviceSupportBle() {
        int i = opIndex + 88;
        int i1 = (i & ~0) + (i | 0xffffffff);
        opCounter = i1 % 128;
        int i2 = i1 % 2;
        // Bluetooth Low Energy APIs appear at API level 18. Below that the feature check is
        // skipped and false is returned.
        if ((Build.VERSION.SDK_INT >= 18 ? 44 : 86) == 44) {
            int i3 = opCounter + 4 - 1;
            opIndex = i3 % 128;
            if ((i3 % 2 != 0 ? 1 : 0) != 0) {
                // Even on API 18 or later, the device must declare the BLE hardware feature.
                // Devices with only classic Bluetooth report false.
                boolean hasSystemFeature = getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
                int i4;
                try {
                    int length = ((Object[]) null).length;
                    i4 = hasSystemFeature ? 46 : 30;
                } catch (Throwable e) {
                    throw e;
                }
                if (i4 != 46) {
                    int i5 = opIndex + 86 - 1;
                    opCounter = i5 % 128;
                    int i6 = i5 % 2;
                    return false;
                }
            } else if ((getPackageManager().hasSystemFeature("android.hardware.bluetooth_le") ? 0 : 1) == 1) {
                int i4 = opIndex + 86 - 1;
                opCounter = i4 % 128;
                int i5 = i4 % 2;
                return false;
            }
            int i4 = opCounter;
            int i5 = ((i4 | 0x13) << 1) - (i4 ^ 0x13);
            int i6 = i5 % 128;
            opIndex = i6;
            int i7 = i5 % 2;
            int i8 = i6 & 0x11;
            int i9 = i6 ^ 0x11 | i8;
            int i10 = (i8 & i9) + (i9 | i8);
            opCounter = i10 % 128;
            int i11 = i10 % 2;
            return true;
        }
        int i3 = opIndex + 86 - 1;
        opCounter = i3 % 128;
        int i4 = i3 % 2;
        return false;
    }

    public boolean isDeviceSupportNfc() {
        int i = opCounter;
        int i1 = i & 0x15;
        int i2 = -(-(i ^ 0x15 | i1));
        int i3 = 1;
        int i4 = (i1 ^ i2) + ((i2 & i1) << 1);
        opIndex = i4 % 128;
        int i5 = i4 % 2;
        // NfcManager returns no default adapter when the device has no NFC hardware. An adapter
        // that is present but switched off still counts as supported.
        if ((((NfcManager) getSystemService("nfc")).getDefaultAdapter() != null ? 1 : 0) != 0) {
            int i6 = opCounter;
            int i7 = i6 & 0x55;
            int i8 = -(-(i6 | 0x55));
            int i9 = (i7 & i8) + (i7 | i8);
            opIndex = i9 % 128;
            int i10 = i9 % 2;
            int i11 = i6 + 8;
            int i12 = ((i11 | 0xffffffff) << 1) - ~i11;
            opIndex = i12 % 128;
            if ((i12 % 2 != 0 ? 81 : 48) != 48) {
                try {
                    int length = ((Object[]) null).length;
                    return true;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return true;
        }
        int i6 = opIndex + 79;
        opCounter = i6 % 128;
        if ((i6 % 2 != 0 ? 0 : i3) != 0) {
            try {
                ((CalleBexService2) null).superHashCode();
                return false;
            } catch (Throwable e) {
                throw e;
            }
        }
        return false;
    }

    /**
     * Minimal callback with a single no-argument execute() step.
     */
    public abstract static class Callback {
        public abstract void execute();
    }

}
