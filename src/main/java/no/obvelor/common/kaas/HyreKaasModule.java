/*
 * Connects a React Native app to the KAAS vehicle-key SDK. Promise-returning methods cover
 * sessions, keys, scans and Bluetooth state, and results go back to JavaScript as device events.
 * Connects and button commands run one at a time on a background handler thread, and
 * connectToVehicle blocks that thread until the first connection outcome, so tasks posted later
 * wait behind it. currentKeyId is the shared guard: downloadKey and prepareAndConnectToKey set it,
 * disconnectFromVehicle clears it, and queued work or events for any other key are dropped.
 * Lifecycle callbacks and the SDK's Bluetooth and connection-state streams trigger reconnects and
 * keep the connected and appIsActive flags current.
 */
package no.obvelor.common.kaas;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Pair;

import com.solraria.kaas.core.repository.exception.VirtualKeyNotFoundException;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.library.external.RevokeVirtualKeyRequest;
import com.solraria.kaas.library.external.RevokeVirtualKeyResult;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.external.SessionResponse;
import com.solraria.kaas.library.external.VirtualKey;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import timber.log.Timber;

/**
 * Registered with React Native under the name from getName. Each instance owns its two handler
 * threads and all the connection state below.
 */
public class HyreKaasModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    /**
     * Serial queue for blocking KAAS work. A task posted here runs only after any connectToVehicle
     * wait already in progress on this thread has ended.
     */
    private final Handler handler;
    /**
     * A separate thread, so the delayed scan stop in scanForDevices still fires while handler is
     * blocked inside connectToVehicle.
     */
    private final Handler abortHandler;
    /**
     * The key the JavaScript side currently targets. It is null after disconnectFromVehicle, which
     * turns queued connects and late events for the old key into no-ops.
     */
    private String currentKeyId;
    /**
     * False from pause or destroy until the next resume. While it is false,
     * _prepareAndConnectToKey refuses to connect.
     */
    private boolean appIsActive = true;
    /**
     * Mirrors the SDK connection-state stream. Only CONNECTED sets it to true; every transitional
     * or disconnected state clears it.
     */
    private boolean connected = false;
    /**
     * Set to true only when a connect that ran with sendAndVerifyKaaSTime false succeeds, and
     * reset by each prepareAndConnectToKey. It decides whether a command's start or end time error
     * triggers a reconnect or is reported as an invalid key.
     */
    private boolean hasRanTimeSync = false;
    /**
     * Lets _disconnectFromVehicle skip the SDK disconnect until at least one connect has been
     * attempted.
     */
    private boolean hasEverCalledConnect = false;
    /**
     * Devices collected by mLeScanCallback. Each scanForDevices call replaces it with a new empty
     * set.
     */
    private HashSet<BluetoothDevice> seenBLE;
    /**
     * How long scanForDevices lets the raw BLE scan run before abortHandler stops it and resolves.
     */
    private static final long BLE_SCAN_PERIOD = 10000; // In milliseconds

    public HyreKaasModule(ReactApplicationContext context) {
        super(context); //required by React Native
        // Hands this instance to the HyreLogger singleton.
        HyreLogger.getInstance().setKaasModule(this);

        // set up a thread and handler for all KaaS communication,
        // since it is always a blocking process
        HandlerThread handlerThread = new HandlerThread("HyreKAASThread");
        // The thread has to be started before getLooper, because a HandlerThread only has a looper
        // once it is running.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        HandlerThread abortHandlerThread = new HandlerThread("HyreKAASAbortThread");
        abortHandlerThread.start();
        abortHandler = new Handler(abortHandlerThread.getLooper());
        // Registers for the onHostResume, onHostPause and onHostDestroy callbacks below.
        context.addLifecycleEventListener(this);
        // These subscriptions last as long as the module, because their disposables are not kept.
        initializeToRequestUserPermission();
    }

    /**
     * Turns SDK Bluetooth problems into app events, re-queues a connect for the current key when
     * Bluetooth becomes READY, and tracks connection state in the connected flag.
     */
    private void initializeToRequestUserPermission() {
        KAAS.shared
                .bluetoothStateChanged()
                .reactivex()
                .subscribe(bluetoothState -> {
                    // Null states are ignored.
                    if (bluetoothState == null) return;
                    switch (bluetoothState) {
                        case BLUETOOTH_NOT_AVAILABLE:
                            //The app needs BLE, but it is not available.
                            emitEventToApp("BLE_NOT_SUPPORTED", null);
                            return;
                        case BLUETOOTH_NOT_ENABLED:
                            emitEventToApp("BLUETOOTH_NOT_ENABLED", null);
                            return;
                        // Disabled location services and a missing location permission both reach
                        // the app as the same event.
                        case LOCATION_SERVICES_NOT_ENABLED:
                        case LOCATION_PERMISSION_NOT_GRANTED:
                            emitEventToApp("BLUETOOTH_UNAUTHORIZED", null);
                            return;
                        case READY:
                            // When Bluetooth becomes ready again, a connect for the current key is
                            // queued. _prepareAndConnectToKey checks again whether that key is
                            // still current when the task runs.
                            if (currentKeyId != null) {
                                handler.post(() -> _prepareAndConnectToKey(currentKeyId));
                            }
                        default:
                            return;
                    }
                });
        KAAS.shared.connectionStateChanged()
                .reactivex()
                .subscribe(connectionState -> {
                    if (connectionState == null) return;
                    switch (connectionState) {
                        // Transitional states count as not connected, so _prepareAndConnectToKey
                        // does not skip a connect while one is still being set up or torn down.
                        case CONNECTING:
                        case DISCONNECTING:
                        case DISCONNECTED:
                            connected = false;
                            return;
                        case CONNECTED:
                            connected = true;
                            return;
                        default:
                            return;
                    }
                });
    }

    /**
     * Returns false when no Activity is attached, even on BLE hardware, and that makes
     * _prepareAndConnectToKey stop.
     */
    public boolean isBluetoothSupported() {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            return false;
        }
        return currentActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /*
    Lifecycle events
  */
    @Override
    public void onHostResume() {
        log("onHostResume()");
        appIsActive = true;
        // On resume with a key set, a connect is queued. If that key is already selected and
        // connected, _prepareAndConnectToKey only re-emits success.
        if (currentKeyId == null) {
            return;
        }
        handler.post(() -> _prepareAndConnectToKey(currentKeyId));
    }

    @Override
    public void onHostPause() {
        log("onHostPause()");
        // Pausing does not disconnect; it only blocks new connect attempts until resume.
        appIsActive = false;
    }

    @Override
    public void onHostDestroy() {
        log("onHostDestroy()");
        appIsActive = false;
        // The disconnect is queued behind any pending connect work. currentKeyId is left as it is,
        // so a later resume reconnects to the same key.
        handler.post(() -> {
            try {
                _disconnectFromVehicle();
            } catch (SessionClosedException e) {
                log("onHostDestroy: Error when disconnecting, session not open");
            }
        });
    }

    /**
     * Function for sending messages to the React-side of the KaaS module.
     */
    public void log(String message) {
        // The pattern has no fraction of a second, and the zone offset has no colon, for example
        // +0100.
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
        String formatDateTime = ZonedDateTime.now().format(dateTimeFormatter);

        // The same timestamp goes to Logcat and to the JavaScript event, so the two logs can be
        // matched up.
        Timber.d("[" + formatDateTime + "] log(message: " + message + ")");
        WritableMap logMessage = Arguments.createMap();
        logMessage.putString("timestamp", formatDateTime);
        logMessage.putString("message", message);

        // Only emit when a React context is available.
        if (getReactApplicationContext() != null) {
            emitEventToApp("KAAS_DEBUG_BT_LOG", logMessage);
        }
    }

    /**
     * JavaScript listeners receive these through DeviceEventEmitter. data may be null for events
     * that carry no payload.
     */
    public void emitEventToApp(String eventName, @Nullable Object data) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, data);
    }

    /**
     * Reports the outcome of a key action to JavaScript, but only for the current key. Success
     * gives KAAS_EVENT with errorCode 0, REVOKED gives KAAS_KEY_INVALID with no errorCode, and any
     * other error gives KAAS_EVENT with errorCode 1234. keyId must not be null, because equals is
     * called on it.
     */
    private void handleKaaSAction(@Nullable HyreKaaSError otaError, String keyId, String function, @Nullable String message) {
        log("handleKaaSAction(otaError:" + otaError + ", function: " + function + " keyId:" + keyId + " message:" + message + ")");

        // Drops stale reports. For example, once disconnectFromVehicle has set currentKeyId to
        // null, every later report for the old key stops here.
        if (!keyId.equals(currentKeyId)) {
            log("currentOtaId " + currentKeyId + " is different from keyId " + keyId + " when ota action enters - aborting");
            return;
        }

        WritableMap jsonMap = Arguments.createMap();

        if (otaError == null) {
            jsonMap.putInt("errorCode", 0);
            jsonMap.putString("function", function);
            jsonMap.putString("message", message);
            jsonMap.putString("keyId", keyId);
            emitEventToApp("KAAS_EVENT", jsonMap);
        } else {
            switch (otaError) {
                case REVOKED:
                    jsonMap.putString("function", function);
                    jsonMap.putString("message", message);
                    jsonMap.putString("keyId", keyId);
                    emitEventToApp("KAAS_KEY_INVALID", jsonMap);
                    break;
                case NORMAL:
                default:
                    jsonMap.putInt("errorCode", 1234);
                    jsonMap.putString("function", function);
                    jsonMap.putString("message", message);
                    jsonMap.putString("keyId", keyId);
                    emitEventToApp("KAAS_EVENT", jsonMap);
                    break;
            }
        }
    }

    /**
     * Create session request token
     */
    @ReactMethod
    public void createSessionRequestToken(Promise promise) {
        // Resolves with the token string of the session request; any stream error rejects the
        // promise.
        KAAS.shared
                .createSessionRequestToken(false)
                .reactivex()
                .subscribe(sessionRequest -> promise.resolve(sessionRequest.getToken()), promise::reject);
    }

    /**
     * Create session
     */
    @ReactMethod
    public void openSession(String sessionToken, Promise promise) {
        // Resolves with the SDK's success flag for the opened session, or rejects on a stream
        // error.
        KAAS.shared
                .openSession(SessionResponse.with(sessionToken))
                .reactivex()
                .subscribe(openSessionResult -> promise.resolve(openSessionResult.isSuccessful()), promise::reject);
    }

    /**
     * Check if session is open
     */
    @ReactMethod
    public void isSessionOpen(Promise promise) {
        promise.resolve(KAAS.shared.isSessionOpened());
    }

    /**
     * Close session
     */
    @ReactMethod
    public void closeSession(Promise promise) {
        // Resolves with whatever value the closeSession stream emits.
        KAAS.shared
                .closeSession()
                .reactivex()
                .subscribe(promise::resolve, promise::reject);
    }

    /**
     * Find the virtual key with the given id in the KAAS SDK, retrying while it is missing
     */
    @ReactMethod
    public void downloadKey(final String keyId, Promise promise) {
        //here we assume that the users tries to connect to keyID

        this.currentKeyId = keyId;

        // Fetches the SDK key list and looks for keyId. A miss becomes an error, and retryWhen
        // turns it into another fetch one second later. currentKeyId is set first, so the miss
        // reports pass handleKaaSAction's key check.
        KAAS.shared
                .getVirtualKeys()
                .reactivex()
                .flatMap(virtualKeys -> {
                    StringBuilder found = new StringBuilder();
                    VirtualKey foundKey = null;
                    for (VirtualKey key : virtualKeys) {
                        // If several keys share the id, the last one wins. Every id is collected
                        // for the log line.
                        if (key.getId().equals(keyId)) foundKey = key;
                        found.append(key.getId()).append(", ");
                    }

                    log("Found keys in SDK: [" + found.toString() + "]");

                    if (foundKey != null) {
                        log("Found correct virtual key with id: " + foundKey.getId());
                        return Flowable.just(foundKey);
                    } else {
                        // retryWhen matches this exact message, so changing it here means changing
                        // it there too.
                        return Flowable.error(new Throwable("Could not find correct key"));
                    }
                })
                .retryWhen(throwableFlowable -> throwableFlowable
                        .zipWith(Flowable.range(1, 10 + 1), Pair::new)
                        .flatMap(errorAndRetryCount -> {
                            // zipWith pairs each error with a count from 1 to 11. Misses 1 to 9
                            // wait one second and fetch again, and miss 10 is rethrown. That gives
                            // at most 10 fetches over about 9 seconds, and each miss emits a
                            // COULDNT_FIND_KEY_FROM_DOWNLOAD event.
                            Throwable throwable = errorAndRetryCount.first;
                            int retryCount = errorAndRetryCount.second;
                            //Only retry if the correct key cant be found. Return all other errors without retrying
                            if (Objects.equals(throwable.getMessage(), "Could not find correct key")) {
                                handleKaaSAction(HyreKaaSError.NORMAL, keyId, "DOWNLOAD_KEY", "COULDNT_FIND_KEY_FROM_DOWNLOAD");
                                if (retryCount < 10) {
                                    return Flowable.timer(1, TimeUnit.SECONDS);
                                }
                            }
                            // Any other error rejects the promise at once, without a retry.
                            return Flowable.error(throwable);
                        }))
                .subscribe(virtualKey -> promise.resolve(virtualKey.getId()), promise::reject);
    }

    /**
     * Revoke virtual key
     */
    @ReactMethod
    public void revokeVirtualKey(String keyId, Promise promise) {
        // Resolves true only for RevokeVirtualKeyResult.OK; every other result resolves false.
        KAAS.shared
                .revokeVirtualKey(new RevokeVirtualKeyRequest.Builder(keyId).build())
                .reactivex()
                .subscribe(revokeVirtualKeyResult -> promise.resolve(revokeVirtualKeyResult == RevokeVirtualKeyResult.OK),
                        promise::reject);
    }

    /**
     * Selects the given key and connects to its vehicle.
     */
    @ReactMethod
    public void prepareAndConnectToKey(String keyId, Promise promise) {
        // Switching keys resets the time-sync flag and disposes of the previous connection stream.
        this.currentKeyId = keyId;
        hasRanTimeSync = false;

        // Disposing happens here on the calling thread, not on handler, because handler may be
        // blocked in connectToVehicle. Disposal fires doOnCancel, which wakes that wait so the
        // task posted below can run.
        if (connectionDisposable != null) connectionDisposable.dispose();

        handler.post(() -> {
            _prepareAndConnectToKey(keyId);
            // The promise resolves with null once the handler task returns, whether it connected,
            // aborted or failed. Connection results reach JavaScript as events.
            promise.resolve(null);
        });
    }

    /**
     * Runs on the handler thread. It checks, in order, that the key is still current, that the app
     * is in the foreground and that BLE is available. It then skips the connect when it is already
     * connected to this key.
     */
    private void _prepareAndConnectToKey(String keyId) {
        //Ensuring keys are the same in case another change happened in the meantime
        if (!keyId.equals(currentKeyId)) {
            log("prepareAndConnectToKey - keyId different from currentKeyId - aborting");
            return;
        }

        if (!appIsActive) {
            log("prepareAndConnectToKey - app is backgrounded - aborting");
            return;
        }

        if (!isBluetoothSupported()) {
            log("prepareAndConnectToKey - BT not supported - reject");
            return;
        }

        VirtualKey selectedVirtualKey = null;
        try {
            // Any failure here, such as no key being selected, leaves the key null, so the code
            // goes on to connect.
            selectedVirtualKey = KAAS.shared.getSelectedVirtualKey().reactivex().blockingGet();
        } catch (Exception e) {

        }
        if (this.connected && selectedVirtualKey != null && keyId.equals(selectedVirtualKey.getId())) {
            log("Already connected, aborting");
            // Re-emits success so that JavaScript waiting for a connect result still gets one.
            handleKaaSAction(null, keyId, "CONNECT_TO_VEHICLE", "NO_ERROR");
            return;
        }

        log("prepareAndConnectToKey - selectVirtualKey with keyId: " + keyId);
        connectToVehicle(keyId);
    }

    private void connectToVehicle(String keyId) {
        connectToVehicle(keyId, true);
    }

    /**
     * Selects the key, then connects, passing sendAndVerifyKaaSTime on to the SDK. Every error
     * except VirtualKeyNotFoundException is retried after one second. The calling thread then
     * blocks until the first result, a terminal error or disposal.
     */
    private void connectToVehicle(String keyId, boolean sendAndVerifyKaaSTime) {
        // Set before subscribing, so _disconnectFromVehicle sends a disconnect even while this
        // first connect is still pending.
        hasEverCalledConnect = true;
        // A handshake local to this call: null means the caller is still waiting, and true means
        // it is released. The object also serves as the monitor for wait and notify.
        final AtomicReference<Boolean> disconnectPermit = new AtomicReference<>();

        connectionDisposable = KAAS.shared
                .selectVirtualKey(SelectVirtualKeyRequest.fromVirtualKeyId(keyId))
                .reactivex()
                .toFlowable()
                .flatMap(virtualKey -> {
                    log("Connecting");
                    // After a retry, retryWhen resubscribes from the top, so selectVirtualKey runs
                    // again before each connect.
                    return KAAS.shared.connect(5, sendAndVerifyKaaSTime).reactivex();
                })
                .retryWhen(throwableFlowable -> throwableFlowable
                        .flatMap(throwable -> {
                            // An unknown key is not retried; the error callback below reports it.
                            if (throwable instanceof VirtualKeyNotFoundException) {
                                return Flowable.error(throwable);
                            }
                            if (throwable instanceof TimeoutException) {
                                handleKaaSAction(HyreKaaSError.NORMAL, keyId, "CONNECT_TO_VEHICLE", "CONNECTION_TIMEOUT");
                            } else if (throwable instanceof BleDisconnectedException) {
                                handleKaaSAction(HyreKaaSError.NORMAL, keyId, "CONNECT_TO_VEHICLE", "BLE_DISCONNECTED");
                            }
                            // Every other error is retried after one second with no limit,
                            // including errors that are not reported. Only disposal of
                            // connectionDisposable ends this loop.
                            return Flowable.timer(1, TimeUnit.SECONDS);
                        }))
                // A disposed stream calls neither callback below, so the waiter is released here.
                .doOnCancel(() -> {
                    synchronized (disconnectPermit) {
                        disconnectPermit.set(true);
                        disconnectPermit.notify();
                    }
                })
                .subscribe(connectionResult -> {
                            // The lock is held while the results are reported, so the waiting
                            // thread resumes only after the events have been emitted.
                            synchronized (disconnectPermit) {
                                log("prepareAndConnectToKey - connected: " + connectionResult.toString());
                                if (connectionResult.isSuccessful()) {
                                    // A connect that succeeded without sending time counts as the
                                    // time sync. After that, a later start or end time error is
                                    // reported as REVOKED instead of triggering another reconnect.
                                    if (!sendAndVerifyKaaSTime) {
                                        hasRanTimeSync = true;
                                    }
                                    handleKaaSAction(null, keyId, "CONNECT_TO_VEHICLE", null);
                                } else {
                                    handleKaaSAction(HyreKaaSError.NORMAL, keyId, "CONNECT_TO_VEHICLE", connectionResult.toString());
                                }
                                disconnectPermit.set(true);
                                disconnectPermit.notify();
                            }
                        },
                        throwable -> {
                            synchronized (disconnectPermit) {
                                if (throwable instanceof VirtualKeyNotFoundException) {
                                    handleKaaSAction(HyreKaaSError.REVOKED, keyId, "CONNECT_TO_VEHICLE", throwable.toString());
                                }
                                handleKaaSAction(HyreKaaSError.NORMAL, keyId, "CONNECT_TO_VEHICLE", throwable.toString());
                                disconnectPermit.set(true);
                                disconnectPermit.notify();
                            }
                        });

        // The handler thread stays blocked here until the first connection result, a terminal
        // error or the disposal of the stream. Retries in between keep it waiting, so tasks posted
        // meanwhile (button clicks, disconnects, reconnects) queue behind this call.
        synchronized (disconnectPermit) {
            // The loop covers spurious wakeups and the case where the stream finished during
            // subscribe. In that case the value is already true and no wait happens.
            while (disconnectPermit.get() == null) {
                try {
                    // An interruption is logged and the wait goes on; only the permit ends it.
                    disconnectPermit.wait();
                } catch (Exception e) {
                    log("prepareAndConnectToKey - Error waiting for semaphore");
                }
            }
            // Reset after release. Later results from the same stream set it again, but nothing is
            // waiting by then.
            disconnectPermit.set(null);
        }
    }

    /**
     * Clears currentKeyId first so queued connects and events are dropped, then disposes of the
     * stream to release a blocked handler thread, then queues the SDK disconnect. There is no
     * promise, so JavaScript gets no result.
     */
    @ReactMethod
    public void disconnectFromVehicle(String keyId) {
        log("Disconnect from vehicle " + keyId);
        this.currentKeyId = null;
        if (connectionDisposable != null) connectionDisposable.dispose();
        handler.post(() -> {
            try {
                _disconnectFromVehicle();
            } catch (SessionClosedException e) {
                log("disconnectFromVehicle: Error when disconnecting, session not open");
            }
        });
    }

    /**
     * Called on the handler thread. The disconnect result or error is only logged.
     */
    public void _disconnectFromVehicle() {
        if (!hasEverCalledConnect) {
            log("Tried to call disconnect, but has never connected, cancel");
            return;
        }
        KAAS.shared.disconnect().reactivex()
                .subscribe(result -> log("Disconnected: " + result), error -> log(error.toString()));
    }

    /**
     * Raw BLE scan callback. It logs each new device once, since BluetoothDevice equality goes by
     * hardware address. It needs seenBLE to have been created by scanForDevices first.
     */
    private final ScanCallback mLeScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if (!seenBLE.contains(device)) {
                log("onLeScan " + device.getAddress() + " (" + device.getName() + ") rssi: " + result.getRssi());
                seenBLE.add(device);
            }
            super.onScanResult(callbackType, result);
        }
    };

    @ReactMethod
    public void scanForVehicle(Promise promise) {
        // Resolves with the scan result's visibility flag, passing 10 to the SDK scan; stream
        // errors reject the promise.
        KAAS.shared.scan(10).reactivex().subscribe(scanResult -> promise.resolve(scanResult.isVisible()),
                promise::reject);
    }

    /**
     * Runs a raw BLE scan outside the SDK for BLE_SCAN_PERIOD. It then reports how many devices it
     * saw, which names match the vehicle pattern, and whether the selected key's Bluetooth name
     * appeared.
     */
    @ReactMethod
    public void scanForDevices(Promise promise) {
        Activity currentActivity = getCurrentActivity();
        boolean bluetoothSupported = currentActivity != null &&
                currentActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (!bluetoothSupported) {
            log("scanForDevices: Bluetooth is not supported");
            promise.reject("scanForDevicesError", "scanForDevices Bluetooth is not supported");
            return;
        }

        BluetoothManager mBluetoothManager;
        BluetoothAdapter mBluetoothAdapter;
        BluetoothLeScanner bluetoothLeScanner;
        // getCurrentActivity is called again here; the check above has just confirmed it was not
        // null.
        mBluetoothManager = (BluetoothManager) getCurrentActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        // There is no scanner while Bluetooth is turned off.
        if (bluetoothLeScanner == null) {
            log("scanForDevices: Bluetooth is not enabled");
            promise.reject("scanForDevicesError", "scanForDevices Bluetooth is not enabled");
            return;
        }
        VirtualKey selectedVirtualKey = null;
        try {
            selectedVirtualKey = KAAS.shared.getSelectedVirtualKey().reactivex().blockingGet();
        } catch (Exception e) {

        }
        // Without a selected key, this fallback string is reported as vin and is compared against
        // device names.
        String vinName = selectedVirtualKey == null ? "NO_BT_NAME_BECAUSE_NO_KEY" : selectedVirtualKey.getBluetoothName();
        log("scanForDevices: Looking for VIN " + vinName);

        // Reset before scanning, so the counts cover only this run.
        seenBLE = new HashSet<>();
        final String vin = vinName;

        // The stop timer runs on abortHandler, which connectToVehicle's wait never blocks. It is
        // posted before startScan.
        abortHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> seenCars = new ArrayList<String>();

                bluetoothLeScanner.stopScan(mLeScanCallback);
                log("scanForDevices: Done scanning");

                boolean found = false;

                for (BluetoothDevice device : seenBLE) {

                    // An exact match on the advertised name. Devices with a null name never match,
                    // because equals is called on vin.
                    if (vin.equals(device.getName())) found = true;
                    // Only devices with a name that matches the prefix pattern count as vehicles.
                    // Two devices with the same name are both added.
                    if (device.getName() != null && Pattern.matches("^ACCM.*$", device.getName())) {
                        seenCars.add(device.getName());
                    }
                }

                WritableMap jsonMap = Arguments.createMap();
                // devices counts every distinct device seen, while vehicle_count counts only the
                // pattern matches.
                jsonMap.putInt("devices", seenBLE.size());
                jsonMap.putInt("vehicle_count", seenCars.size());
                jsonMap.putArray("vehicles", Arguments.makeNativeArray(seenCars));
                jsonMap.putBoolean("found", found);
                jsonMap.putString("vin", vin);
                promise.resolve(jsonMap);
            }
        }, BLE_SCAN_PERIOD);

        bluetoothLeScanner.startScan(mLeScanCallback);
    }


    @ReactMethod
    public void checkBluetoothOn(Promise promise) {
        // A device with no Bluetooth adapter resolves false, just as one with Bluetooth turned off
        // does.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            promise.resolve(bluetoothAdapter.isEnabled());
        } else {
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void clickButton(int command, String keyId) {
        // Queued on handler, so a click made during a connect waits until that connect's first
        // outcome.
        handler.post(() -> _clickButton(command, keyId));
    }

    /**
     * Sends the numbered command only if keyId is current and also the key selected in the SDK.
     * Every outcome is reported with the function name LockError.
     */
    private void _clickButton(int command, String keyId) {

        // A click for a key other than the current one is reported as an error and never sent.
        // handleKaaSAction drops events for a key that is not current, so this one is sent here.
        if (!keyId.equals(currentKeyId)) {
            WritableMap jsonMap = Arguments.createMap();
            jsonMap.putInt("errorCode", 1234);
            jsonMap.putString("function", "LockError");
            jsonMap.putString("message", "Not connected to vehicle anymore");
            jsonMap.putString("keyId", keyId);
            emitEventToApp("KAAS_EVENT", jsonMap);
            return;
        }

        KAAS.shared
                .getSelectedVirtualKey().reactivex()
                .map(new Function<VirtualKey, Observable<?>>() {
                    @Override
                    public Observable<?> apply(VirtualKey virtualKey) throws Exception {
                        // The empty Observable only marks a match. A mismatch throws, so the error
                        // callback reports the wrong key.
                        if (virtualKey.getId().equals(keyId)) {
                            return Observable.empty();
                        }
                        throw new Exception("Wrong key selected");
                    }
                })
                .flatMap(observable -> {
                    Command c;
                    // Mapping: 1 locks, 2 unlocks and disables the immobilizer, 3 releases the
                    // trunk and 4 sounds the horn. Any other number fails and is reported through
                    // the error callback.
                    switch (command) {
                        case 1:
                            c = Command.LOCK;
                            break;
                        case 2:
                            c = Command.UNLOCK_AND_DISABLE_IMMOBILIZER;
                            break;
                        case 3:
                            c = Command.RELEASE_TRUNK;
                            break;
                        case 4:
                            c = Command.SOUND_HORN;
                            break;
                        default:
                            return Single.error(new Throwable("Wrong command selected"));
                    }

                    // Sends the command, passing 10 to the SDK as its second argument.
                    return KAAS.shared.sendCommand(c, 10).reactivex();
                }).subscribe(commandResult -> {
                    if (commandResult.isSuccessful()) {
                        // Success is also reported under LockError, with errorCode 0.
                        handleKaaSAction(null, keyId, "LockError", null);
                    } else {
                        // Trace: the first time error, with hasRanTimeSync false, reports a
                        // generic error and reconnects without sending time. If that reconnect
                        // succeeds, the flag becomes true, and a repeated time error is reported
                        // as KAAS_KEY_INVALID.
                        if (commandResult == CommandResult.START_TIME_ERROR || commandResult == CommandResult.END_TIME_ERROR) {
                            if (!hasRanTimeSync) {
                                handleKaaSAction(HyreKaaSError.NORMAL, keyId, "LockError", commandResult.toString());
                                // connectToVehicle blocks whichever thread delivers this result
                                // until the reconnect reaches its first outcome.
                                reconnectWithTimeSync(keyId);
                            } else {
                                handleKaaSAction(HyreKaaSError.REVOKED, keyId, "LockError", commandResult.toString());
                            }
                        } else {
                            handleKaaSAction(HyreKaaSError.NORMAL, keyId, "LockError", commandResult.getDescription());
                        }
                    }
                },
                throwable -> handleKaaSAction(HyreKaaSError.NORMAL, keyId, "LockError", throwable.toString()));
    }

    /**
     * Reconnects the current key with sendAndVerifyKaaSTime false, after disposing of the old
     * stream.
     */
    private void reconnectWithTimeSync(String keyId) {
        log("Reconnecting with time sync since start or end time errored");
        if (!keyId.equals(currentKeyId)) {
            log("reconnectWithTimeSync - keyId different from currentKeyId - aborting");
            return;
        }

        // Disposing releases any thread waiting in the old connectToVehicle and stops its retry
        // loop.
        if (connectionDisposable != null) connectionDisposable.dispose();

        connectToVehicle(keyId, false);
    }

    /**
     * The one live connection stream. Each connectToVehicle replaces it, and
     * prepareAndConnectToKey, disconnectFromVehicle and reconnectWithTimeSync dispose of it.
     */
    private Disposable connectionDisposable;

    @Override
    public String getName() {
        // The name JavaScript uses to reach this module through NativeModules.
        return "HyreKaaSManager"; //required by React Native
    }

    /**
     * NORMAL gives KAAS_EVENT with a non-zero errorCode; REVOKED gives KAAS_KEY_INVALID.
     */
    private enum HyreKaaSError {
        NORMAL,
        REVOKED
    }
}
