/*
 * Runs a vehicle-key SDK core inside an Android Service: it opens an authenticated backend session
 * through Api, keeps keys, virtual keys, vehicle syntheses and logs in an ActiveAndroid database,
 * and drives a BleManager and NFC readers. Most protected entry points check SecurityManager
 * authentication first. They then call mApi with a callback wrapper, queue work on the
 * single-thread databaseExecutor, or use a BleManager that getBleManager builds lazily, under
 * locker, from the used key's virtual key. Results return through callbacks, some posted to the
 * main thread. Many methods also rewrite static counters modulo 128, whose parity mostly picks
 * between equivalent branches.
 */
package com.callebex.sdk.service;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import com.callebex.sdk.OtaNotificationInterface;
import com.callebex.sdk.R;
import com.callebex.sdk.action.BleManager;
import com.callebex.sdk.action.callback.BleEventListener;
import com.callebex.sdk.action.callback.BleOperationCallback;
import com.callebex.sdk.action.callback.RssiCallback;
import com.callebex.sdk.action.callback.RtcCallback;
import com.callebex.sdk.action.callback.SynthesisCallback;
import com.callebex.sdk.action.exception.BleException;
import com.callebex.sdk.action.listener.BleConnectionEvents;
import com.callebex.sdk.action.listener.BleScanListener;
import com.callebex.sdk.action.listener.ConnectionEventListener;
import com.callebex.sdk.api.Api;
import com.callebex.sdk.api.ResultCallback;
import com.callebex.sdk.api.dto.request.SdkKeyRequest;
import com.callebex.sdk.api.dto.request.SdkSessionRequest;
import com.callebex.sdk.api.dto.request.SdkVehicleRequest;
import com.callebex.sdk.core.convert.KeyMapper;
import com.callebex.sdk.core.convert.OtaEventConverter;
import com.callebex.sdk.core.listener.SdkListener;
import com.callebex.sdk.core.listener.SdkStateListener;
import com.callebex.sdk.core.receiver.BleStateReceiver;
import com.callebex.sdk.core.receiver.NfcReceiver;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.RtcTime;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.database.Vehicle;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.provider.KeyProvider;
import com.callebex.sdk.database.service.ApiKeyService;
import com.callebex.sdk.database.service.KeyService;
import com.callebex.sdk.database.service.LastVehicleSynthesisService;
import com.callebex.sdk.database.service.LogActionService;
import com.callebex.sdk.database.service.VehicleSynthesisService;
import com.callebex.sdk.database.store.TokenStore;
import com.callebex.sdk.nfc.NfcReader;
import com.callebex.sdk.nfc.exception.NfcException;
import com.callebex.sdk.security.SecurityManager;
import com.callebex.sdk.service.api.callback.ApiErrorCallback;
import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.callback.CreateKeyCallback;
import com.callebex.sdk.service.api.callback.EnableKeyCallback;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.callback.GenerateTokensCallback;
import com.callebex.sdk.service.api.callback.GetKeyCallback;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.api.callback.GetVehiclesCallback;
import com.callebex.sdk.service.api.callback.SyncVehicleDataCallback;
import com.callebex.sdk.service.api.callback.UpdateKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.ble.callback.BleConnectionCallback;
import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleDisconnectionCallback;
import com.callebex.sdk.service.ble.callback.BleEnableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleErrorCallback;
import com.callebex.sdk.service.ble.callback.BleListener;
import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleReadRssiCallback;
import com.callebex.sdk.service.ble.callback.BleScanCallback;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFiveCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFourCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionOneCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionSixCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionThreeCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionTwoCallback;
import com.callebex.sdk.service.ble.callback.BleVehicleDataCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.nfc.callback.LastNfcDataCallback;
import com.callebex.sdk.service.nfc.callback.NfcEventCallback;
import com.callebex.sdk.service.nfc.enumerator.NfcError;
import com.callebex.sdk.service.object.DoorsState;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.request.OtaSessionRequest;
import com.callebex.sdk.service.object.request.OtaVehicleRequest;
import com.callebex.sdk.service.object.response.OtaEvent;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaLastVehicleData;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;
import com.callebex.sdk.service.object.response.OtaVehicleData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Extends Service but returns no binder from onBind, so it works only as a started service. It
 * receives Google Play services connection callbacks, all with empty bodies here, and implements
 * SdkListener and SdkStateListener, whose methods here are onNfcAction and onBluetoothOff; the
 * service passes itself to both broadcast receivers it creates.
 */
public class CalleBexService2 extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SdkListener, SdkStateListener {
    // Counters used by the obfuscated control flow
    /**
     * Static, so one value of each is shared by every instance of the service and every thread
     * that calls it. Each method rewrites them with a value reduced modulo 128.
     */
    static int opCounter;
    /**
     * Set once in the static initializer from the class object's identity hash code, so its value
     * is fixed within a process but can differ from one process run to the next.
     */
    private static final int LOADER_OTA_KEYS_ID;
    /**
     * Starts at 1 and is overwritten by the static initializer. Methods alternately read this
     * counter and write opCounter, or the reverse, so the values both hold at any moment depend on
     * the whole sequence of earlier calls.
     */
    static int opIndex;
    /**
     * Holds the application context once onCreate has run and is null before that; because it is
     * static, every instance of the service writes the same field.
     */
    protected static Context mContext;
    /**
     * Lock shared by getBleManager, deleteKeyGenerator and endKey, so building, clearing and
     * reading mBleManager do not interleave with each other or with the start of an end-key
     * request.
     */
    private final Object locker = new Object();
    /**
     * Built once by initGoogleApiClient with the location API, connected in onCreate, handed to
     * each new BleManager and disconnected in onDestroy.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Null until getBleManager builds one from the used key's virtual key data; killBluetooth and
     * deleteKeyGenerator set it back to null, so the next BLE call creates a new manager.
     */
    BleManager mBleManager;
    /**
     * Replaced whenever the environment is set up or changes (initializeApi, resetSdkValues,
     * configureEnvironment), so code must read the field each time rather than keep a reference to
     * an older Api.
     */
    Api mApi;
    /**
     * BLE listeners keyed by the caller's id; registering an id that is already present replaces
     * the earlier listener, and every dispatch walks the values present at that moment.
     */
    private HashMap<Integer, BleListener> mBleEventCallback = new HashMap<>();
    /**
     * The key selected for vehicle commands. When it is null, getUsedKey, getBleManager and
     * saveSynthesis reload it from the database through KeyProvider.getUsedKey; killBluetooth
     * clears it.
     */
    Key mUsedKey;
    /**
     * While true, getBleManager throws IllegalStateException, which stops every BLE command that
     * goes through it.
     */
    boolean endingBooking = false;
    /**
     * Handler on the main looper; runnables posted through it run on the UI thread in the order
     * they were posted.
     */
    Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so queued database jobs such as log writes, key switches, history loads
     * and end-key tasks run one after another in submission order and never overlap.
     */
    Executor databaseExecutor = Executors.newSingleThreadExecutor();
    //NFC ACTION CONTAINER
    private HashMap<Integer, NfcEventCallback> mNfcEventCallback = new HashMap<>();
    /**
     * Becomes true only when the vehicle reports its clock configured in configureCsmTime; a
     * disconnect, a Bluetooth DISCONNECTED state and resetSdkValues set it back, so the next
     * time-related error triggers a new RTC configuration.
     */
    private boolean isTimeSet = false;
    /**
     * Helper services created with the service object; logActionService is used from the
     * database-thread runnables queued by log and resetLogState.
     */
    final LogActionService logActionService = new LogActionService();
    final ApiKeyService apiKeyService = new ApiKeyService();
    final KeyService keyService = new KeyService();
    final VehicleSynthesisService vehicleSynthesisService = new VehicleSynthesisService();
    private final LastVehicleSynthesisService lastVehicleSynthesisService = new LastVehicleSynthesisService();
    /**
     * Created and registered once by initBroadcastReceivers and unregistered in
     * destroyBroadcastReceivers; the field keeps its object after unregistering.
     */
    private BleStateReceiver bleStateReceiver;
    private NfcReceiver nfcReceiver;
    /**
     * Both versions are cleared when a new connection comes up and filled in when the vehicle
     * reports them; a null csmVersion makes the three-argument unlockDoors send the plain unlock
     * action.
     */
    private Float bleVersion;
    Float csmVersion;
    /**
     * Created on first use by getSecurityManager and kept for the lifetime of this service object.
     */
    private SecurityManager mOtaSecurityManager;

    static {
        // Set to 1 first and overwritten a few statements down, so the later value is what methods
        // see.
        opIndex = 1;
        LOADER_OTA_KEYS_ID = CalleBexService2.class.hashCode();
        // Counter bookkeeping
        int counter = opCounter;
        // Traced with opCounter still at its default 0: (0 | 0x7e) << 1 is 252, minus (0 ^ 0x7e) =
        // 126 gives 126, minus 1 gives 125, so opIndex starts at 125.
        int next = ((counter | 0x7e) << 1) - (counter ^ 0x7e) + 0 - 1;
        opIndex = next % 128;
        // Both outcomes of this test lead to an empty block, so it changes nothing.
        if ((next % 2 == 0 ? 16 : 64) == 16) {
        }
    }

    /**
     * Tags each stored log row: CSM for events the vehicle reports over BLE, EXTERNAL for results
     * of commands a caller started, and INTERNAL for steps the service takes on its own, such as
     * RTC configuration.
     */
    enum LogSource {
        CSM,
        EXTERNAL,
        INTERNAL
    }

    /**
     * A callback to specify what to do after a BLE command
     */
    public static abstract class Callback {
        /**
         * Called after a BLE command has executed
         */
        public abstract void execute();
    }

    //region Constants

    private static final String LOG_TAG = "CalleBexService";
    /**
     * Tag for the start-up banner that onCreate writes at VERBOSE level.
     */
    private static final String SDK_LOG_TAG = "OTA keys";

    /**
     * Also used as the SharedPreferences file name under which the chosen environment is stored.
     */
    private static final String SERVICE_NAME = "CalleBexService";
    /**
     * Preference key whose value is a Url constant's string; when absent, every reader falls back
     * to Url.PRODUCTION, and Url.valueOf turns the stored string back into the enum.
     */
    private static final String PREFERENCE_ENVIRONMENT_KEY = "PRODUCTION";

    //endregion


    //region Service life cycle

    public static Context getContext() {
        // Static accessor; returns null until some instance of the service has run onCreate.
        return mContext;
    }

    @Override
    public void onCreate() {
        // Setup order matters: the date and database libraries are initialised before
        // resetLogState queues its query on the executor, and the Api exists before the banner and
        // the receivers are set up.
        super.onCreate();


        // Set up date library
        JodaTimeAndroid.init(this);
        // Must run before any Select or Delete in this class; the false argument turns
        // ActiveAndroid's own logging off.
        ActiveAndroid.initialize(this, false);

        // Only queues work on databaseExecutor, so onCreate does not wait for the log table to be
        // updated.
        resetLogState();

        // The application context is stored rather than the service, so the static field does not
        // hold on to this service object.
        mContext = getApplicationContext();

        // Read the configured environment
        Url environment = Url.valueOf(getSharedPreferences(SERVICE_NAME, MODE_PRIVATE).getString(
                PREFERENCE_ENVIRONMENT_KEY, Url.PRODUCTION.toString()));

        // Set API
        initializeApi();


        OtaLogger.log(Log.VERBOSE, SDK_LOG_TAG, "********************************************************************");
        OtaLogger.log(Log.VERBOSE, SDK_LOG_TAG, "* SDK KeyCore Android v3.12.4");
        OtaLogger.log(Log.VERBOSE, SDK_LOG_TAG, "* SDK Environment " + environment.toString() + " : " + environment.getUrl());
        // This call may create the SecurityManager, since nothing earlier in onCreate asks for it
        // directly.
        OtaLogger.log(Log.VERBOSE, SDK_LOG_TAG, "* SDK APP ID key " + getSecurityManager().getAppId());
        // The banner checks NFC through FEATURE_NFC, while isDeviceSupportNfc checks for a default
        // NFC adapter instead, so the two answers can disagree on some devices.
        OtaLogger.log(Log.VERBOSE, SDK_LOG_TAG, "* Device support NFC ? " + getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC));
        OtaLogger.log(Log.VERBOSE, SDK_LOG_TAG, "* Device support BLE ? " + getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
        OtaLogger.log(Log.VERBOSE, SDK_LOG_TAG, "* Device Manufacturer " + Build.MANUFACTURER);
        OtaLogger.log(Log.VERBOSE, SDK_LOG_TAG, "* Device Model " + Build.MODEL);
        OtaLogger.log(Log.VERBOSE, SDK_LOG_TAG, "* Device API version " + Build.VERSION.SDK_INT);
        OtaLogger.log(Log.VERBOSE, SDK_LOG_TAG, "********************************************************************");


        /* Broadcast receivers */
        initBroadcastReceivers();

        // The location client is started last, after the receivers are in place.
        initGoogleApiClient();
    }

