package com.callebex.sdk.service;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.callebex.sdk.api.Api;
import com.callebex.sdk.core.convert.KeyMapper;
import com.callebex.sdk.core.receiver.BleStateReceiver;
import com.callebex.sdk.core.receiver.NfcReceiver;
import com.callebex.sdk.core.receiver.SdkListener;
import com.callebex.sdk.core.receiver.SdkStateListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.Vehicle;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.nfc.NfcReader;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.object.response.OtaKey;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Android service that builds the SDK's Api client, registers the Bluetooth and NFC receivers,
 * connects Google location services, and tracks the key currently in use.
 */
public class CalleBexService2 extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SdkListener, SdkStateListener {

    //region Constants

    private static final String LOG_TAG = "CalleBexService";
    private static final String SDK_LOG_TAG = "OTA keys";

    private static final String SERVICE_NAME = "CalleBexService";
    /**
     * This preference holds the name of a Url constant and defaults to Url.PRODUCTION's name.
     * Url.valueOf throws IllegalArgumentException if the stored string matches no constant.
     */
    private static final String PREFERENCE_ENVIRONMENT_KEY = "PRODUCTION";

    //endregion

    //region Fields

    protected static Context mContext;

    Api mApi;

    private BleStateReceiver bleStateReceiver;
    private NfcReceiver nfcReceiver;

    /**
     * Written on databaseExecutor and read inside runnables posted to mainThread.
     */
    Key mUsedKey;

    boolean endingBooking = false;

    private GoogleApiClient googleApiClient;

    private boolean isTimeSet = false;

    Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs database work one task at a time, in submission order.
     */
    Executor databaseExecutor = Executors.newSingleThreadExecutor();

    //endregion

    //region Service life cycle

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // Set up date library
        JodaTimeAndroid.init(this);
        // ActiveAndroid must be initialized before any Delete or key query in this class runs.
        ActiveAndroid.initialize(this, false);

        resetLogState();

        // The application context outlives this service. getContext() returns null until onCreate
        // has run.
        mContext = getApplicationContext();

        // Read the configured environment
        Url environment = Url.valueOf(getSharedPreferences(SERVICE_NAME, MODE_PRIVATE).getString(
                PREFERENCE_ENVIRONMENT_KEY, Url.PRODUCTION.toString()));

        // Set API
        initializeApi();


