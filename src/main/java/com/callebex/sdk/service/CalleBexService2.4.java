package com.callebex.sdk.service;

import android.app.Service;
import com.activeandroid.query.Select;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.core.convert.KeyMapper;
import com.callebex.sdk.core.convert.OtaEventConverter;
import com.callebex.sdk.core.listener.SdkListener;
import com.callebex.sdk.core.listener.SdkStateListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.provider.KeyProvider;
import com.callebex.sdk.nfc.NfcReader;
import com.callebex.sdk.nfc.exception.NfcException;
import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.nfc.callback.LastNfcDataCallback;
import com.callebex.sdk.service.nfc.callback.NfcEventCallback;
import com.callebex.sdk.service.nfc.enumerator.NfcError;
import com.callebex.sdk.service.object.response.OtaEvent;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaVehicleData;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Activate and interact with the SDK
 *
 * // Service
 * - registerNfcEvent(int id, NfcEventCallback callback)
 * - unregisterNfcEvent(int id);
 * - debugSetAccessDevice(String accessAddress, String accessDevice);
 * - getLocalKeys()
 * - getLocalKeys(DataLoader<List<OtaKey>> callback);
 * - isAuthenticated()
 * - getLastNfcData(LastNfcDataCallback callback)
 */
public class CalleBexService2 extends Service
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SdkListener, SdkStateListener {

    /*
    ----------------------------------------
    Inner variables
     ----------------------------------------
    */
    static int opIndex;
    /**
     * Static counters shared by every instance and method of the service. Each method rewrites
     * them with a value reduced modulo 128.
     */
    static int opCounter;

    enum LogSource {
        CSM,
        EXTERNAL,
        INTERNAL
    }

    public abstract static class Callback2 {
        public abstract void execute2();
    }

    /*
    ----------------------------------------
    Database Executor
    ----------------------------------------
    */
    Executor databaseExecutor = Executors.newSingleThreadExecutor();

    /*
    ----------------------------------------
    NFC VATIABLES
    ----------------------------------------
    */
    private HashMap<Integer, NfcEventCallback> mNfcEventCallback = new HashMap<>();

    /*
    ----------------------------------------
    SDK variables
    ----------------------------------------
    */
    Key mUsedKey;


    /**
     * Deliver the last NFC event and vehicle data to the callback
     */
    protected void getLastNfcData(final LastNfcDataCallback callback) {
        // Counter arithmetic, for example: i4 works out to opIndex + 21, so opIndex 10 gives 31.
        // Only the remainder modulo 128 is stored, which keeps the value within -127..127.
        int i = opIndex;
        int i1 = i & 0x15;
        int i2 = (i | 0x15) & ~i1;
        int i3 = i1 << 1;
        int i4 = ((i2 | i3) << 1) - (i2 ^ i3);
        opCounter = i4 % 128;
        // Authentication is checked before the try block, so an unauthenticated call throws
        // CoreException to the caller instead of reaching callback.onNfcError.
        boolean authenticated = getSecurityManager().isAuthenticated();
        if (i4 % 2 == 0) {
            int guard = 12 / 0;
        }
        if (!authenticated) {
            throw new CoreException("The SDK is not authenticated.");
        }
        try {
            // Thrown inside the try, so a device without NFC is reported through
            // callback.onNfcError(FEATURE_NOT_AVAILABLE) and is not thrown to the caller.
            if (!isDeviceSupportNfc()) {
                throw new NfcException("Device does not support NFC", NfcError.FEATURE_NOT_AVAILABLE);
            }
            Synthesis lastNfcVehicleData = getLastNfcVehicleData();
            VehicleSynthesis synthesis = new VehicleSynthesis();
            if (lastNfcVehicleData != null) {
                synthesis.setRawSynthesis(lastNfcVehicleData.getRawSynthesis());
                int i5 = opIndex;
                int i6 = i5 & 0x65;
                int i7 = i6 - ~-(-(i5 ^ 0x65 | i6)) - 1;
                opCounter = i7 % 128;
            } else {
                int i5 = opIndex;
                int i6 = (i5 & 0x2f) - ~-(-(i5 | 0x2f)) - 1;
                int i7 = i6 % 128;
                opCounter = i7;
                int i8 = (i7 ^ 0x5f) - ~((i7 & 0x5f) << 1) - 1;
                opIndex = i8 % 128;
                // Clearing synthesis makes the check below fail, so missing vehicle data is
                // reported as NO_OPERATION even when events exist.
                synthesis = null;
            }
            List<EventValue> lastNfcEvents = getLastNfcEvents();
            if (synthesis != null) {
                int i5 = opIndex;
                int i6 = i5 & 0x61;
                int i7 = i6 - ~(i5 ^ 0x61 | i6) - 1;
                opCounter = i7 % 128;
                if (i7 % 2 == 0) {
                    int guard = 61 / 0;
                }
                // Data is delivered only when both the vehicle synthesis and a non-empty event
                // list were read. Any other combination falls through to the NO_OPERATION error
                // below.
                if (lastNfcEvents != null && !lastNfcEvents.isEmpty()) {
                    // With a null callback, both NFC reads still happen and the method returns
                    // normally without delivering anything.
                    if (callback != null) {
                        int i8 = opIndex;
                        int i9 = (i8 ^ 0x5f | i8 & 0x5f) << 1;
                        int i10 = -(~i8 & 0x5f | i8 & ~0x5f);
                        int i11 = (i9 & i10) + (i10 | i9);
                        opCounter = i11 % 128;
                        OtaEvent otaEvent;
                        if (i11 % 2 == 0) {
                            otaEvent = OtaEventConverter.toOtaEvent(lastNfcEvents.get(1).getEventByte());
                        } else {
                            // Index 0 of the list read by NfcReader is the event passed on as the
                            // last one.
                            otaEvent = OtaEventConverter.toOtaEvent(lastNfcEvents.get(0).getEventByte());
                        }
                        OtaVehicleData vehicleData = KeyMapper.toVehicleData(synthesis);
                        callback.onNfcLastData(otaEvent, vehicleData);
                    }
                    int i8 = opIndex;
                    int i9 = i8 & 0x2b;
                    int i10 = -(-(i8 ^ 0x2b | i9));
                    int i11 = (i9 ^ i10) + ((i10 & i9) << 1);
                    opCounter = i11 % 128;
                    if (i11 % 2 == 0) {
                        int guard = 99 / 0;
                    }
                    return;
                }
            }
            // Reached when no vehicle synthesis was read or when the event list is null or empty.
            throw new NfcException("No NFC operation occurred", NfcError.NO_OPERATION);
        } catch (NfcException e) {
            // Errors reach the caller only through the callback. With a null callback, a failure
            // is only reflected in the counters.
            if (callback != null) {
                callback.onNfcError(e.getError());
                int i5 = opIndex;
                int i6 = i5 & 0x49;
                int i7 = ((i5 | 0x49) & ~i6) + (i6 << 1);
                opCounter = i7 % 128;
            }
            int i5 = opCounter;
            int i6 = i5 & 0x39;
            int i7 = i6 + (i5 ^ 0x39 | i6);
            opIndex = i7 % 128;
            if (i7 % 2 != 0) {
                ((CalleBexService2) null).superHashCode();
            }
        }
    }

    /**
     * Add listener for nfc event
     *
     * @param id       associated listener id if you want to delete it later
     * @param callback listener
     * @return return true is the listener has been added successfully, false otherwise
     */
    protected boolean registerNfcEvent(int id, NfcEventCallback callback) {
        int i1 = opIndex;
        int i2 = i1 & 0x1f;
        int i4 = (i1 ^ 0x1f | i2) << 1;
        int i5 = -((i1 | 0x1f) & ~i2);
        int i6 = ((i4 | i5) << 1) - (i5 ^ i4);
        opCounter = i6 % 128;
        try {
            // On a device without NFC nothing is stored, and the catch below turns the exception
            // into a logged false.
            if (!isDeviceSupportNfc()) {
                throw new NfcException("Device does not support NFC", NfcError.FEATURE_NOT_AVAILABLE);
            }
            // A null callback is refused with false, so the map never holds a null value.
            if (callback == null) {
                int i8 = opIndex;
                int i9 = i8 & 0x25;
                int i10 = -(-(i8 ^ 0x25 | i9));
                int i11 = ((i9 | i10) << 1) - (i10 ^ i9);
                opCounter = i11 % 128;
                OtaLogger.log(6, "CalleBexService", "NfcEventCallback can not be null");
                int i13 = opCounter;
                int i14 = (i13 & ~0x19 | ~i13 & 0x19) + ((i13 & 0x19) << 1);
                opIndex = i14 % 128;
                if (i14 % 2 != 0) {
                    int guard = 30 / 0;
                }
                return false;
            }
            // An existing id is not rejected. Its callback is replaced by the put below and the
            // call still returns true, with only a warning logged.
            if (this.mNfcEventCallback.get(id) != null) {
                int i9 = opCounter;
                int i10 = ((i9 | 0x33) << 1) - (~i9 & 0x33 | i9 & ~0x33);
                opIndex = i10 % 128;
                OtaLogger.log(5, "CalleBexService", "register NFC Event on an existing one");
                int i12 = opIndex;
                int i13 = i12 & 7;
                int i14 = ((i12 | 7) & ~i13) - ~-(-(i13 << 1)) - 1;
                opCounter = i14 % 128;
            }
            OtaLogger.log(3, "CalleBexService", "register NFC listener with id " + String.valueOf(id));
            this.mNfcEventCallback.put(id, callback);
            int i9 = opIndex;
            int i10 = i9 & 0x25;
            int i11 = i9 ^ 0x25 | i10;
            int i12 = ((i10 | i11) << 1) - (i11 ^ i10);
            opCounter = i12 % 128;
            return true;
        } catch (NfcException e) {
            OtaLogger.log(6, "CalleBexService", "Cannot register NFC listener because: " + e.getMessage());
            return false;
        }
    }

    /**
     * Remove previously added listener
     *
     * @param id associated listener id
     * @return return true is listener has been removed successfully, false otherwise
     */
    protected boolean unregisterNfcEvent(int id) {
        int i1 = opIndex;
        int i2 = (i1 & 0x78) + (i1 | 0x78);
        int i3 = ~i2 + ((i2 & ~0) << 1);
        opCounter = i3 % 128;
        // An unknown id returns false. Because register never stores null, a null here always
        // means the id is not registered.
        if (this.mNfcEventCallback.get(id) == null) {
            int i5 = opIndex;
            int i6 = i5 ^ 0x29;
            int i7 = ((i5 & 0x29 | i6) << 1) - i6;
            opCounter = i7 % 128;
            OtaLogger.log(6, "CalleBexService", "No NFC listener registered with the id " + String.valueOf(id));
            int i9 = opIndex;
            int i10 = i9 & ~0x63 | ~i9 & 0x63;
            int i11 = -(-((i9 & 0x63) << 1));
            int i12 = (i10 ^ i11) + ((i11 & i10) << 1);
            opCounter = i12 % 128;
            return false;
        }
        OtaLogger.log(3, "CalleBexService", "Unregister NFC listener with id " + String.valueOf(id));
        // After the check above, remove returns the stored callback unless the map changed in
        // between. Only then is false returned from the end.
        Object remove = this.mNfcEventCallback.remove(id);
        if (remove != null) {
            int i5 = opIndex;
            int i6 = (0x1f & ~i5 | i5 & ~0x1f) + ((i5 & 0x1f) << 1);
            opCounter = i6 % 128;
            int i8 = (i5 | 0xb) << 1;
            int i9 = -(i5 ^ 0xb);
            int i10 = ((i8 | i9) << 1) - (i9 ^ i8);
            opCounter = i10 % 128;
            return true;
        }
        int i5 = opCounter + 97;
        opIndex = i5 % 128;
        return false;
    }

    /**
     * For debug purpose, only works on debug mode
     *
     * @param accessAddress access address
     * @param accessDevice  access device
     */
    protected void debugSetAccessDevice(String accessAddress, String accessDevice) {
        int i = opIndex;
        int i1 = i & 1;
        int i3 = -(-(i ^ 1 | i1));
        int i4 = ((i1 | i3) << 1) - (i3 ^ i1);
        opCounter = i4 % 128;
        boolean inDebugMode = OtaLogger.isInDebugMode();
        if (i4 % 2 == 0) {
            ((CalleBexService2) null).superHashCode();
        }
        // The access override is applied only in debug mode. In release mode the call is ignored
        // apart from an error log.
        if (inDebugMode) {
            OtaLogger.log(5, "CalleBexService", "Only available for debugging purposes, do not forget to remove when releasing");
            getSecurityManager().setDebugAccess(accessAddress, accessDevice);
            int i5 = opIndex;
            int i6 = i5 & 0x47;
            int i7 = i6 - ~(i5 ^ 0x47 | i6) - 1;
            opCounter = i7 % 128;
            if (i7 % 2 == 0) {
                int guard = 39 / 0;
            }
            return;
        }
        int i5 = opIndex;
        int i6 = i5 & ~0x6f | ~i5 & 0x6f;
        int i7 = -(-((i5 & 0x6f) << 1));
        int i8 = (i6 & i7) + (i7 | i6);
        opCounter = i8 % 128;
        OtaLogger.log(i8 % 2 == 0 ? 37 : 6, "CalleBexService", "Not available in release mode, use CalleBexApplication#setDebugMode(boolean) to change this for debugging purposes");
        int i9 = opIndex;
        int i10 = (i9 ^ 0xe) + ((i9 & 0xe) << 1) - 0 - 1;
        opCounter = i10 % 128;
    }

    /**
     * Get in database a copy of current local keys
     */
    protected void getLocalKeys(final DataLoader<List<OtaKey>> callback) {
        int i = opCounter;
        int i1 = i & 0x2b;
        int i2 = (i ^ 0x2b | i1) << 1;
        int i3 = -((i | 0x2b) & ~i1);
        int i4 = (i2 & i3) + (i3 | i2);
        opIndex = i4 % 128;
        boolean authenticated = getSecurityManager().isAuthenticated();
        if (i4 % 2 != 0) {
            int guard = 24 / 0;
        }
        // Authentication is checked on the calling thread before scheduling, so the CoreException
        // reaches the caller and never the callback.
        if (!authenticated) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // The query runs on the single-thread database executor, so load requests run one at a
        // time in submission order. The callback is invoked on that executor thread, not on the
        // caller's thread.
        this.databaseExecutor.execute(new Runnable() {
            public void run() {
                List<Key> result = new Select().from(Key.class).execute();
                // A null callback still runs the query; the result is discarded.
                if (callback != null) {
                    callback.onDataLoaded(KeyMapper.toCalleBex(result));
                }
            }
        });
        int i5 = opCounter;
        int i6 = (i5 & 0x57) - ~-(-(i5 | 0x57)) - 1;
        opIndex = i6 % 128;
        if (i6 % 2 != 0) {
            int guard = 71 / 0;
        }
    }

    /**
     * Get local SDK keys, the list<OtaKey> do not wait for database callback
     *
     * @throws CoreException
     */
    protected List<OtaKey> getLocalKeys() {
        int i = opIndex;
        int i1 = i & ~0x6b | ~i & 0x6b;
        int i2 = (i & 0x6b) << 1;
        int i3 = (i1 ^ i2) + ((i2 & i1) << 1);
        opCounter = i3 % 128;
        boolean authenticated = getSecurityManager().isAuthenticated();
        if (i3 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        if (!authenticated) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // Runs the query on the calling thread and blocks until it returns.
        List<OtaKey> calleBex = KeyMapper.toCalleBex(new Select().from(Key.class).execute());
        int i4 = opCounter;
        int i5 = i4 & 0x1f;
        int i6 = i5 - ~(i4 ^ 0x1f | i5) - 1;
        opIndex = i6 % 128;
        return calleBex;
    }

    /**
     * The sdk is authenticated
     *
     * @return true or false
     */
    protected boolean isAuthenticated() {
        int i = opIndex;
        // i1 is opIndex + 0x60 and i2 is i1 - 1, so opIndex 4 gives 99.
        int i1 = (i ^ 0x60) + ((i & 0x60) << 1);
        int i2 = ~i1 + ((i1 & ~0) << 1);
        opCounter = i2 % 128;
        boolean z = getSecurityManager().isAuthenticated();
        if (i2 % 2 == 0) {
            int guard = 29 / 0;
        }
        int i3 = opIndex;
        int i4 = ((i3 | 9) << 1) - (i3 ^ 9);
        opCounter = i4 % 128;
        return z;
    }

    /**
     * Read last nfc events
     */
    private List<EventValue> getLastNfcEvents() {
        // A new NfcReader is created for every read, so getLastNfcData builds one reader for
        // vehicle data and another for events.
        NfcReader reader = new NfcReader(getApplicationContext());
        List<EventValue> readEvents = reader.readEvents();
        int i = opIndex;
        int i1 = ((i ^ 5 | i & 5) << 1) - (~i & 5 | i & ~5);
        opCounter = i1 % 128;
        if (i1 % 2 == 0) {
            int guard = 98 / 0;
        }
        return readEvents;
    }

    /**
     * Read last nfc vehicle data
     */
    private Synthesis getLastNfcVehicleData() {
        NfcReader reader = new NfcReader(getApplicationContext());
        Synthesis readSynthesis = reader.readSynthesis();
        int i = opCounter;
        int i1 = i ^ 0x2b;
        int i2 = -(-((i & 0x2b) << 1));
        int i3 = (i1 ^ i2) + ((i2 & i1) << 1);
        opIndex = i3 % 128;
        return readSynthesis;
    }

    protected OtaKey getUsedKey() {
        int i = opIndex;
        int i1 = i & 7;
        int i2 = (i ^ 7 | i1) << 1;
        int i3 = -(~i1 & (i | 7));
        int i4 = (i2 ^ i3) + ((i2 & i3) << 1);
        opCounter = i4 % 128;
        // The key is loaded from KeyProvider once and cached in mUsedKey. Later calls reuse it and
        // do not query the provider again. If the provider returns null, the load is retried on
        // the next call.
        if (mUsedKey == null) {
            int i6 = ((i | 0x1a) << 1) - (i ^ 0x1a);
            int i7 = (i6 & ~0) + (i6 | 0xffffffff);
            opCounter = i7 % 128;
            mUsedKey = KeyProvider.getKey();
            if (i7 % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        }
        OtaKey otaKey = KeyMapper.toOtaKey(mUsedKey);
        int i6 = opCounter;
        int i7 = (i6 & 0x11) + (i6 | 0x11);
        opIndex = i7 % 128;
        if (i7 % 2 != 0) {
            int guard = 44 / 0;
        }
        return otaKey;
    }
}