    /**
     * Builds the client only once but calls connect on every call; the connection callbacks it
     * registers are the empty ones near the end of this class.
     */
    private void initGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        googleApiClient.connect();
    }

    /**
     * The Bluetooth state receiver is registered with the system for adapter state changes, while
     * the NFC receiver listens only on the app-local LocalBroadcastManager for the
     * com.callebex.sdk.NFC_EVENT action, so only broadcasts sent through that manager in this
     * process reach it. The null checks make a second call a no-op.
     */
    private void initBroadcastReceivers() {
        if (bleStateReceiver == null) {
            bleStateReceiver = new BleStateReceiver(this);
            IntentFilter intent = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bleStateReceiver, intent);
        }

        if (nfcReceiver == null) {
            // The receiver gets its own NfcReader and the service itself as listener; setUsedKey
            // later tells it about key changes through onKeyChanged.
            nfcReceiver = new NfcReceiver(new NfcReader(this), this);
            LocalBroadcastManager.getInstance(this).registerReceiver(nfcReceiver, new IntentFilter("com.callebex.sdk.NFC_EVENT"));
        }
    }

    /**
     * Errors while unregistering, such as a receiver that was never registered, are swallowed; the
     * fields keep their objects, so initBroadcastReceivers would not register them again on this
     * instance.
     */
    private void destroyBroadcastReceivers() {
        if (bleStateReceiver != null) {
            try {
                unregisterReceiver(bleStateReceiver);
            } catch (Exception ignore) {
                // Fail to remove receiver
            }

        }

        if (nfcReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(nfcReceiver);
            } catch (Exception ignore) {
                // Fail to remove receiver
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyBroadcastReceivers();
        // googleApiClient is set by initGoogleApiClient in onCreate, so it is non-null here for a
        // service that was created normally.
        googleApiClient.disconnect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it has to be started and
        // reached through its own methods.
        return null;
    }

    //endregion

    //region Environment configuration

    private void resetSdkValues() {
        // Wipes local vehicle and key data, drops authentication, clears the clock flag,
        // disconnects BLE and rebuilds the Api from the stored environment. It runs on the calling
        // thread, including from dispatchApiFailure, and afterwards every authentication-guarded
        // method throws CoreException until a new session is opened.
        OtaLogger.log(Log.WARN, LOG_TAG, "resetSdkValues() erase all data");
        // All five deletes share one try block, so an exception in an earlier delete skips the
        // later ones and is only logged; LogAction rows are not deleted here.
        try {
            new Delete().from(VehicleSynthesis.class).execute();
            new Delete().from(LastVehicleSynthesis.class).execute();
            new Delete().from(VirtualKey.class).execute();
            new Delete().from(Vehicle.class).execute();
            new Delete().from(Key.class).execute();
        } catch (Exception e) {
            OtaLogger.log(Log.WARN, LOG_TAG, "resetSdkValues() Exception: " + e.getLocalizedMessage());
        }

        //Generate a new AccessDeviceToken after a configuration switch
        getSecurityManager().setAuthenticated(false);
        // Clearing the flag means the next connection configures the vehicle clock again when a
        // time error comes back.
        isTimeSet = false;

        // Disconnects BLE and clears the used key only when a used key is set; see killBluetooth.
        killBluetooth();
        // Reads the device token after setAuthenticated(false), so the log shows whatever the
        // security manager holds at that point.
        OtaLogger.log(Log.DEBUG, "CalleBexService", "New AccessDeviceToken generated: " + getSecurityManager().getAccessDeviceToken());

        // Set the new environment in Api class
        mApi = new Api(this, Url.valueOf(getSharedPreferences(SERVICE_NAME, MODE_PRIVATE).getString(
                PREFERENCE_ENVIRONMENT_KEY, Url.PRODUCTION.toString())));
    }

    /**
     * Builds the Api from the stored environment, PRODUCTION when nothing was stored; onCreate
     * calls it once.
     */
    private void initializeApi() {
        // Set the new environment in Api class
        mApi = new Api(this, Url.valueOf(getSharedPreferences(SERVICE_NAME, MODE_PRIVATE).getString(
                PREFERENCE_ENVIRONMENT_KEY, Url.PRODUCTION.toString())));
    }

    /**
     * Switching follows a set order: a null url is logged and ignored, an unchanged url only logs
     * a warning, and otherwise all local data is wiped before the new value is stored and a new
     * Api built.
     */
    protected void configureEnvironment(Url url) {
        if (url == null) {
            OtaLogger.log(Log.ERROR, LOG_TAG, "configureEnvironment() field missing");
            return;
        }

        SharedPreferences preferences = getSharedPreferences(SERVICE_NAME, MODE_PRIVATE);

        // Compares against the stored value with the same PRODUCTION default, so asking for
        // PRODUCTION on a fresh install counts as already configured and wipes nothing.
        if (Url.valueOf(preferences.getString(PREFERENCE_ENVIRONMENT_KEY, Url.PRODUCTION.toString())) == url) {
            OtaLogger.log(Log.WARN, LOG_TAG, "configureEnvironment() Environment already configured with this value");
            return;
        }
        // resetSdkValues still reads the old stored environment and builds an Api for it; that
        // object is replaced once the new value is stored.
        resetSdkValues();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCE_ENVIRONMENT_KEY, url.toString());
        // apply writes to disk in the background, but later getSharedPreferences reads in this
        // process already see the new value.
        editor.apply();

        mApi = new Api(this, url);
    }

    //endregion

    //region Services methods

    protected void switchToKey(final OtaKey otaKey, final SwitchToKeyCallback callback) {
        // Both checks throw on the caller's thread before any database work starts; an otaId of 0
        // counts as missing, like null.
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        if (otaKey == null || otaKey.getOtaId() == null || otaKey.getOtaId() == 0) {
            throw new NullPointerException("key cannot be null");
        }
        // Selecting the key already in use skips the database and just reports that key back on
        // the main thread.
        if (mUsedKey != null && mUsedKey.getOtaId().equals(otaKey.getOtaId())) {
            OtaLogger.log(Log.WARN, LOG_TAG, "Key is already used");
            if (callback != null) {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // mUsedKey is read when the runnable runs, not when it was posted, so a
                        // key change in between is what the callback sees.
                        callback.onKeySwitched(KeyMapper.toOtaKey(mUsedKey));
                    }
                });
            }
        } else {
            // The lookup and both saves run on databaseExecutor, after any database jobs queued
            // earlier.
            databaseExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    OtaKey originalSelectedKey = new OtaKey();
                    // Only the id is copied into a fresh OtaKey, so findKey is given nothing else
                    // from the caller's object.
                    originalSelectedKey.setOtaId(otaKey.getOtaId());
                    Key key = KeyDao.findKey(originalSelectedKey);
                    OtaLogger.log(Log.DEBUG, LOG_TAG, "Selected " + key);
                    if (key != null) {
                        // the previous key stays stored, no longer marked as the used one
                        Key previousKey = KeyProvider.getUsedKey();
                        if (previousKey != null) {
                            previousKey.setValid(false);
                            KeyDao.saveKey(previousKey);
                        }

                        // update the selected key in database
                        key.setValid(true);
                        // The selected key is saved as valid after the previous one has been saved
                        // as not valid.
                        KeyDao.saveKey(key);
                        // Assigned directly rather than through setUsedKey, so the NFC receiver's
                        // onKeyChanged is not called on this path and an existing mBleManager is
                        // left as it was.
                        mUsedKey = key;
                        if (callback != null) {
                            mainThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onKeySwitched(KeyMapper.toOtaKey(mUsedKey));
                                }
                            });
                        }
                    } else {
                        if (callback != null) {
                            mainThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Reached when no stored key matches the given otaId; without
                                    // a callback the outcome is not reported at all.
                                    callback.onError(new CoreException("no key associated"));
                                }
                            });
                        }
                    }
                }
            });

        }
    }


    protected String getAppId() {

        // Delegates to the security manager, which getSecurityManager creates on first use.
        return getSecurityManager().getAppId();

    }

    //endregion


    //region Inner object declaration


    public static abstract class SdkRefreshCallback {

        public abstract void onRefreshed();
    }

    //endregion


    /**
     * Open CALLEBEX session.
     *
     * @param otaSessionRequest Session request containing parameters
     */
    protected void openSession(OtaSessionRequest otaSessionRequest, AuthenticateCallback authCallback) {
        // Counter step: opCounter becomes (opIndex + 49) modulo 128; with opIndex at its initial
        // 125 that is 174, stored as 46.
        int i = opIndex;
        int i1 = i + 50 - 1;
        opCounter = i1 % 128;
        int i2 = i1 % 2;
        l1: {
            // The 99 and 10 markers only encode request != null; a null request drops through to
            // the error message below.
            if ((otaSessionRequest != null ? 99 : 10) == 99) {
                int i3 = i & 5;
                int i4 = -(-(i | 5));
                int i5 = ((i3 | i4) << 1) - (i4 ^ i3);
                opCounter = i5 % 128;
                // Both parity branches call isValid once and leave the labelled block when it
                // fails, so they behave the same.
                if ((i5 % 2 == 0 ? 0 : 1) != 0) {
                    if (!otaSessionRequest.isValid()) {
                        break l1;
                    }
                } else {
                    boolean valid = otaSessionRequest.isValid();
                    try {
                    } catch (Throwable e) {
                        throw e;
                    }
                    if (!valid) {
                        break l1;
                    }
                }
                // Reads as: when already authenticated, report success at once and return with no
                // network call; only an unauthenticated SDK goes on to openInternalSession.
                if ((getSecurityManager().isAuthenticated() ? 0 : 1) != 1) {
                    int i6 = opCounter;
                    int i7 = ((i6 ^ 0x11 | i6 & 0x11) << 1) - ~-(i6 & ~0x11 | ~i6 & 0x11) - 1;
                    opIndex = i7 % 128;
                    int i8 = i7 % 2;
                    if ((authCallback != null ? 98 : 3) == 98) {
                        int i9 = (i6 & 0x11) + (i6 | 0x11);
                        opIndex = i9 % 128;
                        int i10 = i9 % 2;
                        // Called synchronously on the caller's thread, unlike the network path,
                        // where the Api decides the thread.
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
                            return;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    return;
                }
                // Starts the network request; this method returns before the session is open.
                openInternalSession(otaSessionRequest, authCallback);
                int i6 = opCounter;
                int i7 = (i6 & 0x7a) + (i6 | 0x7a) - 1;
                opIndex = i7 % 128;
                if ((i7 % 2 != 0 ? 33 : 52) != 52) {
                    try {
                        return;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return;
            }
        }
        // Reached for a null request or one whose isValid is false; the exception is thrown on the
        // caller's thread and the callback is not called.
        String message;
        if (otaSessionRequest == null) {
            int i3 = opIndex;
            int i4 = (i3 ^ 0x5b | i3 & 0x5b) << 1;
            int i5 = -(~i3 & 0x5b | i3 & ~0x5b);
            int i6 = (i4 & i5) + (i5 | i4);
            opCounter = i6 % 128;
            int i7 = i6 % 2;
            message = "OtaSessionRequest object cannot be null";
        } else {
            int i3 = opCounter;
            int i4 = ((i3 ^ 0x45 | i3 & 0x45) << 1) - ~-(~i3 & 0x45 | i3 & ~0x45) - 1;
            opIndex = i4 % 128;
            int i5 = i4 % 2;
            message = "OtaSessionRequest has missing mandatory fields";
        }
        throw new IllegalArgumentException(message);
    }

    private void openInternalSession(OtaSessionRequest otaSessionRequest, final AuthenticateCallback authCallback) {
        // The SDK request copies the caller's request and adds the language code of the default
        // Locale, such as en or fr.
        SdkSessionRequest sdkSessionRequest = new SdkSessionRequest(otaSessionRequest);
        sdkSessionRequest.setLocale(Locale.getDefault().getLanguage());
        // The device token is stored before the request is sent, so it stays stored even if the
        // session call fails.
        getSecurityManager().setAccessDeviceToken(otaSessionRequest.getDeviceToken());
        this.mApi.openSession(sdkSessionRequest, new ResultCallback() {
            @Override
            public final void failure(HttpStatus httpStatus, ApiCode apiCode) {
                // Failures go through dispatchApiFailure, which wipes local data for ACCESS_DENIED
                // or ERROR_INVALID_AUTH_API_KEY before posting the error to the main thread.
                CalleBexService2.this.dispatchApiFailure(authCallback, httpStatus, apiCode);
            }

            @Override
            public final void success(Object result) {
                // Success is reported directly on the thread the Api uses for its callback, not
                // posted to the main thread; the result object itself is ignored.
                AuthenticateCallback callback = authCallback;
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

    protected void closeSession() {
        int i = opIndex;
        int i1 = i & 0x79;
        int i2 = i1 + (i ^ 0x79 | i1);
        opCounter = i2 % 128;
        if (i2 % 2 == 0) {}
        // Passing true wipes local data, clears authentication and disconnects BLE through
        // resetSdkValues; the returned token is discarded.
        getAccessDeviceToken(true);
    }

    protected String getAccessDeviceToken() {
        int i = opIndex;
        int i1 = i & 0x27;
        int i2 = i1 + (i ^ 0x27 | i1);
        opCounter = i2 % 128;
        int i3 = i2 % 2;
        // Passing false skips the reset, so this only reads the current token.
        String accessDeviceToken = getAccessDeviceToken(false);
        int i4 = opCounter;
        int i5 = (i4 & 0x79) + (i4 | 0x79);
        opIndex = i5 % 128;
        int i6 = i5 % 2;
        return accessDeviceToken;
    }

    /**
     * When resetSession is true, resetSdkValues() runs first, so the token returned is whatever the security
     * manager holds after the reset.
     */
    protected String getAccessDeviceToken(boolean resetSession) {
        int i = opIndex;
        int i1 = (i ^ 0x13) - ~-(-((i & 0x13) << 1)) - 1;
        opCounter = i1 % 128;
        // The 37 and 40 markers only choose which of two equivalent resetSession tests runs.
        int i2 = i1 % 2 == 0 ? 37 : 40;
        // Zero stands for false in the two tests below.
        int i3 = 0;
        l1: {
            if (i2 != 40) {
                int i4;
                try {
                    i4 = resetSession ? 1 : i3;
                } catch (Throwable e) {
                    throw e;
                }
                if (i4 != 1) {
                    break l1;
                }
            } else if ((resetSession ? 1 : i3) != 1) {
                break l1;
            }
            resetSdkValues();
            int i4 = opIndex;
            int i5 = i4 & 0x59;
            int i6 = i5 + (i4 ^ 0x59 | i5);
            opCounter = i6 % 128;
            int i7 = i6 % 2;
        }
        // The token is read after any reset, so with resetSession true the caller gets the value
        // the manager holds once its authentication was cleared.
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
            return accessDeviceToken;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Runs its database query on the caller's thread and returns newest rows first; a null otaId,
     * an unknown key, a key without vehicle or no rows all yield an empty list rather than an
     * exception.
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
                } catch (Throwable e) {
                    throw e;
                }
                if (!authenticated) {
                    break l1;
                }
            }
            // A null key is rejected with IllegalArgumentException, but only after the
            // authentication check passed.
            if (otaKey == null) {
                throw new IllegalArgumentException("OtaKey input object parameter is not supposed to be null");
            }
            List<VehicleSynthesis> list;
            l2: {
                int i2;
                int i3;
                int i4;
                // A null otaId is logged and answered with an empty list, whereas
                // getLastVehicleData throws for the same input.
                if (otaKey.getOtaId() != null) {
                    Key keyById = KeyProvider.getKeyById(otaKey.getOtaId().longValue());
                    // An id that matches no stored key also produces an empty list.
                    if (keyById == null) {
                        OtaLogger.log(Log.ERROR, "VehicleSynthesisService", "No key found with given parameter, abort command");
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
                            // Selects every synthesis row linked to the key's vehicle, highest _id
                            // first, so the most recently inserted row leads.
                            list = new Select().from(VehicleSynthesis.class)
                                    .where("Vehicle = ?", Long.valueOf(vehicleId)).orderBy("_id DESC").execute();
                            // Both a null result and an empty one fall through to the warning and
                            // an empty list; a non-empty list leaves the labelled block and is
                            // converted as it is.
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
                            OtaLogger.log(Log.WARN, "VehicleSynthesisService", "No vehicle data history found");
                            list = new ArrayList<>();
                            int i6 = opCounter;
                            int i7 = (i6 & 0x74) + (i6 | 0x74);
                            i2 = ~i7;
                            i3 = (i7 & ~0) << 1;
                            i4 = i2 + i3;
                            opIndex = i4 % 128;
                            int i8 = i4 % 2;
                        } else {
                            OtaLogger.log(Log.ERROR, "VehicleSynthesisService", "Vehicle is null in Key object");
                            list = new ArrayList<>();
                            int i6 = opCounter + 21 - 1;
                            i5 = ((i6 | 0xffffffff) << 1) - ~i6;
                            opIndex = i5 % 128;
                            int i7 = i5 % 2;
                        }
                    }
                } else {
                    OtaLogger.log(Log.ERROR, "VehicleSynthesisService", "otaId is null in given object, abort command");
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
            // Every path reaches this conversion with a non-null list.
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
        // Reached only when authentication failed, since every other path returns or throws inside
        // the labelled block.
        throw new CoreException("The SDK is not authenticated.");
    }

    /**
     * Unlike the history query, bad input throws: a null key or null otaId raise
     * IllegalArgumentException, while an unknown key, a key with no vehicle or a vehicle with no
     * last synthesis only log and convert null.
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
        // 20 and 44 only encode keyById == null; the 44 path goes on to read the vehicle.
        if ((keyById == null ? 20 : 44) != 44) {
            int i6 = opIndex;
            int i7 = (i6 & 0x69) - ~-(-(i6 | 0x69)) - 1;
            opCounter = i7 % 128;
            int i8 = i7 % 2;
            OtaLogger.log(Log.ERROR, "LastVehicleSynthesisService", "No key found with given parameter, abort command");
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
                        // The parity picks between two equivalent null checks on the vehicle's
                        // last synthesis.
                        if ((i9 % 2 == 0 ? 0 : 1) != 1) {
                            LastVehicleSynthesis lastSynthesis = keyById.getVehicle().getLastVehicleSynthesis();
                            int i10;
                            try {
                                i10 = lastSynthesis == null ? 67 : 60;
                            } catch (Throwable e) {
                                throw e;
                            }
                            if (i10 == 67) {
                                break l2;
                            }
                        } else if ((keyById.getVehicle().getLastVehicleSynthesis() == null ? 35 : i6) == 35) {
                            break l2;
                        }
                        // Read once more after the null check; only this path leaves a non-null
                        // value for the conversion.
                        lastVehicleSynthesis = keyById.getVehicle().getLastVehicleSynthesis();
                        int i10 = opCounter;
                        int i11 = (i10 ^ 0x77 | i10 & 0x77) << 1;
                        int i12 = -(~i10 & 0x77 | i10 & ~0x77);
                        i7 = ((i11 | i12) << 1) - (i12 ^ i11);
                        opIndex = i7 % 128;
                        break l1;
                    }
                }
                OtaLogger.log(Log.WARN, "LastVehicleSynthesisService", "Last vehicle data not available");
                int i8 = opIndex;
                int i9 = i8 & ~0x45 | ~i8 & 0x45;
                int i10 = (i8 & 0x45) << 1;
                i7 = ((i9 | i10) << 1) - (i10 ^ i9);
                opCounter = i7 % 128;
            }
            int i8 = i7 % 2;
        }
        // Receives null on every logging path above, so what the caller gets then depends on how
        // KeyMapper.convert handles null.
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
     * Asynchronous form of the history query: authentication is checked on the caller's thread, no
     * null check on otaKey is made here, and the rest runs inside LoadVehicleDataHistoryTask on
     * databaseExecutor.
     */
    protected void getVehicleDataHistory(OtaKey otaKey, DataLoader<List<OtaVehicleData>> dataLoader) {
        int i = opIndex;
        int i1 = ((i | 0x1f) << 1) - (i ^ 0x1f);
        opCounter = i1 % 128;
        int i2 = i1 % 2;
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        this.databaseExecutor.execute(new LoadVehicleDataHistoryTask(this, otaKey, dataLoader));
        int i3 = opCounter;
        int i4 = ((i3 | 0x7b) << 1) - (i3 ^ 0x7b);
        opIndex = i4 % 128;
        int i5 = i4 % 2;
    }

    private SecurityManager getSecurityManager() {
        int i = opIndex;
        int i1 = (i ^ 0x5e) + ((i & 0x5e) << 1) + 0 - 1;
        opCounter = i1 % 128;
        int i2 = i1 % 2;
        // Lazily created and then cached; every authentication check in this class reads the
        // manager through this method.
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

    /**
     * True only on API 18 (JELLY_BEAN_MR2) or later with the bluetooth_le system feature; when
     * false, getBleManager throws RuntimeException, which stops the BLE commands that go through
     * it.
     */
    public boolean isDeviceSupportBle() {
        int i = opIndex + 88;
        int i1 = (i & ~0) + (i | 0xffffffff);
        opCounter = i1 % 128;
        int i2 = i1 % 2;
        // 44 and 86 only encode the API-level test.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? 44 : 86) == 44) {
            int i3 = opCounter + 4 - 1;
            opIndex = i3 % 128;
            // Both parity branches run the same feature test and return false without the feature.
            if ((i3 % 2 != 0 ? 1 : 0) != 0) {
                boolean hasSystemFeature = getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
                int i4;
                try {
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

    /**
     * Decides by whether NfcManager has a default adapter, not by the package feature flag that
     * onCreate's banner logs.
     */
    public boolean isDeviceSupportNfc() {
        int i = opCounter;
        int i1 = i & 0x15;
        int i2 = -(-(i ^ 0x15 | i1));
        // Used as the nonzero value in the parity test at the end; both outcomes of that test
        // return false.
        int i3 = 1;
        int i4 = (i1 ^ i2) + ((i2 & i1) << 1);
        opIndex = i4 % 128;
        int i5 = i4 % 2;
        // The 1 and 0 markers only encode whether an adapter is present.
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
                return false;
            } catch (Throwable e) {
                throw e;
            }
        }
        return false;
    }


    /*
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


    /**
     * Deliver the last NFC event and vehicle data to the callback
     */
    protected void getLastNfcData(final LastNfcDataCallback callback) {
        // Reads the last synthesis and event log through fresh NfcReader objects and calls back
        // synchronously on the caller's thread. Only the authentication failure throws; a missing
        // adapter or absent data goes to callback.onNfcError instead.
        int i = opIndex;
        int i1 = i & 0x15;
        int i2 = (i | 0x15) & ~i1;
        int i3 = i1 << 1;
        int i4 = ((i2 | i3) << 1) - (i2 ^ i3);
        opCounter = i4 % 128;
        boolean authenticated = getSecurityManager().isAuthenticated();
        if (i4 % 2 == 0) {
        }
        if (!authenticated) {
            throw new CoreException("The SDK is not authenticated.");
        }
        try {
            // A missing adapter becomes FEATURE_NOT_AVAILABLE through the catch below, not an
            // exception to the caller.
            if (!isDeviceSupportNfc()) {
                throw new NfcException("Device does not support NFC", NfcError.FEATURE_NOT_AVAILABLE);
            }
            Synthesis lastNfcVehicleData = getLastNfcVehicleData();
            // A blank VehicleSynthesis receives only the raw synthesis from the reader, or is
            // replaced by null when the reader returned nothing.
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
                synthesis = null;
            }
            List<EventValue> lastNfcEvents = getLastNfcEvents();
            if (synthesis != null) {
                int i5 = opIndex;
                int i6 = i5 & 0x61;
                int i7 = i6 - ~(i5 ^ 0x61 | i6) - 1;
                opCounter = i7 % 128;
                if (i7 % 2 == 0) {
                }
                // Data is delivered only when both a synthesis and a non-empty event list exist;
                // otherwise NO_OPERATION is raised and reported through the catch.
                if (lastNfcEvents != null && !lastNfcEvents.isEmpty()) {
                    if (callback != null) {
                        int i8 = opIndex;
                        int i9 = (i8 ^ 0x5f | i8 & 0x5f) << 1;
                        int i10 = -(~i8 & 0x5f | i8 & ~0x5f);
                        int i11 = (i9 & i10) + (i10 | i9);
                        opCounter = i11 % 128;
                        OtaEvent otaEvent;
                        // The parity of opIndex + 95 picks the event: an even sum reads index 1,
                        // an odd one index 0. With opIndex 4 the sum is 99, giving index 0; with
                        // opIndex 5 it is 100, giving index 1.
                        if (i11 % 2 == 0) {
                            otaEvent = OtaEventConverter.toOtaEvent(lastNfcEvents.get(1).getEventByte());
                        } else {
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
                    }
                    return;
                }
            }
            throw new NfcException("No NFC operation occurred", NfcError.NO_OPERATION);
        } catch (NfcException e) {
            // Without a callback the NFC error is dropped silently.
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
        // Returns false instead of throwing in all three failure cases: no NFC adapter, a null
        // callback, or an NfcException raised inside.
        int i1 = opIndex;
        int i2 = i1 & 0x1f;
        int i4 = (i1 ^ 0x1f | i2) << 1;
        int i5 = -((i1 | 0x1f) & ~i2);
        int i6 = ((i4 | i5) << 1) - (i5 ^ i4);
        opCounter = i6 % 128;
        try {
            if (!isDeviceSupportNfc()) {
                throw new NfcException("Device does not support NFC", NfcError.FEATURE_NOT_AVAILABLE);
            }
            if (callback == null) {
                int i8 = opIndex;
                int i9 = i8 & 0x25;
                int i10 = -(-(i8 ^ 0x25 | i9));
                int i11 = ((i9 | i10) << 1) - (i10 ^ i9);
                opCounter = i11 % 128;
                OtaLogger.log(Log.ERROR, "CalleBexService", "NfcEventCallback can not be null");
                int i13 = opCounter;
                int i14 = (i13 & ~0x19 | ~i13 & 0x19) + ((i13 & 0x19) << 1);
                opIndex = i14 % 128;
                if (i14 % 2 != 0) {
                }
                return false;
            }
            // Registering an id twice only logs a warning; the put below replaces the earlier
            // callback.
            if (this.mNfcEventCallback.get(id) != null) {
                int i9 = opCounter;
                int i10 = ((i9 | 0x33) << 1) - (~i9 & 0x33 | i9 & ~0x33);
                opIndex = i10 % 128;
                OtaLogger.log(Log.WARN, "CalleBexService", "register NFC Event on an existing one");
                int i12 = opIndex;
                int i13 = i12 & 7;
                int i14 = ((i12 | 7) & ~i13) - ~-(-(i13 << 1)) - 1;
                opCounter = i14 % 128;
            }
            OtaLogger.log(Log.DEBUG, "CalleBexService", "register NFC listener with id " + String.valueOf(id));
            this.mNfcEventCallback.put(id, callback);
            int i9 = opIndex;
            int i10 = i9 & 0x25;
            int i11 = i9 ^ 0x25 | i10;
            int i12 = ((i10 | i11) << 1) - (i11 ^ i10);
            opCounter = i12 % 128;
            return true;
        } catch (NfcException e) {
            OtaLogger.log(Log.ERROR, "CalleBexService", "Cannot register NFC listener because: " + e.getMessage());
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
        // Returns false with an error log when nothing is stored for the id; otherwise the entry
        // is removed and true returned.
        int i1 = opIndex;
        int i2 = (i1 & 0x78) + (i1 | 0x78);
        int i3 = ~i2 + ((i2 & ~0) << 1);
        opCounter = i3 % 128;
        if (this.mNfcEventCallback.get(id) == null) {
            int i5 = opIndex;
            int i6 = i5 ^ 0x29;
            int i7 = ((i5 & 0x29 | i6) << 1) - i6;
            opCounter = i7 % 128;
            OtaLogger.log(Log.ERROR, "CalleBexService", "No NFC listener registered with the id " + String.valueOf(id));
            int i9 = opIndex;
            int i10 = i9 & ~0x63 | ~i9 & 0x63;
            int i11 = -(-((i9 & 0x63) << 1));
            int i12 = (i10 ^ i11) + ((i11 & i10) << 1);
            opCounter = i12 % 128;
            return false;
        }
        OtaLogger.log(Log.DEBUG, "CalleBexService", "Unregister NFC listener with id " + String.valueOf(id));
        Object removed = this.mNfcEventCallback.remove(id);
        if (removed != null) {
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
        // Changes the security manager's access data only while OtaLogger reports debug mode;
        // otherwise it logs and leaves the data as it was.
        int i = opIndex;
        int i1 = i & 1;
        int i3 = -(-(i ^ 1 | i1));
        int i4 = ((i1 | i3) << 1) - (i3 ^ i1);
        opCounter = i4 % 128;
        boolean inDebugMode = OtaLogger.isInDebugMode();
        if (i4 % 2 == 0) {
        }
        if (inDebugMode) {
            OtaLogger.log(Log.WARN, "CalleBexService", "Only available for debugging purposes, do not forget to remove when releasing");
            getSecurityManager().setDebugAccess(accessAddress, accessDevice);
            int i5 = opIndex;
            int i6 = i5 & 0x47;
            int i7 = i6 - ~(i5 ^ 0x47 | i6) - 1;
            opCounter = i7 % 128;
            if (i7 % 2 == 0) {
            }
            return;
        }
        int i5 = opIndex;
        int i6 = i5 & ~0x6f | ~i5 & 0x6f;
        int i7 = -(-((i5 & 0x6f) << 1));
        int i8 = (i6 & i7) + (i7 | i6);
        opCounter = i8 % 128;
        // The priority depends on parity: the sum equals opIndex + 111, so opIndex 1 gives 112 and
        // priority 37, while opIndex 0 gives 111 and priority 6, the value of Log.ERROR.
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
        }
        if (!authenticated) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // Loads every Key row with no filter and calls back on the database thread, not on the
        // main thread; with a null callback the query still runs.
        this.databaseExecutor.execute(new Runnable() {
            public void run() {
                List<Key> result = new Select().from(Key.class).execute();
                if (callback != null) {
                    callback.onDataLoaded(KeyMapper.toOtaKeys(result));
                }
            }
        });
        int i5 = opCounter;
        int i6 = (i5 & 0x57) - ~-(-(i5 | 0x57)) - 1;
        opIndex = i6 % 128;
        if (i6 % 2 != 0) {
        }
    }

    /**
     * Get local SDK keys, the list<OtaKey> do not wait for database callback
     *
     * @throws CoreException
     */
    protected List<OtaKey> getLocalKeys() {
        // Synchronous variant: the same unfiltered query runs on the caller's thread, so a call
        // from the main thread blocks it for the query's duration.
        int i = opIndex;
        int i1 = i & ~0x6b | ~i & 0x6b;
        int i2 = (i & 0x6b) << 1;
        int i3 = (i1 ^ i2) + ((i2 & i1) << 1);
        opCounter = i3 % 128;
        boolean authenticated = getSecurityManager().isAuthenticated();
        if (i3 % 2 == 0) {
        }
        if (!authenticated) {
            throw new CoreException("The SDK is not authenticated.");
        }
        List<OtaKey> localKeys = KeyMapper.toOtaKeys(new Select().from(Key.class).execute());
        int i4 = opCounter;
        int i5 = i4 & 0x1f;
        int i6 = i5 - ~(i4 ^ 0x1f | i5) - 1;
        opIndex = i6 % 128;
        return localKeys;
    }

    /**
     * The sdk is authenticated
     *
     * @return true or false
     */
    protected boolean isAuthenticated() {
        int i = opIndex;
        int i1 = (i ^ 0x60) + ((i & 0x60) << 1);
        int i2 = ~i1 + ((i1 & ~0) << 1);
        opCounter = i2 % 128;
        // Unlike most entry points, this one does not throw for an unauthenticated SDK; it only
        // reports the flag.
        boolean authenticated = getSecurityManager().isAuthenticated();
        if (i2 % 2 == 0) {
        }
        int i3 = opIndex;
        int i4 = ((i3 | 9) << 1) - (i3 ^ 9);
        opCounter = i4 % 128;
        return authenticated;
    }

    /**
     * Read last nfc events
     */
    private List<EventValue> getLastNfcEvents() {
        // A new reader bound to the application context is created for each read;
        // getLastNfcVehicleData does the same for the synthesis.
        NfcReader reader = new NfcReader(getApplicationContext());
        List<EventValue> readEvents = reader.readEvents();
        int i = opIndex;
        int i1 = ((i ^ 5 | i & 5) << 1) - (~i & 5 | i & ~5);
        opCounter = i1 % 128;
        if (i1 % 2 == 0) {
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
        // When nothing is cached, the used key is loaded from the database and cached directly,
        // without setUsedKey, so the NFC receiver is not told.
        if (mUsedKey == null) {
            int i6 = ((i | 0x1a) << 1) - (i ^ 0x1a);
            int i7 = (i6 & ~0) + (i6 | 0xffffffff);
            opCounter = i7 % 128;
            mUsedKey = KeyProvider.getUsedKey();
            if (i7 % 2 == 0) {
            }
        }
        // Still null when no stored key is marked used, and that null is what KeyMapper.toOtaKey
        // receives.
        OtaKey otaKey = KeyMapper.toOtaKey(mUsedKey);
        int i6 = opCounter;
        int i7 = (i6 & 0x11) + (i6 | 0x11);
        opIndex = i7 % 128;
        if (i7 % 2 != 0) {
        }
        return otaKey;
    }


    final void setUsedKey(Key key) {
        int i = opIndex;
        int i1 = i & 0x5b;
        int i2 = -(-(i ^ 0x5b | i1));
        int i3 = ((i1 | i2) << 1) - (i2 ^ i1);
        int i4 = i3 % 128;
        opCounter = i4;
        int i5 = i3 % 2;
        // Sets the cached key and, once the receivers exist, forwards it, null included, to
        // NfcReceiver.onKeyChanged; before initBroadcastReceivers has run only the field changes.
        mUsedKey = key;
        NfcReceiver receiver = this.nfcReceiver;
        if ((receiver != null ? 73 : 79) == 73) {
            int i6 = i4 & 0x1b;
            int i7 = ((i4 ^ 0x1b | i6) << 1) - ((i4 | 0x1b) & ~i6);
            opIndex = i7 % 128;
            int i8 = i7 % 2 == 0 ? 0 : 1;
            receiver.onKeyChanged(key);
            if (i8 == 0) {
            }
            int i9 = opIndex;
            int i10 = (i9 | 0x59) << 1;
            int i11 = -(~i9 & 0x59 | i9 & ~0x59);
            int i12 = (i10 & i11) + (i11 | i10);
            opCounter = i12 % 128;
            int i13 = i12 % 2;
        }
        int i6 = opIndex;
        int i7 = ((i6 | 0xa) << 1) - (i6 ^ 0xa) - 1;
        opCounter = i7 % 128;
        int i8 = i7 % 2;
    }

    protected OtaVehicleData getLastVehicleData() {
        // Uses only the cached mUsedKey, with no database fallback, and reads the newest synthesis
        // row for its vehicle on the caller's thread; null is returned when no key is cached.
        int i = opCounter;
        int i1 = 1;
        int i2 = ((i | 0x4b) << 1) - (i ^ 0x4b);
        opIndex = i2 % 128;
        notAuthenticated: {
            if ((i2 % 2 == 0 ? 69 : 59) != 69) {
                if (!getSecurityManager().isAuthenticated()) {
                    break notAuthenticated;
                }
            } else {
                boolean authenticated = getSecurityManager().isAuthenticated();
                if (!authenticated) {
                    break notAuthenticated;
                }
            }
            Key usedKey = this.mUsedKey;
            int i3 = 0;
            if ((usedKey == null ? 2 : 28) != 28) {
                int i4 = opCounter + 76;
                int i5 = ~i4 + ((i4 & ~0) << 1);
                opIndex = i5 % 128;
                int i6 = i5 % 2;
                OtaLogger.log(Log.ERROR, "CalleBexService", "No used key for now...");
                int i7 = opCounter + 95 - 1 - 1;
                opIndex = i7 % 128;
                if ((i7 % 2 == 0 ? 0 : i1) != 0) {
                    return null;
                }
                return null;
            }
            VehicleSynthesis synthesis = null;
            if ((usedKey.getVehicle() == null ? 1 : 0) != 1) {
                long vehicleId = usedKey.getVehicle().getId();
                // executeSingle returns the first row of the descending order, the newest
                // synthesis, or null when the vehicle has none.
                synthesis = new Select().from(VehicleSynthesis.class).where("Vehicle = ?", vehicleId).orderBy("_id DESC").executeSingle();
                int i4 = opCounter;
                int i5 = (i4 ^ 0x5d) - ~-(-((i4 & 0x5d) << 1)) - 1;
                opIndex = i5 % 128;
                int i6 = i5 % 2;
            }
            else {
                int i4 = opIndex + 118 - 1;
                opCounter = i4 % 128;
                // The parity of opIndex + 117 picks the log priority: opIndex 0 gives 117, odd, so
                // priority 53; opIndex 1 gives 118 and Log.ERROR.
                if ((i4 % 2 != 0 ? 1 : 0) != 0) {
                    OtaLogger.log(53, "VehicleSynthesisService", "Vehicle is null in Key object");
                }
                else {
                    OtaLogger.log(Log.ERROR, "VehicleSynthesisService", "Vehicle is null in Key object");
                }
                int i5 = opIndex + 6;
                int i6 = ((i5 | 0xffffffff) << 1) - ~i5;
                opCounter = i6 % 128;
                int i7 = i6 % 2;
                synthesis = null;
            }
            // Receives null when the key has no vehicle or the vehicle has no rows.
            OtaVehicleData data = KeyMapper.toVehicleData(synthesis);
            int i4 = opCounter;
            int i5 = i4 & 0x11;
            int i6 = ((i4 ^ 0x11 | i5) << 1) - ((i4 | 0x11) & ~i5);
            opIndex = i6 % 128;
            if ((i6 % 2 != 0 ? 1 : i3) != 1) {
                return data;
            }
            return data;
        }
        throw new CoreException("The SDK is not authenticated.");
    }

    protected void createKey(OtaKeyRequest request, CreateKeyCallback createKeyCallback) {
        int i = opIndex;
        int i1 = ((i | 0x68) << 1) - (i ^ 0x68);
        int i2 = (i1 & ~0) + (i1 | 0xffffffff);
        opCounter = i2 % 128;
        int i3 = i2 % 2;
        if (!(getSecurityManager().isAuthenticated())) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // Same guard order as the other key requests: authentication first, then null, then
        // isValid; only a valid request reaches the network, wrapped in CreateKeyApiCallback.
        if ((request != null ? 1 : 0) == 1) {
            int i4 = opCounter;
            int i5 = ((i4 | 0x37) << 1) - (i4 ^ 0x37);
            opIndex = i5 % 128;
            int i6 = i5 % 2;
            if (request.isValid()) {
                mApi.createKey(new SdkKeyRequest(request), new CreateKeyApiCallback(this, createKeyCallback));
                int i7 = opCounter;
                int i8 = ((i7 ^ 0x63 | i7 & 0x63) << 1) - ~-(~i7 & 0x63 | i7 & ~0x63) - 1;
                opIndex = i8 % 128;
                if ((i8 % 2 == 0 ? 93 : 27) != 27) {
                    return;
                }
                return;
            }
        }
        String message;
        if (request == null) {
            int i4 = opCounter;
            int i5 = i4 & 7;
            int i6 = i5 + (i4 ^ 7 | i5);
            opIndex = i6 % 128;
            int i7 = i6 % 2;
            message = "OtaKeyRequest object cannot be null";
        } else {
            int i4 = opCounter + 116 - 0 - 1;
            opIndex = i4 % 128;
            int i5 = i4 % 2;
            message = "OtaKeyRequest has missing mandatory fields";
        }
        // Thrown on the caller's thread; the callback is not told.
        throw new IllegalArgumentException(message);
    }

    final void killBluetooth() {
        // Nothing at all happens when no key is in use: the early returns skip both the BLE
        // teardown and setUsedKey.
        int i = opCounter + 58;
        int i1 = ~i + ((i & ~0) << 1);
        int i2 = i1 % 128;
        opIndex = i2;
        // 16 and 35 only select which of two equivalent mUsedKey null checks runs.
        if ((i1 % 2 == 0 ? 16 : 35) != 35) {
            Key usedKey = this.mUsedKey;
            int i3 = usedKey != null ? 20 : 41;
            if (i3 == 41) {
                int i4 = opCounter + 92 - 0 - 1;
                opIndex = i4 % 128;
                int i5 = i4 % 2;
                return;
            }
        } else if ((this.mUsedKey != null ? 0 : 1) != 0) {
            int i3 = opCounter + 92 - 0 - 1;
            opIndex = i3 % 128;
            int i4 = i3 % 2;
            return;
        }
        if ((mBleManager != null ? 1 : 0) == 1) {
            i2 += 8;
            int i3 = i2 - 1;
            opCounter = i3 % 128;
            int i4 = i3 % 2;
            OtaLogger.log(Log.WARN, "CalleBexService", "killing bluetooth !");
            // The event listener is detached before disconnecting, and foreground mode is left
            // right here rather than through listenBleEvent's DISCONNECTED handling.
            mBleManager.setBleEventListener(null);
            mBleManager.disconnect();

            // Dropping the manager means the next getBleManager call builds a new one for whatever
            // key is in use then.
            mBleManager = null;
            stopKeepServiceAlive();
            int i5 = opCounter;
            int i6 = ((i5 | 0x56) << 1) - (i5 ^ 0x56) - 1;
            opIndex = i6 % 128;
            int i7 = i6 % 2;
        }

        // Clears the used key through setUsedKey, so the NFC receiver is told the key is now null.
        setUsedKey(null);
        int i3 = opIndex;
        int i4 = i3 & ~0x49 | ~i3 & 0x49;
        int i5 = -(-((i3 & 0x49) << 1));
        int i6 = (i4 ^ i5) + ((i5 & i4) << 1);
        opCounter = i6 % 128;
        int i7 = i6 % 2;
        int i8 = opCounter + 92 - 0 - 1;
        opIndex = i8 % 128;
        int i9 = i8 % 2;
    }

    protected void generateVirtualKeys(final OtaKeyRequest request, final GenerateTokensCallback generateTokensCallback) {
        int i = opCounter;
        int i1 = ((i ^ 0x29 | i & 0x29) << 1) - (~i & 0x29 | i & ~0x29);
        opIndex = i1 % 128;
        notAuthenticated: {
            if ((i1 % 2 == 0 ? 0 : 1) != 0) {
                if (!getSecurityManager().isAuthenticated()) {
                    break notAuthenticated;
                }
            } else {
                boolean authenticated = getSecurityManager().isAuthenticated();
                if (!authenticated) {
                    break notAuthenticated;
                }
            }
            // Same validation order as createKey; a valid request goes to mApi.generateTokens with
            // GenerateTokensApiCallback.
            if ((request != null ? 54 : 61) != 61) {
                int i2 = opIndex;
                int i3 = i2 & ~0x27 | ~i2 & 0x27;
                int i4 = -(-((i2 & 0x27) << 1));
                int i5 = (i3 & i4) + (i4 | i3);
                opCounter = i5 % 128;
                int i6 = i5 % 2;
                if (request.isValid()) {
                    mApi.generateTokens(new SdkKeyRequest(request), new GenerateTokensApiCallback(this, generateTokensCallback));
                    int i7 = opCounter;
                    int i8 = (i7 & ~0x77 | ~i7 & 0x77) - ~((i7 & 0x77) << 1) - 1;
                    opIndex = i8 % 128;
                    if ((i8 % 2 == 0 ? 0 : 1) != 1) {
                        return;
                    }
                    return;
                }
            }
            String message;
            if (request == null) {
                int i2 = opIndex + 54;
                int i3 = ((i2 | 0xffffffff) << 1) - ~i2;
                opCounter = i3 % 128;
                int i4 = i3 % 2;
                message = "OtaKeyRequest object cannot be null";
            } else {
                int i2 = opIndex + 71;
                opCounter = i2 % 128;
                int i3 = i2 % 2;
                message = "OtaKeyRequest has missing mandatory fields";
            }
            throw new IllegalArgumentException(message);
        }
        throw new CoreException("The SDK is not authenticated.");
    }

    protected void updateKey(final OtaKeyRequest request, final UpdateKeyCallback updateKeyCallback) {
        int i = opCounter;
        int i1 = i & 5;
        int i2 = -(-(i | 5));
        int i3 = ((i1 | i2) << 1) - (i2 ^ i1);
        opIndex = i3 % 128;
        int i4 = i3 % 2;
        // Zero acts as the false marker in the parity test below, where either branch performs the
        // same isValid check.
        int i5 = 0;
        notAuthenticated: {
            if ((i4 == 0 ? 1 : 0) != 1) {
                if (!getSecurityManager().isAuthenticated()) {
                    break notAuthenticated;
                }
            } else {
                boolean authenticated = getSecurityManager().isAuthenticated();
                if (!authenticated) {
                    break notAuthenticated;
                }
            }
            invalidRequest: {
                if ((request != null ? 91 : 66) != 66) {
                    int i6 = opCounter;
                    int i7 = i6 & 0x47;
                    int i8 = i6 | 0x47;
                    int i9 = ((i7 | i8) << 1) - (i8 ^ i7);
                    opIndex = i9 % 128;
                    if ((i9 % 2 == 0 ? 1 : i5) != 0) {
                        boolean valid = request.isValid();
                        if (!valid) {
                            break invalidRequest;
                        }
                    } else if (!request.isValid()) {
                        break invalidRequest;
                    }
                    // Only this call reaches the network; every other path through this method
                    // throws.
                    mApi.updateKey(new SdkKeyRequest(request), new UpdateKeyApiCallback(this, updateKeyCallback));
                    int i10 = opCounter;
                    int i11 = i10 & ~0x53 | ~i10 & 0x53;
                    int i12 = (i10 & 0x53) << 1;
                    int i13 = (i11 ^ i12) + ((i12 & i11) << 1);
                    opIndex = i13 % 128;
                    int i14 = i13 % 2;
                    return;
                }
            }
            String message;
            if (request == null) {
                int i6 = opCounter;
                int i7 = i6 & 0x5d;
                int i8 = i6 | 0x5d;
                int i9 = ((i7 | i8) << 1) - (i8 ^ i7);
                opIndex = i9 % 128;
                int i10 = i9 % 2;
                message = "OtaKeyRequest object cannot be null";
            } else {
                int i6 = opCounter;
                int i7 = (i6 | 0x27) << 1;
                int i8 = -(~i6 & 0x27 | i6 & ~0x27);
                int i9 = (i7 ^ i8) + ((i8 & i7) << 1);
                opIndex = i9 % 128;
                int i10 = i9 % 2;
                message = "OtaKeyRequest has missing mandatory fields";
            }
            throw new IllegalArgumentException(message);
        }
        throw new CoreException("The SDK is not authenticated.");
    }

    protected void endKey(final OtaKeyRequest request, final EndKeyCallback endKeyCallback) {
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // Validation and queueing happen under locker, the lock getBleManager and
        // deleteKeyGenerator also take, while the actual work runs later in EndKeyTask on
        // databaseExecutor.
        synchronized (locker) {
            if (request == null || !request.isValid()) {
                throw new IllegalArgumentException(request == null ? "OtaKeyRequest object cannot be null"
                        : "OtaKeyRequest has missing mandatory fields");
            }
            databaseExecutor.execute(new EndKeyTask(this, request, endKeyCallback));
        }
    }

    protected void enableKey(final OtaKeyRequest request, final EnableKeyCallback enableKeyCallback) {
        int i = opIndex;
        int i1 = (i & 0x2f) + (i | 0x2f);
        opCounter = i1 % 128;
        int i2 = i1 % 2;
        if (!(getSecurityManager().isAuthenticated())) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // 4 and 73 only encode request != null; the flow then matches createKey and ends in
        // mApi.enableKey.
        if ((request != null ? 4 : 73) != 73) {
            int i3 = opCounter;
            int i4 = (i3 ^ 0x41 | i3 & 0x41) << 1;
            int i5 = -(~i3 & 0x41 | i3 & ~0x41);
            int i6 = (i4 & i5) + (i5 | i4);
            opIndex = i6 % 128;
            int i7 = i6 % 2;
            if (request.isValid()) {
                mApi.enableKey(new SdkKeyRequest(request), new EnableKeyApiCallback(this, enableKeyCallback));
                int i8 = opIndex;
                int i9 = i8 & 0x75;
                int i10 = i8 ^ 0x75 | i9;
                int i11 = (i9 & i10) + (i10 | i9);
                opCounter = i11 % 128;
                int i12 = i11 % 2;
                return;
            }
        }
        String message;
        if (request == null) {
            int i3 = opCounter;
            int i4 = (i3 | 0x77) << 1;
            int i5 = -(~i3 & 0x77 | i3 & ~0x77);
            int i6 = (i4 ^ i5) + ((i5 & i4) << 1);
            opIndex = i6 % 128;
            int i7 = i6 % 2;
            message = "OtaKeyRequest object cannot be null";
        } else {
            int i3 = opCounter;
            int i4 = ((i3 | 0x26) << 1) - (i3 ^ 0x26);
            int i5 = (i4 & ~0) + (i4 | 0xffffffff);
            opIndex = i5 % 128;
            int i6 = i5 % 2;
            message = "OtaKeyRequest has missing mandatory fields";
        }
        throw new IllegalArgumentException(message);
    }

    protected void getKey(final OtaKeyRequest request, final GetKeyCallback getKeyCallback) {
        int i = opIndex;
        int i1 = i & 0x5b;
        int i2 = i | 0x5b;
        int i3 = (i1 ^ i2) + ((i2 & i1) << 1);
        opCounter = i3 % 128;
        int i4 = i3 % 2;
        if (!(getSecurityManager().isAuthenticated())) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // 0 and 1 only encode request != null; a valid request goes to mApi.getKey with
        // GetKeyApiCallback.
        if ((request != null ? 0 : 1) != 1) {
            int i5 = opCounter + 41;
            opIndex = i5 % 128;
            int i6 = i5 % 2;
            if (request.isValid()) {
                mApi.getKey(new SdkKeyRequest(request), new GetKeyApiCallback(this, getKeyCallback));
                int i7 = opIndex;
                int i8 = (i7 ^ 0x4e) + ((i7 & 0x4e) << 1) - 0 - 1;
                opCounter = i8 % 128;
                int i9 = i8 % 2;
                return;
            }
        }
        String message;
        if (request == null) {
            int i5 = opCounter + 41;
            opIndex = i5 % 128;
            int i6 = i5 % 2;
            message = "OtaKeyRequest object cannot be null";
        } else {
            int i5 = opIndex;
            int i6 = i5 & 0x1f;
            int i7 = (i5 | 0x1f) & ~i6;
            int i8 = -(-(i6 << 1));
            int i9 = (i7 ^ i8) + ((i7 & i8) << 1);
            opCounter = i9 % 128;
            int i10 = i9 % 2;
            message = "OtaKeyRequest has missing mandatory fields";
        }
        throw new IllegalArgumentException(message);
    }

    protected void getKeys(final GetKeysCallback getKeysCallback) {
        int i = opIndex;
        int i1 = i & 0x2b;
        int i2 = i1 - ~-(-(i ^ 0x2b | i1)) - 1;
        opCounter = i2 % 128;
        notAuthenticated: {
            if ((i2 % 2 == 0 ? 0 : 1) != 0) {
                boolean authenticated = getSecurityManager().isAuthenticated();
                if (!authenticated) {
                    break notAuthenticated;
                }
            } else if (!getSecurityManager().isAuthenticated()) {
                break notAuthenticated;
            }
            // No request object is needed: once authenticated, the whole key list is fetched with
            // GetKeysApiCallback.
            mApi.getKeys(new GetKeysApiCallback(this, getKeysCallback));
            int i3 = opIndex;
            int i4 = i3 & 0xb;
            int i5 = i4 + (i3 ^ 0xb | i4);
            opCounter = i5 % 128;
            if ((i5 % 2 != 0 ? 75 : 36) != 75) {
                return;
            }
            return;
        }
        throw new CoreException("The SDK is not authenticated.");
    }


    final void dispatchApiFailure(final ApiErrorCallback apiErrorCallback, final HttpStatus httpStatus, final ApiCode apiCode) {
        int i = opIndex;
        int i1 = ((i | 0x16) << 1) - (i ^ 0x16);
        int i2 = (i1 & ~0) + (i1 | 0xffffffff);
        opCounter = i2 % 128;
        int i3 = i2 % 2;
        skipReset: {
            // Two codes trigger a full local reset: ACCESS_DENIED and ERROR_INVALID_AUTH_API_KEY.
            // The reset runs on the calling thread before the error is posted, so by the time the
            // callback runs the SDK is no longer authenticated and local keys are gone.
            if ((apiCode != ApiCode.ACCESS_DENIED ? 1 : 0) == 1) {
                int i4 = opIndex;
                int i5 = i4 & 0x4b;
                int i6 = (i4 | 0x4b) & ~i5;
                int i7 = i5 << 1;
                int i8 = (i6 ^ i7) + ((i6 & i7) << 1);
                opCounter = i8 % 128;
                if ((i8 % 2 != 0 ? 0 : 1) != 1) {
                    ApiCode invalidKeyCode = ApiCode.ERROR_INVALID_AUTH_API_KEY;
                    int i9 = 11;
                    int i10 = apiCode == invalidKeyCode ? 80 : i9;
                    if (i10 != 80) {
                        break skipReset;
                    }
                } else if ((apiCode == ApiCode.ERROR_INVALID_AUTH_API_KEY ? 14 : 63) == 63) {
                    break skipReset;
                }
            }
            resetSdkValues();
            int i4 = opCounter + 59;
            opIndex = i4 % 128;
            int i5 = i4 % 2;
        }
        if (apiErrorCallback != null) {
            // A non-null callback receives the error on the main thread whether or not a reset
            // happened.
            mainThread.post(new Runnable() {
                @Override public void run() {
                    apiErrorCallback.onApiError(httpStatus, apiCode);
                }
            });
            int i4 = opCounter;
            int i5 = i4 & 0x55;
            int i6 = -(-(i4 ^ 0x55 | i5));
            int i7 = ((i5 | i6) << 1) - (i6 ^ i5);
            opIndex = i7 % 128;
            int i8 = i7 % 2;
        }
        int i4 = opCounter;
        int i5 = (i4 ^ 0x39) + ((i4 & 0x39) << 1);
        opIndex = i5 % 128;
        if ((i5 % 2 == 0 ? 28 : 32) != 28) {
            return;
        }
    }



    /**
     * Public one-method action type; implementations put their work in perform.
     */
    public abstract static class ServiceAction {
        public abstract void perform();
    }


    /**
     * Synchronized on the service object and throws CoreException when not authenticated;
     * saveSynthesis calls it with a null callback, so that exception can also come out of saving a
     * synthesis.
     */
    protected synchronized void syncVehicleData(SyncVehicleDataCallback callback) {
        int i = opIndex + 54 - 1;
        opCounter = i % 128;
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // The sync work itself runs later inside SyncVehicleDataTask on databaseExecutor.
        this.databaseExecutor.execute(new SyncVehicleDataTask(this, callback));
        int i2 = opCounter;
        int i3 = (i2 ^ 0x39) - ~-(-((i2 & 0x39) << 1)) - 1;
        opIndex = i3 % 128;
        if (i3 % 2 != 0) {
        }
    }

    protected void getVehicles(OtaVehicleRequest vehicleRequest, GetVehiclesCallback callback) {
        int i = opCounter;
        int xor = i & ~9 | ~i & 9;
        int and = (i & 9) << 1;
        opIndex = ((xor & and) + (and | xor)) % 128;
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        if (vehicleRequest != null) {
            int i2 = opCounter;
            opIndex = (((i2 ^ 0x39 | i2 & 0x39) << 1) - (~i2 & 0x39 | i2 & ~0x39)) % 128;
            if (vehicleRequest.isValid()) {
                // Only page and size are copied from the caller's request into the SDK request.
                SdkVehicleRequest sdkVehicleRequest = new SdkVehicleRequest();
                sdkVehicleRequest.setPage(vehicleRequest.getPage());
                sdkVehicleRequest.setSize(vehicleRequest.getSize());
                this.mApi.getVehicles(sdkVehicleRequest, new GetVehiclesTask(this, callback));
                int i3 = opCounter;
                int i3Xor = i3 & ~0x21 | ~i3 & 0x21;
                int i3And = (i3 & 0x21) << 1;
                opIndex = ((i3Xor & i3And) + (i3And | i3Xor)) % 128;
                return;
            }
        }
        String message;
        if (vehicleRequest == null) {
            int i4 = opIndex;
            opCounter = ((i4 & 0x21) - ~(i4 | 0x21) - 1) % 128;
            message = "OtaVehicleRequest object cannot be null";
        } else {
            int i4 = opIndex + 78;
            opCounter = (((i4 | 0xffffffff) << 1) - ~i4) % 128;
            message = "OtaVehicleRequest has missing mandatory fields";
        }
        throw new IllegalArgumentException(message);
    }

    /**
     * Asks the backend through getSecuredRtcTime for a clock value, using the used key's key-info
     * id and the random value sent by the vehicle. A null rtcTime, no used key, or a key without
     * key info ends the call with no callback at all.
     */
    private void setSecuredRtcTime(RtcTime rtcTime, RtcCallback callback) {
        int i = opIndex;
        int i1 = i & ~0x51 | ~i & 0x51;
        int i2 = (i & 0x51) << 1;
        int i3 = (i1 ^ i2) + ((i2 & i1) << 1);
        int i4 = i3 % 128;
        opCounter = i4;
        if (i3 % 2 != 0) {
        }
        if (rtcTime == null) {
            int i5 = i4 & 0x4b;
            opIndex = (i5 - ~(i4 ^ 0x4b | i5) - 1) % 128;
            return;
        }
        Key key = this.mUsedKey;
        if (key == null) {
            int i5 = i4 ^ 0x21;
            int i6 = -(-((i4 & 0x21) << 1));
            opIndex = (((i5 | i6) << 1) - (i5 ^ i6)) % 128;
        } else if (key.getKeyInfo() == null) {
            int i5 = opIndex;
            int i6 = i5 & ~0x57 | ~i5 & 0x57;
            int i7 = (i5 & 0x57) << 1;
            opCounter = ((i6 ^ i7) + ((i7 & i6) << 1)) % 128;
        } else {
            // The callback passed in is the RtcCallback that configureCsmTime created, handed on
            // to SecuredRtcTimeTask.
            this.mApi.getSecuredRtcTime(this.mUsedKey.getKeyInfo().getId(), rtcTime.getRandom(), new SecuredRtcTimeTask(this, callback));
            int i6 = opCounter;
            int i7 = (i6 & 0x3f) + (i6 | 0x3f);
            opIndex = i7 % 128;
            if (i7 % 2 == 0) {
            }
        }
    }

    protected void scan(BleScanCallback bleScanCallback) {
        // Counter step: the expression reduces to opIndex + 49, stored modulo 128 in opCounter.
        int i = opIndex + 51 - 1;
        opCounter = (((i | 0xffffffff) << 1) - ~i) % 128;
        int mode;
        // Below Lollipop the mode is 0. Otherwise the parity of opIndex + 81 decides: opIndex 10
        // gives 91, odd, so mode 3; opIndex 11 gives 92, even, so mode 2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mode = 0;
        } else {
            int i2 = opIndex;
            int i3 = i2 ^ 0x51;
            int i4 = (i2 & 0x51 | i3) << 1;
            int i5 = -i3;
            int i6 = ((i4 | i5) << 1) - (i4 ^ i5);
            opCounter = i6 % 128;
            mode = i6 % 2 == 0 ? 2 : 3;
        }
        scan(mode, bleScanCallback);
        int i7 = opIndex;
        int i8 = i7 & ~3 | ~i7 & 3;
        int i9 = (i7 & 3) << 1;
        int i10 = (i8 & i9) + (i9 | i8);
        opCounter = i10 % 128;
        if (i10 % 2 != 0) {
        }
    }

    protected void scan(int mode, final BleScanCallback bleScanCallback) {
        int i1 = opCounter;
        int i2 = (i1 ^ 1 | i1 & 1) << 1;
        int i3 = -(~i1 & 1 | i1 & ~1);
        opIndex = ((i2 ^ i3) + ((i3 & i2) << 1)) % 128;
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        } else if (getBleManager() != null) {
            // Each call adds another scan listener, which forwards device-found and error events
            // to the caller's callback when that callback is not null.
            getBleManager().addScanListener(new BleScanListener() {
                @Override
                public final void onDeviceFound() {
                    BleScanCallback callback = bleScanCallback;
                    if (callback != null) {
                        callback.onDeviceFound();
                    }
                }

                @Override
                public final void onBleError(BleError bleError) {
                    BleScanCallback callback = bleScanCallback;
                    if (callback != null) {
                        callback.onBleError(bleError);
                    }
                }
            });
            int i4 = opIndex;
            int i5 = ((i4 | 0x6a) << 1) - (i4 ^ 0x6a);
            opCounter = (~i5 + ((i5 & ~0) << 1)) % 128;
            return;
        }
        int i6 = opCounter;
        int i7 = ((i6 ^ 0x5e) + ((i6 & 0x5e) << 1) - 0 - 1) % 128;
        opIndex = i7;
        if (bleScanCallback != null) {
            opCounter = ((i7 ^ 0x45) + ((i7 & 0x45) << 1)) % 128;
            bleScanCallback.onBleError(BleError.TOKENS_EMPTY);
            int i8 = opCounter;
            int i9 = i8 & 0x5f;
            int i10 = i8 ^ 0x5f | i9;
            opIndex = ((i9 & i10) + (i10 | i9)) % 128;
        }
        int i11 = opCounter;
        int i12 = i11 & 7;
        int i13 = i12 + (i11 ^ 7 | i12);
        opIndex = i13 % 128;
        if (i13 % 2 == 0) {
        }
    }

    protected void stopScanning() {
        int i = opCounter;
        opIndex = ((i & ~0x19 | ~i & 0x19) - ~((i & 0x19) << 1) - 1) % 128;
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // With no BLE manager the call does nothing and reports no error.
        if (getBleManager() == null) {
            int i2 = opIndex;
            opCounter = ((i2 ^ 0x18) + ((i2 & 0x18) << 1) + 0 - 1) % 128;
        } else {
            getBleManager().stopScan();
            int i3 = opCounter;
            opIndex = ((i3 & 0x15) - ~-(-(i3 | 0x15)) - 1) % 128;
        }
    }

    /**
     * showNotification controls whether a connected notification is shown. With no BLE manager, the callback, if
     * any, gets TOKENS_EMPTY and no connection is attempted.
     */
    protected void connect(boolean showNotification, BleConnectionCallback bleConnectionCallback) {
        int i = opCounter;
        int i1 = i & 0x55;
        opIndex = (i1 + (i ^ 0x55 | i1)) % 128;
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        if (getBleManager() == null) {
            int i2 = opCounter;
            int i3 = i2 & 0x47;
            int i4 = i3 + (i2 ^ 0x47 | i3);
            opIndex = i4 % 128;
            if (i4 % 2 == 0) {
            }
            if (bleConnectionCallback != null) {
                i2 += 44;
                opIndex = (~i2 + ((i2 & ~0) << 1)) % 128;
                bleConnectionCallback.onBleError(BleError.TOKENS_EMPTY);
                opCounter = (opIndex + 52 - 1) % 128;
            }
            int i6 = opCounter;
            int i7 = i6 ^ 0x57;
            int i8 = -(-((i6 & 0x57) << 1));
            opIndex = ((i7 & i8) + (i8 | i7)) % 128;
            return;
        }
        // Listener created for each connect call, holding the service, the notification flag and
        // the caller's callback. Success is reported to the caller only once the vehicle sends its
        // versions, not when the link comes up.
        final class ConnectionHandler implements ConnectionEventListener, BleConnectionEvents {
            private CalleBexService2 owner;
            private boolean showNotification;
            private BleConnectionCallback connectionCallback;

            ConnectionHandler(CalleBexService2 calleBexService, boolean showNotification, BleConnectionCallback bleConnectionCallback) {
                this.owner = calleBexService;
                this.showNotification = showNotification;
                this.connectionCallback = bleConnectionCallback;
            }

            @Override
            public final void onBleFailure(BleError bleError) {
                if (this.connectionCallback != null) {
                    this.connectionCallback.onBleError(bleError);
                }
            }

            @Override
            public final void onConnectedWithRssi(int rssi) {
                // Versions from an earlier connection are cleared first, so csmVersion stays null
                // until onVersionsReceived and the three-argument unlockDoors sends the plain
                // unlock action meanwhile.
                this.owner.csmVersion = null;
                this.owner.bleVersion = null;
                this.owner.log("connect", "showNotification::".concat(String.valueOf(this.showNotification)), LogSource.EXTERNAL, "onConnected", "RSSI:".concat(String.valueOf(rssi)), true);
                if (this.showNotification) {
                    // Foreground mode with a notification is entered only when requested; the
                    // DISCONNECTED state handler, among others, leaves it again.
                    this.owner.startKeepServiceAlive();
                }
                // This same handler is registered a second time, for connection events, only after
                // the link is up.
                this.owner.getBleManager().addConnectionEventsListener(this);
            }

            @Override
            public final void onVersionsReceived(Float csmVersion, Float bleVersion) {
                // Both versions are stored before onConnected, so the caller can rely on
                // csmVersion as soon as it hears about the connection.
                this.owner.csmVersion = csmVersion;
                this.owner.bleVersion = bleVersion;
                if (this.connectionCallback != null) {
                    this.connectionCallback.onConnected();
                }
            }

            @Override
            public final void onConnectionError(int rssi, BleError bleError) {
                // Failed connections are logged as unsuccessful with the error and signal
                // strength, then forwarded.
                this.owner.log("connect", "showNotification::".concat(String.valueOf(this.showNotification)), LogSource.EXTERNAL, "onConnectionError::".concat(String.valueOf(bleError)), "RSSI:".concat(String.valueOf(rssi)), false);
                if (this.connectionCallback != null) {
                    this.connectionCallback.onBleError(bleError);
                }
            }
        }
        ConnectionHandler connectionHandler = new ConnectionHandler(this, showNotification, bleConnectionCallback);
        // Hands the listener to the BLE manager and returns; results arrive later through
        // ConnectionHandler.
        getBleManager().addConnectionListener(connectionHandler);
        int i6 = opCounter;
        int i7 = i6 & 0x31;
        int i8 = (i6 ^ 0x31 | i7) << 1;
        int i9 = -((i6 | 0x31) & ~i7);
        int i10 = (i8 ^ i9) + ((i9 & i8) << 1);
        opIndex = i10 % 128;
        if (i10 % 2 == 0) {
        }
    }

    protected void connect(BleConnectionCallback bleConnectionCallback) {
        int i = opIndex;
        opCounter = ((i & 0x49) + (i | 0x49)) % 128;
        // Shorthand that always asks for the foreground notification.
        connect(true, bleConnectionCallback);
        int i2 = opIndex + 37;
        opCounter = i2 % 128;
        if (i2 % 2 != 0) {
        }
    }

    protected boolean registerBleEvents(int id, BleListener bleListener) {
        int i = opIndex;
        int i1 = (i ^ 0x6b) - ~-(-((i & 0x6b) << 1)) - 1;
        opCounter = i1 % 128;
        int parity = i1 % 2;
        try {
            // Devices without the bluetooth_le feature are refused by a BleException that the
            // catch below turns into false.
            boolean hasSystemFeature = getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
            if (parity != 0) {
            }
            if (!hasSystemFeature) {
                throw new BleException(BleError.BLE_NOT_AVAILABLE, "Bluetooth Low energy is not available");
            }
            if (bleListener != null) {
                if (this.mBleEventCallback.get(Integer.valueOf(id)) != null) {
                    int i2 = opCounter;
                    int i3 = i2 & ~9 | ~i2 & 9;
                    int i4 = (i2 & 9) << 1;
                    int i5 = ((i3 | i4) << 1) - (i4 ^ i3);
                    opIndex = i5 % 128;
                    // The log level depends on parity: the sum equals opCounter + 9, so opCounter
                    // 0 gives 9, odd, and WARN, while opCounter 1 gives 10 and DEBUG.
                    if (i5 % 2 != 0) {
                        OtaLogger.log(Log.WARN, "CalleBexService", "register BLE Event on an existing one");
                    } else {
                        OtaLogger.log(Log.DEBUG, "CalleBexService", "register BLE Event on an existing one");
                    }
                    int i6 = opCounter;
                    opIndex = ((i6 & ~0x47 | ~i6 & 0x47) - ~-(-((i6 & 0x47) << 1)) - 1) % 128;
                }
                OtaLogger.log(Log.DEBUG, "CalleBexService", "register BLE listener with id ".concat(String.valueOf(id)));
                // put replaces any listener already stored under the same id.
                this.mBleEventCallback.put(Integer.valueOf(id), bleListener);
                int i7 = opIndex;
                int i8 = i7 & 0x75;
                int i9 = (i7 ^ 0x75 | i8) << 1;
                int i10 = -((i7 | 0x75) & ~i8);
                int i11 = ((i9 | i10) << 1) - (i10 ^ i9);
                opCounter = i11 % 128;
                if (i11 % 2 != 0) {
                }
                return true;
            }
            int i12 = opCounter;
            opIndex = ((i12 ^ 0x31) + ((i12 & 0x31) << 1)) % 128;
            OtaLogger.log(Log.ERROR, "CalleBexService", "BleListener can not be null");
            int i13 = opCounter;
            int i14 = i13 & ~0x23 | ~i13 & 0x23;
            int i15 = (i13 & 0x23) << 1;
            int i16 = ((i14 | i15) << 1) - (i15 ^ i14);
            opIndex = i16 % 128;
            if (i16 % 2 == 0) {
            }
            return false;
        } catch (BleException e) {
            OtaLogger.log(Log.ERROR, "CalleBexService", "Cannot register BLE listener because: ".concat(String.valueOf(e.getMessage())));
            return false;
        }
    }


    //region BLE events listeners management
    protected boolean unregisterBleEvent(int id) {
        // Mirrors unregisterNfcEvent for BLE listeners: an id with nothing stored logs an error
        // and returns false.
        if (mBleEventCallback.get(Integer.valueOf(id)) != null) {
            OtaLogger.log(Log.DEBUG, "CalleBexService", "unregister BLE listener with id ".concat(String.valueOf(id)));
            return mBleEventCallback.remove(Integer.valueOf(id)) != null;
        }
        OtaLogger.log(Log.ERROR, "CalleBexService", "no BLE listener registered with the id ".concat(String.valueOf(id)));
        return false;
    }

    protected void disconnect(final BleDisconnectionCallback callback) {
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (getBleManager() != null) {
            // The clock flag is cleared before disconnecting, so the vehicle time is configured
            // again on the next connection.
            isTimeSet = false;
            final CalleBexService2 calleBexService = this;
            // Success and failure are reported on whatever thread the BLE manager uses, not posted
            // to the main thread.
            getBleManager().disconnect(new BleOperationCallback() {
                @Override
                public void onSuccess() {
                    calleBexService.log("disconnect", null, LogSource.EXTERNAL, "onDisconnected", null, true);
                    // After a successful disconnect the manager is dropped, so the next command
                    // builds a new one from whatever virtual key KeyService then returns.
                    calleBexService.deleteKeyGenerator();
                    if (callback != null) {
                        callback.onDisconnected();
                    }
                }

                @Override
                public void onFailure(BleError error) {
                    calleBexService.log("disconnect", null, LogSource.EXTERNAL,
                            "onSdkBleError::".concat(String.valueOf(error)), null, false);
                    if (callback != null)
                        callback.onBleError(error);
                }

            });
            return;
        }

        // No manager means no usable virtual key, which is reported as TOKENS_EMPTY.
        if (callback != null) {
            callback.onBleError(BleError.TOKENS_EMPTY);
        }
    }

    /**
     * Drops the BLE manager built from the used virtual key's data, so the next BLE command builds
     * a new one from the key's next virtual key.
     */
    final void deleteKeyGenerator() {
        // Clearing under locker keeps this from interleaving with getBleManager building a
        // manager; unlike killBluetooth, the event listener is not detached and the used key is
        // kept.
        synchronized (locker) {
            mBleManager = null;
        }
    }

    private LastVehicleSynthesis saveSynthesis(VehicleSynthesis synthesis) {
        // Merges one new synthesis into the vehicle's stored last-known state. It returns null
        // without saving anything for a null synthesis, no VIN, or no used key, and returns null
        // after saving the raw row when the key has no vehicle.
        if (synthesis == null) {
            return null;
        }
        if (synthesis.getVin() == null) {
            return null;
        }
        if (mUsedKey == null) {
            // Loads the used key from the database when none is cached and stores it through
            // setUsedKey, which also informs the NFC receiver.
            Key key = KeyProvider.getUsedKey();
            if (key == null) {
                OtaLogger.log(Log.ERROR, "CalleBexService", "No used key found ??!!");
                return null;
            }
            setUsedKey(key);
        }
        // The raw synthesis row is stored before the merge below, even when the merge later stops
        // because the key has no vehicle.
        synthesis.save();
        // Queues a backend sync with no callback; this throws CoreException when the SDK is not
        // authenticated, and the merge below is then skipped.
        syncVehicleData(null);

        Key usedKey = this.mUsedKey;
        if (usedKey.getVehicle() == null) {
            OtaLogger.log(Log.ERROR, "LastVehicleSynthesisService", "No vehicle found in key object, abort command");
            return null;
        }
        LastVehicleSynthesis vehicleSynthesis = usedKey.getVehicle().getLastVehicleSynthesis();
        // The first synthesis for a vehicle starts a new last-known record.
        if (vehicleSynthesis == null) {
            vehicleSynthesis = new LastVehicleSynthesis();
        }
        // if mileage is provided in the first synthesis && actual mileage value > last vehicle synthesis
        // (avoid to overwrite value if there is no mileage for eg)
        if (synthesis.getStatus().getMileageCurrent() != -1.0F
                && synthesis.getStatus().getMileageCurrent() > vehicleSynthesis.getMileage().floatValue()) {
            // Mileage only moves forward and -1 means no reading: with 12000.0 stored, a new
            // 11990.5 or -1 leaves 12000.0, while 12010.0 replaces it together with the capture
            // date and unit.
            vehicleSynthesis.setMileage(Float.valueOf(synthesis.getStatus().getMileageCurrent()));
            vehicleSynthesis.setLastMileageCaptureDate(synthesis.getStatus().getDate().toDate());
            vehicleSynthesis.setOdometerUnit(synthesis.getStatus().getOdometerUnit());
        }
        // if energy data is provided in the first synthesis && actual energy value !=last vehicle synthesis
        // (avoid to overwrite value if there is no energy for EV for eg)
        if (synthesis.getStatus().getEnergyCurrent() != vehicleSynthesis.getEnergyLevel().floatValue()
                && synthesis.getStatus().getEnergyCurrent() != -1.0F) {
            // Energy is replaced whenever it differs and is not -1: stored 45.0 with a new 40.0
            // becomes 40.0 along with type, unit and date, while a new -1 keeps 45.0.
            vehicleSynthesis.setEnergyLevel(Float.valueOf(synthesis.getStatus().getEnergyCurrent()));
            vehicleSynthesis.setEnergyType(synthesis.getStatus().getEnergyType());
            vehicleSynthesis.setFuelUnit(synthesis.getStatus().getFuelUnit());
            vehicleSynthesis.setLastEnergyCaptureDate(synthesis.getStatus().getDate().toDate());
        }

        // if DTC data is provided in the first synthesis
        if (synthesis.getActiveDtcs() != null) {
            // Fault codes are replaced only when the synthesis carries a list, so a synthesis
            // without one keeps the previous codes.
            vehicleSynthesis.setDtcs(synthesis.getActiveDtcs());
        }

        // Engine state is overwritten on every merge, with no check for a missing value.
        vehicleSynthesis.setEngineRunning(synthesis.getStatus().isEngineRunning());

        // if Fuel data is provided in the first synthesis
        if (synthesis.getFuelInfo() != null) {
            // Fuel fields are copied as a group, and only when fuel info is present.
            vehicleSynthesis.setFuelLevel(synthesis.getFuelLevel());
            vehicleSynthesis.setFuelRange(synthesis.getFuelRange());
            vehicleSynthesis.setFuelType(synthesis.getFuelType());
            vehicleSynthesis.setFuelInfo(synthesis.getFuelInfo());
        }

        // if battery data is provided in the first synthesis
        if (synthesis.getBatteryLevel() != 0.0F && synthesis.getBatteryCharge() != 0.0F) {
            // Battery charge, level and type are copied only when both level and charge are
            // non-zero; a zero in either keeps the stored values.
            vehicleSynthesis.setBatteryCharge(Float.valueOf(synthesis.getBatteryCharge()));
            vehicleSynthesis.setBatteryLevel(Float.valueOf(synthesis.getBatteryLevel()));
            vehicleSynthesis.setBatteryType(synthesis.getBatteryType());
        }
        // These five fields are overwritten on every merge, whatever the synthesis contains.
        vehicleSynthesis.setLastCaptureDate(synthesis.getStatus().getDate().toDate());
        vehicleSynthesis.setBatteryVoltage(Float.valueOf(synthesis.getStatus().getBatteryVoltage()));
        vehicleSynthesis.setErrorCode(synthesis.getStatus().getActiveDtcErrorCode());
        vehicleSynthesis.setConnectedToCharger(synthesis.getStatus().isConnectedToCharger());
        vehicleSynthesis.setMalfunctionIndicatorLamp(synthesis.getStatus().isMalfunctionIndicatorLamp());
        // The record is saved before the vehicle points to it, so the vehicle refers to a stored
        // row; the vehicle is saved last.
        vehicleSynthesis.save();
        usedKey.getVehicle().setLastVehicleSynthesis(vehicleSynthesis);
        usedKey.getVehicle().save();
        return vehicleSynthesis;
    }

    protected void unlockDoors(boolean equipmentAuth, BleUnlockDoorsCallback callback) {
        if (!getSecurityManager().isAuthenticated())
            throw new CoreException("The SDK is not authenticated.");

        BleManager bleManager = getBleManager();
        if (bleManager != null) {
            // Asks KeyService for an active virtual key (true) of the used key; without one the
            // callback gets TOKENS_EMPTY.
            VirtualKey virtualKey = KeyService.getVirtualKey(mUsedKey, true);
            if (virtualKey == null) {
                if (callback != null) {
                    callback.onBleError(BleError.TOKENS_EMPTY);
                }
                return;
            }

            // Always sends the plain UNLOCK_DOORS action, and the listener is built with its force
            // flag set to true.
            getBleManager().performAction(equipmentAuth, getSecurityManager().getAccessToken(), VehicleAction.UNLOCK_DOORS, mUsedKey, virtualKey, new UnlockDoorsListener(this, callback, true, equipmentAuth));
        } else {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
        }
    }
    // endregion

    /*
     * Bluetooth vehicle-action entry points. Each one checks SDK authentication, then the BLE manager,
     * then the virtual key, and only then sends the action with a listener.
     */
    // Counters shared by the methods of this class.
    static int counterPrimary;
    static int counterSecondary;

    protected void unlockDoors(boolean equipmentAuth, boolean force, BleUnlockDoorsCallback callback) {
        // activeOnly keeps KeyService to active virtual keys, as the other action methods do with
        // a literal true.
        boolean activeOnly = true;
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (getBleManager() == null) {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
            return;
        }

        // CSM 12 and later can unlock without starting authorization unless forced
        VehicleAction action;
        // A null csmVersion, before the vehicle sent its versions, gives UNLOCK_DOORS, as does any
        // version when force is set. Example: 12.0 with force false gives the no-auth-start
        // action, while 11.5 gives UNLOCK_DOORS.
        if ((csmVersion != null) && (csmVersion >= 12f) && (!force)) {
            action = VehicleAction.UNLOCK_DOORS_NO_AUTH_START;
        } else {
            action = VehicleAction.UNLOCK_DOORS;
        }

        VirtualKey virtualKey = KeyService.getVirtualKey(mUsedKey, activeOnly);

        if (virtualKey != null) {
            // The listener receives the caller's force flag along with equipmentAuth.
            getBleManager().performAction(equipmentAuth, getSecurityManager().getAccessToken(), action, mUsedKey, virtualKey,
                    new UnlockDoorsListener(CalleBexService2.this, callback, force, equipmentAuth)
            );
        } else {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
        }
    }

    protected void lockDoors(boolean equipmentAuth, BleLockDoorsCallback callback) {
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (getBleManager() == null) {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
            return;
        }

        // Same guard sequence as unlocking: authentication, manager, active virtual key, then
        // LOCK_DOORS with LockDoorsListener; each missing step before the action reports
        // TOKENS_EMPTY.
        VirtualKey virtualKey = KeyService.getVirtualKey(mUsedKey, true);

        if (virtualKey != null) {
            getBleManager().performAction(equipmentAuth, getSecurityManager().getAccessToken(), VehicleAction.LOCK_DOORS, mUsedKey, virtualKey,
                    new LockDoorsListener(CalleBexService2.this, callback, equipmentAuth)
            );
        } else {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
        }
    }

    protected void unnamedActionOne(boolean equipmentAuth, BleUnnamedActionOneCallback callback) {
        boolean activeOnly = true;
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (getBleManager() == null) {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
            return;
        }

        VirtualKey virtualKey = KeyService.getVirtualKey(mUsedKey, activeOnly);

        if (virtualKey != null) {
            // Passes the caller's equipmentAuth flag and a listener type of its own; the rest
            // matches lockDoors.
            getBleManager().performAction(equipmentAuth, getSecurityManager().getAccessToken(), VehicleAction.UNNAMED_ACTION_ONE, mUsedKey, virtualKey,
                    new UnnamedActionOneListener(CalleBexService2.this, callback, equipmentAuth)
            );
        } else {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
        }
    }

    protected void unnamedActionTwo(boolean equipmentAuth, BleUnnamedActionTwoCallback callback) {
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (getBleManager() == null) {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
            return;
        }

        VirtualKey virtualKey = KeyService.getVirtualKey(mUsedKey, true);

        if (virtualKey != null) {
            // Same pattern as the previous action, sending UNNAMED_ACTION_TWO.
            getBleManager().performAction(equipmentAuth, getSecurityManager().getAccessToken(), VehicleAction.UNNAMED_ACTION_TWO, mUsedKey, virtualKey,
                    new UnnamedActionTwoListener(CalleBexService2.this, callback, equipmentAuth)
            );
        } else {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
        }
    }

    protected void unnamedActionThree(boolean equipmentAuth, BleUnnamedActionThreeCallback callback) {
        boolean activeOnly = true;
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (getBleManager() == null) {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
            return;
        }

        VirtualKey virtualKey = KeyService.getVirtualKey(mUsedKey, activeOnly);

        if (virtualKey != null) {
            getBleManager().performAction(equipmentAuth, getSecurityManager().getAccessToken(), VehicleAction.UNNAMED_ACTION_THREE, mUsedKey, virtualKey,
                    new UnnamedActionThreeListener(CalleBexService2.this, callback, equipmentAuth)
            );
        } else {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
        }
    }


    protected void unnamedActionFour(final boolean pLongPress, final BleUnnamedActionFourCallback pCallback) {
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (getBleManager() == null) {
            if (pCallback != null) {
                pCallback.onBleError(BleError.TOKENS_EMPTY);
            }
            return;
        }
        // Unlike the listener-based actions, this path and the next four wrap the result in a
        // Callback whose only method is execute, so only success reaches pCallback from the action
        // itself; missing prerequisites still report TOKENS_EMPTY.
        VirtualKey virtualKey = KeyService.getVirtualKey(mUsedKey, true);

        if (virtualKey == null) {
            if (pCallback != null) {
                pCallback.onBleError(BleError.TOKENS_EMPTY);
            }
        } else {
            // Success is reported only from execute. The same pLongPress is handed back so the
            // caller can tell a short press from a long one.
            getBleManager().performAction(pLongPress, getSecurityManager().getAccessToken(), VehicleAction.UNNAMED_ACTION_FOUR, mUsedKey, virtualKey, new Callback() {
                public void execute() {
                    if (pCallback != null) {
                        pCallback.onBleUnnamedActionFourSuccess(pLongPress);
                    }
                }
            });
        }
    }

    protected void unnamedActionFive(final boolean pLongPress, final BleUnnamedActionFiveCallback pCallback) {
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        // No manager is reported and the method ends through the else structure instead of an
        // early return; the outcome matches the other actions.
        if (getBleManager() == null) {
            if (pCallback != null) {
                pCallback.onBleError(BleError.TOKENS_EMPTY);
            }
        } else {
            VirtualKey virtualKey = KeyService.getVirtualKey(mUsedKey, true);

            if (virtualKey == null) {
                if (pCallback != null) {
                    pCallback.onBleError(BleError.TOKENS_EMPTY);
                }
            } else {
                getBleManager().performAction(pLongPress, getSecurityManager().getAccessToken(), VehicleAction.UNNAMED_ACTION_FIVE, mUsedKey, virtualKey, new Callback() {
                    public void execute() {
                        if (pCallback != null) {
                            pCallback.onBleUnnamedActionFiveSuccess(pLongPress);
                        }
                    }
                });
            }
        }
    }

    protected void unnamedActionSix(final boolean pLongPress, final BleUnnamedActionSixCallback pCallback) {
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (getBleManager() == null) {
            if (pCallback != null) {
                pCallback.onBleError(BleError.TOKENS_EMPTY);
            }
        } else {
            VirtualKey virtualKey = KeyService.getVirtualKey(mUsedKey, true);

            if (virtualKey == null) {
                if (pCallback != null) {
                    pCallback.onBleError(BleError.TOKENS_EMPTY);
                }
                return;
            }
            // Sends UNNAMED_ACTION_SIX with the long-press flag as the first argument, as actions
            // four and five do.
            getBleManager().performAction(pLongPress, getSecurityManager().getAccessToken(), VehicleAction.UNNAMED_ACTION_SIX, mUsedKey, virtualKey, new Callback() {
                @Override
                public void execute() {
                    if (pCallback != null) {
                        pCallback.onBleUnnamedActionSixSuccess(pLongPress);
                    }
                }
            });
        }
    }

    protected void enableEngine(final boolean pLongPress, final BleEnableEngineCallback pCallback) {
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        if (getBleManager() == null) {
            if (pCallback != null) {
                pCallback.onBleError(BleError.TOKENS_EMPTY);
            }
            return;
        }
        VirtualKey virtualKey = KeyService.getVirtualKey(mUsedKey, true);

        if (virtualKey == null) {
            if (pCallback != null) {
                pCallback.onBleError(BleError.TOKENS_EMPTY);
            }
            return;
        }

        // Enable and disable share the same guard chain; success is reported with the long-press
        // flag passed through unchanged.
        getBleManager().performAction(pLongPress, getSecurityManager().getAccessToken(), VehicleAction.ENABLE_ENGINE, mUsedKey, virtualKey, new Callback() {
            @Override
            public void execute() {
                if (pCallback != null) {
                    pCallback.onBleEnableEngineSuccess(pLongPress);
                }
            }
        });
    }

    protected void disableEngine(final boolean pLongPress, final BleDisableEngineCallback pCallback) {
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        if (getBleManager() == null) {
            if (pCallback != null) {
                pCallback.onBleError(BleError.TOKENS_EMPTY);
            }
            return;
        }
        VirtualKey virtualKey = KeyService.getVirtualKey(mUsedKey, true);

        if (virtualKey == null) {
            if (pCallback != null) {
                pCallback.onBleError(BleError.TOKENS_EMPTY);
            }
            return;
        }
        getBleManager().performAction(pLongPress, getSecurityManager().getAccessToken(), VehicleAction.DISABLE_ENGINE, mUsedKey, virtualKey, new Callback() {
            @Override
            public void execute() {
                if (pCallback != null) {
                    pCallback.onBleDisableEngineSuccess(pLongPress);
                }
            }
        });
    }



  // Shared flow state counters
  static int sFlowState;
  static int sFlowStep;

  // Start logs specific section
  static final String TAG = "CalleBexService";
  // End logs specific section


  private void listenBleEvent() {
    // Installed once per BleManager, right after getBleManager builds it. Events for engine start,
    // engine stop, lock and unlock wait for a synthesis read before listeners hear about them; any
    // other operation is logged and dispatched at once.
    mBleManager.setBleEventListener(new BleEventListener() {
      @Override
      public void onEvent(EventValue eventValue) {
        // Operation and state are both decoded from the same event byte.
        OtaOperation eventOperation = OtaEventConverter.toOtaOperation(eventValue.getEventByte());
        OtaState state = OtaEventConverter.toOtaState(eventValue.getEventByte());
        OtaLogger.log(Log.DEBUG, TAG, "General action event [" + eventOperation + ", "
            + state + "], registered callback: " + mBleEventCallback.size());

        // Rebuilt on each event; holds four operations.
        List<OtaOperation> doorsOperation = Arrays.asList(OtaOperation.ENGINE_START,
            OtaOperation.ENGINE_STOP,
            OtaOperation.LOCK_DOORS,
            OtaOperation.UNLOCK_DOORS);

        if (doorsOperation.contains(eventOperation)) {
          // Door and engine events read a synthesis before being dispatched
          getVehicleDataOnEvent(eventValue);
        } else {
          // Dispatch the action immediately
          log("listenBleEvent", "Registered listeners:" + mBleEventCallback.size(),
              LogSource.CSM, "onActionPerformed", "Op:" + eventOperation + ",St:" + state, true);
          dispatchBleActionPerformed(eventOperation, state);
        }
      }

      @Override
      public void onStateChanged(BluetoothState newState, BluetoothState oldState) {
        OtaLogger.log(Log.INFO, TAG, "General bluetooth state changed event, registered callback: "
            + mBleEventCallback.size());

        // On disconnection the time has to be set again
        if (newState == BluetoothState.DISCONNECTED) {
          // Leaves foreground mode before the flag is cleared; the listeners are told at the end
          // of this method.
          onBleDisconnected();
          isTimeSet = false;
        }

        // Some state are automatically logged
        if ((newState == BluetoothState.CONNECTED && oldState == BluetoothState.CONNECTING)
            || (newState == BluetoothState.DISCONNECTED && oldState == BluetoothState.CONNECTED)
            || (newState == BluetoothState.DISCONNECTED && oldState == BluetoothState.DISCONNECTING)) {
          // Only three transitions are logged, CONNECTING to CONNECTED and CONNECTED or
          // DISCONNECTING to DISCONNECTED, but every state change is still dispatched.
          log("listenBleEvent", null,
              LogSource.CSM, "onBluetoothStateChanged::" + newState.toString(), null, true);
        }

        // Dispatch to all registered listeners
        dispatchBleStateChanged(newState, oldState);
      }
    });
  }

  final void handleCsmDataCallback(String callerMethod, final BleVehicleDataCallback callback,
      final VehicleSynthesis synthesis) {

    // Log the received synthesis
    log(callerMethod, null,
        LogSource.EXTERNAL, "onCsmData::" + ((synthesis != null
            && synthesis.getRawSynthesis() != null) ? synthesis.getRawSynthesis() : "Error"), null, true);

    // Saving runs on the current thread, then two updates are posted in order: the merged
    // last-known state, which is null when saveSynthesis returned null, then the new synthesis. A
    // Handler runs posts in order, so the callback sees the merged data first.
    final LastVehicleSynthesis saved = saveSynthesis(synthesis);
    if (callback != null) {
      if (synthesis != null && synthesis.getRawSynthesis() != null) {
        mainThread.post(new Runnable() {
          @Override
          public void run() {
            callback.onVehicleDataUpdated(KeyMapper.convert(saved));
          }
        });
        mainThread.post(new Runnable() {
          @Override
          public void run() {
            callback.onVehicleDataUpdated(KeyMapper.toVehicleData(synthesis));
          }
        });
      } else {
        // A null synthesis or one without raw data is reported as OPERATION_ABORTED, also through
        // the main thread.
        mainThread.post(new Runnable() {
          @Override
          public void run() {
            callback.onBleError(BleError.OPERATION_ABORTED);
          }
        });
      }
    }
  }

  protected BluetoothState getBluetoothState() {
    if (getSecurityManager().isAuthenticated()) {
      // Any exception from getBleManager, and a null manager as well, ends in the catch and leaves
      // DISCONNECTED as the answer; only the authentication check throws to the caller.
      try {
        return getBleManager().getBluetoothState();
      } catch (Exception e) {
        OtaLogger.log(Log.ERROR, TAG, "getBluetoothState::Error::" + e.getMessage());
      }
    } else {
      throw new CoreException("The SDK is not authenticated.");
    }
    return BluetoothState.DISCONNECTED;
  }

  protected boolean isConnectedToVehicle() {
    if (getSecurityManager().isAuthenticated()) {
      try {
        // Connected only when the reported state equals CONNECTED; authentication is checked here
        // and again inside getBluetoothState.
        return (getBluetoothState() == BluetoothState.CONNECTED);
      } catch (Exception e) {
        OtaLogger.log(Log.ERROR, TAG, "isConnectedToVehicle::Error::" + e.getMessage());
      }
    } else {
      throw new CoreException("The SDK is not authenticated.");
    }
    return false;
  }

  protected boolean isOperationInProgress() {
    if (getSecurityManager().isAuthenticated()) {
      // There is no try block here, so exceptions from getBleManager reach the caller, unlike
      // getBluetoothState.
      return getBleManager().isOperationInProgress();
    } else {
      throw new CoreException("The SDK is not authenticated.");
    }
  }

  protected void getVehicleData(final BleVehicleDataCallback callback) {
    if (getSecurityManager().isAuthenticated()) {
      // Reads a synthesis for the cached used key; success goes through handleCsmDataCallback,
      // which posts to the main thread, while errors are forwarded directly without posting.
      getBleManager().readVehicleSynthesis(mUsedKey, true, getSecurityManager().getSecurityData(),
          new SynthesisCallback() {
            @Override
            public void onSynthesisRead(VehicleSynthesis synthesis) {
              handleCsmDataCallback("getVehicleData", callback, synthesis);
            }

            @Override
            public void onError(BleError error) {
              log("getVehicleData", null,
                  LogSource.EXTERNAL, "onSdkBleError::" + error, null, false);
              if (callback != null) {
                callback.onBleError(error);
              }
            }
          }
      );
    } else {
      throw new CoreException("The SDK is not authenticated.");
    }
  }

  final void getVehicleDataOnEvent(EventValue eventValue) {

    // Dispatch BLE action if we cannot read anymore the synthesis
    try {
      // If starting the read throws, for example because getBleManager refuses, the event is still
      // dispatched without a synthesis and logged as failed.
      getBleManager().readVehicleSynthesis(mUsedKey, true, getSecurityManager().getSecurityData(),
          new SynthesisReadListener(eventValue));
    } catch (Exception e) {
      OtaOperation eventOperation = OtaEventConverter.toOtaOperation(eventValue.getEventByte());
      OtaState state = OtaEventConverter.toOtaState(eventValue.getEventByte());
      log("listenBleEvent", "Registered listeners:" + mBleEventCallback.size(),
          LogSource.CSM, "onActionPerformed",
          "Op:" + eventOperation + ",St:" + state + ",Error:Exception", false);
      dispatchBleActionPerformed(eventOperation, state);
    }
  }

  /**
   * Reads the synthesis of the used key's vehicle again, as getVehicleDataOnEvent does.
   */
  final void readVehicleSynthesis(SynthesisCallback listener) {
    // Goes through getBleManager, so a manager deleted meanwhile is rebuilt here and the same
    // exceptions can be thrown.
    getBleManager().readVehicleSynthesis(mUsedKey, true, getSecurityManager().getSecurityData(), listener);
  }

  /**
   * Notify registered listeners of current event context
   */
  private void dispatchBleActionPerformed(OtaOperation operation, OtaState state) {
    // Calls each registered BLE listener on the current thread, in HashMap iteration order rather
    // than registration order.
    for (BleListener listener : mBleEventCallback.values()) {
      if (listener != null) {
        listener.onActionPerformed(operation, state);
      }
    }
  }

  /**
   * Notify registered listeners of current state context
   */
  private void dispatchBleStateChanged(BluetoothState newState, BluetoothState oldState) {
    // Same fan-out for Bluetooth state changes.
    for (BleListener listener : mBleEventCallback.values()) {
      if (listener != null) {
        listener.onBluetoothStateChanged(newState, oldState);
      }
    }
  }



    // Control flow state counters
    static int flowState, flowNext;

    /**
     * Configure the time of the CSM
     */
    final void configureCsmTime(final String origin, final BleErrorCallback callback, final BleError error, final Callback onPostConfigureRtc) {
        // Decides whether a BLE error needs a clock update. With the clock already set, the error
        // goes to the callback unchanged. Otherwise NO_TIME_SET, KEY_INVALID, KEY_TOO_EARLY and
        // KEY_TOO_LATE start RTC configuration, and any other error is logged and passed on. After
        // a successful configuration onPostConfigureRtc runs, so the caller can repeat its
        // command.
        int state = flowState;
        int common = state & 0x6b;
        int shifted = (state ^ 0x6b | common) << 1;
        int negated = -((state | 0x6b) & ~common);
        int sum = (shifted & negated) + (negated | shifted);
        flowNext = sum % 128;
        int parity = sum % 2;
        // Zero stands for a missing callback in the final test of this method.
        int noCallback = 0;
        // Used as the even-parity marker in one exit test; both outcomes of that test return.
        int evenMarker = 81;
        timeCheck:
        {
            // Either parity branch tests isTimeSet; true jumps to the already-set handling at the
            // end of the method.
            if ((parity == 0 ? 0 : 1) != 0) {
                if ((this.isTimeSet ? 39 : 86) == 39) {
                    break timeCheck;
                }
            } else {
                boolean timeSet = this.isTimeSet;
                int marker;
                try {
                    marker = timeSet ? 80 : 31;
                } catch (Throwable e) {
                    throw e;
                }
                if (marker == 80) {
                    break timeCheck;
                }
            }
            errorCheck:
            {
                // Read as: NO_TIME_SET goes straight to configuration, KEY_INVALID leaves
                // errorCheck for configuration too, and the nested tests below do the same for
                // KEY_TOO_EARLY and KEY_TOO_LATE.
                if ((error != BleError.NO_TIME_SET ? 1 : 0) == 1) {
                    int current = flowNext;
                    int low = current & 1;
                    int doubled = (current ^ 1 | low) << 1;
                    int offset = -((current | 1) & ~low);
                    int total = (doubled ^ offset) + ((offset & doubled) << 1);
                    flowState = total % 128;
                    if ((total % 2 != 0 ? 88 : 75) != 75) {
                        BleError invalid = BleError.KEY_INVALID;
                        int marker;
                        try {
                            marker = error != invalid ? 94 : 1;
                        } catch (Throwable e) {
                            throw e;
                        }
                        if (marker != 94) {
                            break errorCheck;
                        }
                    } else if ((error != BleError.KEY_INVALID ? 1 : 0) != 1) {
                        break errorCheck;
                    }
                    if ((error != BleError.KEY_TOO_EARLY ? 1 : 0) != 0) {
                        int value = flowNext;
                        int mask = value & 0x3d;
                        int left = (value ^ 0x3d | mask) << 1;
                        int right = -((value | 0x3d) & ~mask);
                        int result = (left ^ right) + ((right & left) << 1);
                        flowState = result % 128;
                        int resultParity = result % 2;
                        // Reached only for an error outside the four clock-related ones. Example:
                        // KEY_TOO_LATE skips this block and goes on to configuration, while
                        // OPERATION_ABORTED is logged here and forwarded.
                        if ((error != BleError.KEY_TOO_LATE ? 16 : 35) == 16) {
                            int before = flowNext;
                            int orBits = before | 0x55;
                            int leftShift = orBits << 1;
                            int complement = -(~(before & 0x55) & orBits);
                            int outcome = (leftShift ^ complement) + ((complement & leftShift) << 1);
                            flowState = outcome % 128;
                            int outcomeParity = outcome % 2;
                            log(origin, "configureCsmTime", LogSource.EXTERNAL, "onSdkBleError::" + error, "No need to set time for this error", true);
                            if ((callback != null ? 3 : 63) == 3) {
                                int entry = flowNext;
                                int mixed = ((entry | 0x69) << 1) - (entry ^ 0x69);
                                flowState = mixed % 128;
                                int mixedParity = mixed % 2;
                                callback.onBleError(error);
                                int after = flowState;
                                int andBits = after & 0x5d;
                                int combined = andBits - ~(after ^ 0x5d | andBits) - 1;
                                flowNext = combined % 128;
                                int combinedParity = combined % 2;
                            }
                            int exit = flowState;
                            int exitBits = exit & 0x1d;
                            int exitSum = exitBits + (exit ^ 0x1d | exitBits);
                            flowNext = exitSum % 128;
                            if ((exitSum % 2 != 0 ? 22 : evenMarker) != 22) {
                                try {
                                    return;
                                } catch (Throwable e) {
                                    throw e;
                                }
                            }
                            return;
                        }
                    }
                }
            }
            // getBleManager may throw (no BLE, booking ending, no used key) before any RtcCallback
            // method runs. Without a virtual key it gives no manager and the callback, if any, gets
            // TOKENS_EMPTY.
            if (getBleManager() == null) {
                if (callback != null) {
                    callback.onBleError(BleError.TOKENS_EMPTY);
                }
                return;
            }
            getBleManager().configureRtc(new RtcCallback() {
                @Override
                public final void onRtcRevoked(RtcTime rtcTime) {
                    OtaLogger.log(Log.DEBUG, "CalleBexService", "Rtc time revoked, Flag: " + rtcTime.getAction().toString() + ", random: " + rtcTime.getRandom() + ", time ok ? " + rtcTime.isTimeSet());
                    // The vehicle asked for a backend-provided time: setSecuredRtcTime sends its
                    // random value to the Api and passes this same callback on.
                    CalleBexService2.this.setSecuredRtcTime(rtcTime, this);
                }

                @Override
                public final void onRtcConfigured() {
                    OtaLogger.log(Log.INFO, "CalleBexService", "rtc time configured");
                    CalleBexService2.this.log(origin + "::configureCsmTime", null, CalleBexService2.LogSource.INTERNAL, "onRtcConfigured", "RTC has been configured next will be blocked", true);
                    // The only place isTimeSet becomes true; later time errors on this connection
                    // skip configuration.
                    CalleBexService2.this.isTimeSet = true;
                    if (onPostConfigureRtc != null) {
                        // Runs on the thread of the RTC callback, right after the flag is set.
                        onPostConfigureRtc.execute();
                    }
                }

                @Override
                public final void onBleError(BleError error) {
                    // Configuration errors are logged as INTERNAL failures and forwarded;
                    // isTimeSet stays false.
                    CalleBexService2.this.log(origin + "::configureCsmTime", null, CalleBexService2.LogSource.INTERNAL, "onSdkBleError::" + error, null, false);
                    OtaLogger.log(Log.INFO, "CalleBexService", "Error during ask time validity ! " + error);
                    if (callback != null) {
                        callback.onBleError(error);
                    }
                }
            });
            int tail = flowState;
            int tailShift = (tail | 0x4d) << 1;
            int tailNegated = -(~tail & 0x4d | tail & ~0x4d);
            int tailSum = (tailShift ^ tailNegated) + ((tailNegated & tailShift) << 1);
            flowNext = tailSum % 128;
            if ((tailSum % 2 == 0 ? 52 : 26) != 26) {
                try {
                    return;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return;
        }
        // Logged as a successful entry, then the original error is forwarded unchanged.
        log(origin, "configureCsmTime", LogSource.EXTERNAL, "onSdkBleError::" + error, "Time already set", true);
        if ((callback != null ? 1 : noCallback) != 0) {
            int entry = flowState;
            int andBits = entry & 0x73;
            int orBits = entry ^ 0x73 | andBits;
            int mixed = ((andBits | orBits) << 1) - (orBits ^ andBits);
            flowNext = mixed % 128;
            int mixedParity = mixed % 2;
            callback.onBleError(error);
            int after = flowNext;
            int combined = (after ^ 0x35) + ((after & 0x35) << 1);
            flowState = combined % 128;
            int combinedParity = combined % 2;
        }
        int exit = flowNext;
        int exitSum = (exit & 0x43) + (exit | 0x43);
        flowState = exitSum % 128;
        if ((exitSum % 2 != 0 ? 81 : 89) != 81) {
            return;
        }
        try {
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Enable/Disable the NFC by changing the settings in the security manager
     * @param enable If true, the NFC will be enabled
     */
    protected void setNfcEnabled(boolean enable) {
        int state = flowState;
        int shifted = (state ^ 0x2d | state & 0x2d) << 1;
        int negated = -(~state & 0x2d | state & ~0x2d);
        int sum = (shifted & negated) + (negated | shifted);
        flowNext = sum % 128;
        int parity = sum % 2;
        // Only stores the setting in the security manager; neither the NFC receiver nor any reader
        // is touched here.
        getSecurityManager().setNfcEnabled(enable);
        int next = flowState;
        int common = next & 0xf;
        int total = ((next | 0xf) & ~common) + (common << 1);
        flowNext = total % 128;
        if ((total % 2 == 0 ? 0 : 1) != 1) {
            try {
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Read the rssi value of the Lock the key is connected to Register to {@link BleReadRssiCallback} to receive a callback regarding the operation
     * @param readRssiCallback The callback for the rssi reading
     */
    protected void readRssi(final BleReadRssiCallback readRssiCallback) {
        int state = flowNext;
        int sum = (state ^ 0x17) + ((state & 0x17) << 1);
        flowState = sum % 128;
        int parity = sum % 2;
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        if (getBleManager() == null) {
            if (readRssiCallback != null) {
                readRssiCallback.onBleError(BleError.TOKENS_EMPTY);
            }
            return;
        }
        // Each reading is forwarded with its status on the manager's callback thread; a missing
        // manager was reported above as TOKENS_EMPTY.
        getBleManager().readRssi(new RssiCallback() {
            @Override
            public final void onRssiRead(int rssi, int status) {
                if (readRssiCallback != null) {
                    readRssiCallback.onRssiRead(rssi, status);
                }
            }

            @Override
            public final void onBleError(BleError error) {
                if (readRssiCallback != null) {
                    readRssiCallback.onBleError(error);
                }
            }
        });
        int total = flowState + 29 - 1 - 0 - 1;
        flowNext = total % 128;
        if ((total % 2 != 0 ? 1 : 0) != 1) {
            try {
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Tell the CSM to stop the read rssi operation
     */
    protected void stopReadRssi() {
        int state = flowState;
        int sum = (state & 0x5f) + (state | 0x5f);
        flowNext = sum % 128;
        int parity = sum % 2;
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // Silently does nothing when there is no manager.
        if (getBleManager() != null) {
            getBleManager().stopReadRssi();
        }
        int next = flowState;
        int total = ((next | 2) << 1) - (next ^ 2) + 0 - 1;
        flowNext = total % 128;
        int totalParity = total % 2;
    }

    private BleManager getBleManager() {
        BleManager bleManager;
        // The whole check-and-build sequence runs under locker, so two threads cannot both build a
        // manager.
        synchronized (this.locker) {
            // Refusing old API levels and BLE-less devices here stops the BLE entry points that
            // start by calling this method.
            if (!isDeviceSupportBle()) {
                throw new RuntimeException("Trying to use a Bluetooth Low Energy feature on Android SDK API < 18");
            }
            if (this.endingBooking) {
                OtaLogger.log(Log.ERROR, "CalleBexService", "Key is being ended, please wait for response to this command before any further operations");
                throw new IllegalStateException("Key is being ended, please wait for response to this command before any further operations");
            }
            // A manager is built only when none exists; an existing one is returned as is, even if
            // the used key has changed since.
            if (this.mBleManager == null) {
                if (this.mUsedKey == null) {
                    Key key = KeyProvider.getUsedKey();
                    if (key == null) {
                        OtaLogger.log(Log.ERROR, "CalleBexService", "No enabled and used key found, create and enable a key first, or switch to an enabled key");
                        throw new IllegalStateException("No enabled and used key found, create and enable a key first, or switch to an enabled key");
                    }
                    setUsedKey(key);
                }
                // Called with false, while the action methods pass true, the value unlockDoors
                // names activeOnly.
                VirtualKey virtualKey = KeyService.getVirtualKey(this.mUsedKey, false);
                if (virtualKey != null) {
                    // The manager is built from the virtual key's data and the location client,
                    // then the event listener is attached.
                    this.mBleManager = new BleManager(this, virtualKey.getKeyData(), this.googleApiClient);
                    listenBleEvent();
                } else {
                    // A key with no virtual key leaves mBleManager null; callers turn that null
                    // into TOKENS_EMPTY.
                    OtaLogger.log(Log.ERROR, "CalleBexService", "The key used right now does not seems to be enabled");
                }
            }
            bleManager = this.mBleManager;
        }
        return bleManager;
    }

    /**
     * Start service in foreground
     */
    private void startKeepServiceAlive() {
        // Takes the app's notification through OtaNotificationInterface and enters foreground mode
        // with it. A null notification, or an Application that lacks the interface, gets a default
        // built for the API level. Any other failure from getNotification starts the foreground
        // with a default and is then rethrown.
        int state = flowState + 31;
        flowNext = state % 128;
        int parity = state % 2;
        int noMarker = 0;
        notificationSetup:
        {
            Notification notification;
            int marker;
            try {
                try {
                    notification = ((OtaNotificationInterface) getApplication()).getNotification();
                    // 81 marks a null notification and 39 a usable one.
                    marker = notification == null ? 81 : 39;
                } catch (ClassCastException e) {
                    OtaLogger.log(Log.ERROR, "CalleBexService", "The Application class from the project does not implement the OtaNotificationInterface class");
                    break notificationSetup;
                }
            } catch (Throwable e) {
                OtaLogger.log(Log.WARN, "CalleBexService", "Notification was set to null, using Default notification object!");
                Notification fallback;
                // Above JELLY_BEAN a builder with the launcher icon is used; older levels get an
                // empty Notification.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    fallback = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).build();
                    int current = flowState;
                    int doubled = ((current | 0x6a) << 1) - (current ^ 0x6a);
                    int sum = ~doubled + ((doubled & ~0) << 1);
                    flowNext = sum % 128;
                    int sumParity = sum % 2;
                } else {
                    fallback = new Notification();
                    int current = flowState;
                    int low = current & 1;
                    int mixed = current ^ 1 | low;
                    int sum = (low ^ mixed) + ((mixed & low) << 1);
                    flowNext = sum % 128;
                    int sumParity = sum % 2;
                }
                // The same notification id is used on every path, so a repeated call updates one
                // notification rather than adding another.
                startForeground(5198913, fallback);
                // The service is already in the foreground when the original Throwable reaches the
                // caller.
                throw e;
            }
            nullCheck:
            {
                if (marker == 81) {
                    int next = flowNext + 112 - 0 - 1;
                    flowState = next % 128;
                    builderCheck:
                    {
                        // Both parity branches log the same message, at VERBOSE or WARN, and make
                        // the same API-level choice.
                        if ((next % 2 != 0 ? 20 : 37) != 37) {
                            OtaLogger.log(Log.VERBOSE, "CalleBexService", "Notification was set to null, using Default notification object!");
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                                break builderCheck;
                            }
                        } else {
                            OtaLogger.log(Log.WARN, "CalleBexService", "Notification was set to null, using Default notification object!");
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                                break builderCheck;
                            }
                        }
                        notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).build();
                        int current = flowState;
                        int sum = (current & ~0x31 | ~current & 0x31) + ((current & 0x31) << 1);
                        flowNext = sum % 128;
                        int sumParity = sum % 2;
                        break nullCheck;
                    }
                    notification = new Notification();
                    int current = flowState;
                    int shifted = (current ^ 7 | current & 7) << 1;
                    int negated = -(~current & 7 | current & ~7);
                    int sum = (shifted ^ negated) + ((negated & shifted) << 1);
                    flowNext = sum % 128;
                    int sumParity = sum % 2;
                }
            }
            // Reached with either the app's notification or the default built above.
            startForeground(5198913, notification);
            int after = flowState + 17 - 1;
            int sum = ~after + ((after & ~0) << 1);
            flowNext = sum % 128;
            int sumParity = sum % 2;
            return;
        }
        // An Application without OtaNotificationInterface lands here; the warning reads the same
        // as for a null notification.
        OtaLogger.log(Log.WARN, "CalleBexService", "Notification was set to null, using Default notification object!");
        Notification notification;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).build();
            int current = flowNext;
            int common = current & 0x17;
            int exclusive = (current | 0x17) & ~common;
            int doubled = -(-(common << 1));
            int sum = (exclusive & doubled) + (exclusive | doubled);
            flowState = sum % 128;
            int sumParity = sum % 2;
        } else {
            notification = new Notification();
            int current = flowState;
            int common = current & 0x49;
            int sum = common - ~-(-(current ^ 0x49 | common)) - 1;
            flowNext = sum % 128;
            int sumParity = sum % 2;
        }
        startForeground(5198913, notification);
        int after = flowState;
        int common = after & 0x63;
        int mixed = after ^ 0x63 | common;
        int sum = ((common | mixed) << 1) - (mixed ^ common);
        flowNext = sum % 128;
        if ((sum % 2 != 0 ? 1 : noMarker) != 1) {
            try {
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Stop service in foreground
     */
    private void stopKeepServiceAlive() {
        int state = flowState;
        int sum = (state ^ 0x2b) - ~-(-((state & 0x2b) << 1)) - 1;
        flowNext = sum % 128;
        // The notification is removed when leaving the foreground, whatever the counter's parity.
        int marker = sum % 2 == 0 ? 45 : 31;
        // Any exception from stopForeground ends the method quietly.
        try {
            if (marker != 45) {
                stopForeground(true);
            } else {
                stopForeground(true);
            }
        } catch (Exception e) {
            return;
        }
        int next = flowState;
        int mixed = next & ~0x27 | ~next & 0x27;
        int carry = (next & 0x27) << 1;
        int total = (mixed & carry) + (carry | mixed);
        flowNext = total % 128;
        int parity = total % 2;
    }

    /**
     * The link to the vehicle is gone, so the service leaves the foreground it took on connecting.
     */
    private void onBleDisconnected() {
        stopKeepServiceAlive();
    }

    /**
     * Get the jsonKey specified by id
     * @param otaId The OTA identifier of the key
     * @param extId The external identifier of the key
     * @return The OTA key entity loaded from the application database
     * @see OtaKey
     */
    public OtaKey getOtaKey(Long otaId, String extId) {
        // Public lookup by either identifier; only a call with both null is rejected. The database
        // query runs on the caller's thread and a miss reaches KeyMapper as null.
        int state = flowNext + 98 - 1;
        flowState = state % 128;
        int parity = state % 2;
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // 37 and 26 only encode otaId == null; extId is checked only in that case.
        if ((otaId == null ? 37 : 26) != 26) {
            int current = flowNext;
            int common = current & 0x51;
            int positive = -(-(current | 0x51));
            int sum = (common & positive) + (positive | common);
            flowState = sum % 128;
            int sumParity = sum % 2;
            if (extId == null) {
                throw new IllegalArgumentException("otaId or extId should be present");
            }
        }
        OtaKey key = KeyMapper.toOtaKey(KeyService.findKey(otaId, extId));
        int next = flowNext;
        int mask = next & 0x35;
        int positive = -(-(next | 0x35));
        int total = ((mask | positive) << 1) - (positive ^ mask);
        flowState = total % 128;
        int totalParity = total % 2;
        return key;
    }

    /**
     * Log an entry in the log SQLite database on the database thread. This method should be called for every log originated from the SDK
     * @param origin The origin of the log i.e the method where the log comes from
     * @param caller The caller of the method where the log comes from
     * @param source The source of the log. i.e the SDK
     * @param text   The short description of the log. i.e something like 'startSearch'
     * @param detail The full description of the log. i.e something like 'The callback was set to null and therefore not executed. Please provide an callback to this action'
     * @param success Showing if the log has been executed and passed by the SDK
     * @see LogSource
     */
    final synchronized void log(final String origin, final String caller, final LogSource source, final String text, final String detail, final boolean success) {
        // Synchronized only around queuing; the row is written later on databaseExecutor, so log
        // calls from any thread are stored one at a time in the order they were queued.
        this.databaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                logActionService.saveLog(origin, caller, source, text, detail, success);
            }
        });
        int state = flowState;
        int sum = (state ^ 0x5b) + ((state & 0x5b) << 1);
        flowNext = sum % 128;
        if ((sum % 2 == 0 ? 1 : 0) != 1) {
            return;
        }
        try {
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Reset the log state i.e change the state of the log in the database if state changes without SDK
     */
    private void resetLogState() {
        // Marks every stored log row as NEW on the database thread at start-up; failures are
        // ignored and an empty table is left alone.
        this.databaseExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    List list = new Select().from(LogAction.class).execute();
                    if ((list != null) && (!list.isEmpty())) {
                        logActionService.setSyncState(list, SyncState.NEW);
                    }
                } catch (Exception e) {
                }
            }
        });
        int state = flowState;
        int sum = ((state | 0x43) << 1) - (state ^ 0x43);
        flowNext = sum % 128;
        int parity = sum % 2;
    }

    /**
     * Called if the bluetooth is off
     */
    @Override
    public void onBluetoothOff() {
        // Tells an existing or newly built manager that Bluetooth is off, then leaves foreground
        // mode. If getBleManager throws, for example with no used key, the catch returns before
        // stopKeepServiceAlive runs; when no manager exists but a virtual key is available, one is
        // built just for this call.
        int state = flowState;
        int flipped = state ^ 0x65;
        int sum = ((state & 0x65 | flipped) << 1) - ~-flipped - 1;
        flowNext = sum % 128;
        // 74 and 85 only select between two identical sequences.
        int marker = sum % 2 == 0 ? 74 : 85;
        try {
            if (marker == 85) {
                if (getBleManager() != null) {
                    getBleManager().handleBluetoothOff();
                }
                stopKeepServiceAlive();
                return;
            }
            if (getBleManager() != null) {
                getBleManager().handleBluetoothOff();
            }
            stopKeepServiceAlive();
        } catch (Exception e) {
            return;
        }
        try {
        } catch (Exception e) {
        }
    }




    @Override
    public void onNfcAction(EventValue value, VehicleSynthesis synthesis) {
        // The event byte and the synthesis are converted once and shared by all listeners.
        OtaEvent event = OtaEventConverter.toOtaEvent(value.getEventByte());
        OtaVehicleData data = KeyMapper.toVehicleData(synthesis);
        // Notify every registered NFC listener, then persist the synthesis
        for (NfcEventCallback callback : mNfcEventCallback.values()) {
            if (callback != null) {
                // Listeners run synchronously on the thread that delivered the NFC action, before
                // anything is saved.
                callback.onNfcEvent(event, data);
            }
        }
        // The return value is ignored; saving can throw CoreException through syncVehicleData when
        // the SDK is not authenticated.
        saveSynthesis(synthesis);
    }

    public boolean configureNetworkTimeouts(int connectTimeout, int readTimeout) {
        // Returns false when both values equal the stored ones, with defaults of 20 for read and
        // 10 for connect when nothing is stored. Example: connect 10 and read 20 on a fresh
        // install changes nothing.
        if (getSecurityManager().getReadTimeout(20L) == readTimeout
                && getSecurityManager().getConnectTimeout(10L) == connectTimeout) {
            OtaLogger.log(Log.WARN, "CalleBexService", "Same value referenced for timeouts, no need to initialize again!");
            return false;
        }
        long connect = connectTimeout;
        // Each value must lie between 8 and 60 inclusive: connect 5 with read 30 is rejected,
        // while 30 and 30 pass.
        if (connect > 60L || connect < 8L) {
            OtaLogger.log(Log.WARN, "CalleBexService", "Connect timeout not in min max value (8<<Value<<60");
            return false;
        }
        long read = readTimeout;
        if (read > 60L || read < 8L) {
            OtaLogger.log(Log.WARN, "CalleBexService", "Read timeout not in min max value (8<<Value<<60");
            return false;
        }
        // Values are stored in the security manager before the Api is reconfigured with the same
        // numbers.
        getSecurityManager().setReadTimeout(read);
        getSecurityManager().setConnectTimeout(connect);
        mApi.configureNetworkTimeouts(connectTimeout, readTimeout);
        return true;
    }

    protected void enablePhoneGpsPosition(boolean enabled) {
        // Only stores the flag in the security manager.
        getSecurityManager().setPhoneGpsEnabled(enabled);
    }

    /**
     * Returns -1 when the otaKey is null or has no stored key. Otherwise it counts the VirtualKey
     * rows for that key, with 0 for an empty or null result.
     */
    protected int getRemainingTokenAmount(OtaKey otaKey) {
        if (otaKey == null) {
            return -1;
        } else {
            // The key is looked up by both identifiers; a key that is not found gives -1, while a
            // found key with no tokens gives 0.
            Model key = KeyService.findKey(otaKey.getOtaId(), otaKey.getExtId());
            if (key == null) {
                return -1;
            } else {
                List<VirtualKey> keys = new Select().from(VirtualKey.class)
                        .where("Key = ?", key.getId().longValue()).execute();
                if (keys == null) {
                    return 0;
                } else {
                    // Counts every VirtualKey row linked to the key's database id, whatever its
                    // state.
                    return keys.size();
                }
            }
        }
    }

    protected boolean cleanTokens(OtaKey otaKey) {

        if (otaKey == null) {
            return false;
        } else {
            Model key = KeyService.findKey(otaKey.getOtaId(), otaKey.getExtId());
            if (key == null) {
                return false;
            } else {
                // Removes tokens by the key's database id; true only means the key was found, not
                // that any tokens existed.
                TokenStore.removeTokens(key.getId().longValue());
                return true;
            }
        }
    }

    /**
     * The location client's callbacks are empty, so connection results and failures have no effect
     * here.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Reads the vehicle synthesis after a BLE event,
     * retrying while the BLE manager is busy
     */
    final class SynthesisReadListener implements SynthesisCallback, Runnable {

        /**
         * The BLE event whose operation and state are dispatched once the synthesis read ends,
         * whatever its outcome.
         */
        final EventValue eventValue;

        /**
         * Private, so only code in this file creates it; getVehicleDataOnEvent does so for each
         * engine or door event.
         */
        private SynthesisReadListener(EventValue event) {
            eventValue = event;
        }

        @Override
        public final void onError(BleError error) {
            // A busy manager is not treated as an error: a new thread waits and retries the read,
            // and a retry can come back here again for as long as the manager stays busy.
            if (error == BleError.OPERATION_IN_PROGRESS) {

                new Thread(this).start();

                return;
            }
            OtaLogger.log(Log.DEBUG, "CalleBexService", "Cannot read synthesis because: " + error.toString());

            // Any other error dispatches the event without saving a synthesis, logged as failed.
            OtaOperation otaOperation = OtaEventConverter.toOtaOperation(eventValue.getEventByte());
            OtaState otaState = OtaEventConverter.toOtaState(eventValue.getEventByte());

            log("listenBleEvent",
                    "Registered listeners:" + mNfcEventCallback.size(),
                    LogSource.CSM, "onActionPerformed",
                    "Op:" + otaOperation + ",St:" + otaState + ",Error:" + error, false);

            dispatchBleActionPerformed(otaOperation, otaState);
        }

        @Override
        public final void onSynthesisRead(VehicleSynthesis synthesis) {
            OtaLogger.log(Log.DEBUG, "CalleBexService", "Vehicle synthesis read, saving...");

            OtaOperation otaOperation = OtaEventConverter.toOtaOperation(eventValue.getEventByte());
            OtaState otaState = OtaEventConverter.toOtaState(eventValue.getEventByte());

            // Only a synthesis with a VIN is enriched and saved; it receives the event's
            // operation, state, doors state and action id.
            if (synthesis != null && synthesis.getVin() != null) {
                DoorsState doorsState = OtaEventConverter.getDoorsState(synthesis.toSynthesis(), eventValue.getEventByte());

                synthesis.setLastOperation(otaOperation);
                synthesis.setLastOperationState(otaState);
                synthesis.setDoorsState(doorsState);
                synthesis.setActionId(eventValue.getActionId().intValue());
                // Engine running is true only for ENGINE_START with state OK; ENGINE_STOP, or
                // ENGINE_START with any other state, gives false.
                synthesis.toSynthesis().setEngineRunning(otaOperation == OtaOperation.ENGINE_START && otaState == OtaState.OK);

                saveSynthesis(synthesis);
            }

            // The log detail carries the VIN, or Error when the read gave nothing usable.
            String vinString = synthesis != null && synthesis.getVin() != null ? synthesis.getVin() : "Error";
            log("listenBleEvent",
                    "Registered listeners:" + mNfcEventCallback.size(),
                    LogSource.CSM, "onActionPerformed",
                    "Op:" + otaOperation + ",St:" + otaState + ",Synth:" + vinString, false);

            // Listeners are told after the save, on the thread that delivered the synthesis.
            dispatchBleActionPerformed(otaOperation, otaState);
        }

        @Override
        public final void run() {
            // Polls every 200 ms. An interrupt does not stop the wait, so the loop ends only when
            // the manager is no longer busy or a disconnect has deleted it.
            while (mBleManager != null && mBleManager.isBusy()) {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    // Ignore
                }
            }
            // The read is posted to mainThread so that it runs on the handler's thread, not on this
            // worker thread.
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    // The retry goes through readVehicleSynthesis and so through getBleManager,
                    // which may build a new manager if the old one was deleted while waiting.
                    CalleBexService2.this.readVehicleSynthesis(SynthesisReadListener.this);
                }
            });
        }
    }
}