        OtaLogger.log(Log.VERBOSE, SDK_LOG_TAG, "********************************************************************");
        OtaLogger.log(Log.VERBOSE, SDK_LOG_TAG, "* SDK KeyCore Android v3.12.4");
        OtaLogger.log(Log.VERBOSE, SDK_LOG_TAG, "* SDK Environment " + environment.toString() + " : " + environment.getUrl());
        OtaLogger.log(Log.VERBOSE, SDK_LOG_TAG, "* SDK APP ID key " + getSecurityManager().getAppId());
        OtaLogger.log(Log.VERBOSE, SDK_LOG_TAG, "* Device support NFC ? " + getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC));
        OtaLogger.log(Log.VERBOSE, SDK_LOG_TAG, "* Device support BLE ? " + getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
        OtaLogger.log(Log.VERBOSE, SDK_LOG_TAG, "* Device Manufacturer " + Build.MANUFACTURER);
        OtaLogger.log(Log.VERBOSE, SDK_LOG_TAG, "* Device Model " + Build.MODEL);
        OtaLogger.log(Log.VERBOSE, SDK_LOG_TAG, "* Device API version " + Build.VERSION.SDK_INT);
        OtaLogger.log(Log.VERBOSE, SDK_LOG_TAG, "********************************************************************");


        /* Broadcast receivers */
        initBroadcastReceivers();

        initGoogleApiClient();
    }

    /**
     * The client is built only once, but connect() is called on every call.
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

    private void initBroadcastReceivers() {
        if (bleStateReceiver == null) {
            bleStateReceiver = new BleStateReceiver(this);
            IntentFilter intent = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bleStateReceiver, intent);
        }

        if (nfcReceiver == null) {
            nfcReceiver = new NfcReceiver(new NfcReader(this), this);
            // Registered through LocalBroadcastManager, so only in-process broadcasts with this
            // action reach it. It must be unregistered through the same manager.
            LocalBroadcastManager.getInstance(this).registerReceiver(nfcReceiver, new IntentFilter("com.callebex.sdk.NFC_EVENT"));
        }
    }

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
        // googleApiClient is always built in onCreate, so it is non-null here.
        googleApiClient.disconnect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    //endregion

    //region Environment configuration

    private void resetSdkValues() {
        OtaLogger.log(Log.WARN, LOG_TAG, "resetSdkValues() erase all data");
        // An exception stops the remaining deletes but is only logged, so the reset still
        // continues.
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
        isTimeSet = false;

        killBluetooth();
        OtaLogger.log(Log.DEBUG, "CalleBexService", "New AccessDeviceToken generated: " + getSecurityManager().getAccessDeviceToken());

        // Set the new environment in Api class
        mApi = new Api(this, Url.valueOf(getSharedPreferences(SERVICE_NAME, MODE_PRIVATE).getString(
                PREFERENCE_ENVIRONMENT_KEY, Url.PRODUCTION.toString())));
    }

    private void initializeApi() {
        // Set the new environment in Api class
        mApi = new Api(this, Url.valueOf(getSharedPreferences(SERVICE_NAME, MODE_PRIVATE).getString(
                PREFERENCE_ENVIRONMENT_KEY, Url.PRODUCTION.toString())));
    }

    /**
     * A null url is logged and ignored. Asking for the environment that is already stored returns
     * early without wiping local data. Otherwise the data is wiped before the new value is stored
     * and mApi is rebuilt.
     */
    protected void configureEnvironment(Url url) {
        if (url == null) {
            OtaLogger.log(Log.ERROR, LOG_TAG, "configureEnvironment() field missing");
            return;
        }

        SharedPreferences preferences = getSharedPreferences(SERVICE_NAME, MODE_PRIVATE);

        if (Url.valueOf(preferences.getString(PREFERENCE_ENVIRONMENT_KEY, Url.PRODUCTION.toString())) == url) {
            OtaLogger.log(Log.WARN, LOG_TAG, "configureEnvironment() Environment already configured with this value");
            return;
        }
        resetSdkValues();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCE_ENVIRONMENT_KEY, url.toString());
        // apply() writes to disk asynchronously, but later reads in this process already see the
        // new value.
        editor.apply();

        mApi = new Api(this, url);
    }

    //endregion

    //region Services methods

    protected void switchToKey(final OtaKey otaKey, final SwitchToKeyCallback callback) {
        if (!getSecurityManager().isAuthenticated()) {
            // The check fails synchronously with an exception, not through the callback.
            throw new CoreException("The SDK is not authenticated.");
        }
        // An otaId of 0 is treated the same as a missing id.
        if (otaKey == null || otaKey.getOtaId() == null || otaKey.getOtaId() == 0) {
            throw new NullPointerException("key cannot be null");
        }
        // Same key as the one in use: nothing touches the database, and the callback still
        // receives the current key.
        if (mUsedKey != null && mUsedKey.getOtaId().equals(otaKey.getOtaId())) {
            OtaLogger.log(Log.WARN, LOG_TAG, "Key is already used");
            if (callback != null) {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onKeySwitched(KeyMapper.toOtaKey(mUsedKey));
                    }
                });
            }
        } else {
            // Callbacks always run on the main thread, and a null callback is allowed.
            databaseExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    OtaKey originalSelectedKey = new OtaKey();
                    // The lookup goes by otaId only, through a fresh OtaKey carrying just that id.
                    originalSelectedKey.setOtaId(otaKey.getOtaId());
                    Key key = KeyDao.findKey(originalSelectedKey);
                    OtaLogger.log(Log.DEBUG, LOG_TAG, "Selected " + key);
                    if (key != null) {
                        // delete the previous key from the database
                        KeyDao.deleteKey(mUsedKey);

                        // update the selected key in database
                        key.setValid(true);
                        KeyDao.saveKey(key);
                        // mUsedKey is set before the callback is posted, so the callback reports
                        // the key that was just switched to.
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
                        // No stored key matches: mUsedKey stays unchanged and the callback gets
                        // onError.
                        if (callback != null) {
                            mainThread.post(new Runnable() {
                                @Override
                                public void run() {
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

        return getSecurityManager().getAppId();

    }

    //endregion

    // Counters used by the obfuscated control flow
    static int opCounter;
    static int opIndex;

    //region Inner object declaration

    enum LogSource {
        CSM, EXTERNAL, INTERNAL
    }

    public static abstract class SdkRefreshCallback {

        public abstract void onRefreshed();
    }

    //endregion
}
