/*
 * Bridges a vehicle key SDK service to React Native JavaScript. JS calls are posted onto one
 * HandlerThread, and each queued worker starts an asynchronous SDK or Bluetooth call, then blocks
 * on hyreOtaLock until a callback stores true or false there, so operations run one after another.
 * Outcomes reach JS through promises or through handleOtaAction, which emits OTA_EVENT or
 * OTA_KEY_INVALIDATED_FAILURE and retries connection-type failures after one second while
 * wantConnect and appIsActive still allow it. Host lifecycle callbacks reconnect to the SDK's used
 * key on resume and disconnect on pause or destroy. setOtaSdk has to be called before JS uses the
 * module, since most paths dereference the service without a null check.
 */
package no.obvelor.common.otasdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.callebex.sdk.service.CalleBexService;
import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.callback.EnableKeyCallback;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.callback.GetKeyCallback;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.ble.callback.BleConnectionCallback;
import com.callebex.sdk.service.ble.callback.BleDisconnectionCallback;
import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleScanCallback;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionOneCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionTwoCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.request.OtaSessionRequest;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

import java.util.TimeZone;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * Instance fields hold the connect intent, the foreground flag and the result slots, shared
 * between the JS bridge thread, the HyreOTAThread worker, the abort thread and whatever threads
 * the SDK and Bluetooth callbacks run on. The static context and service fields are shared by all
 * instances, and the last constructor or setOtaSdk call wins.
 */
public class OtaSDKModule extends ReactContextBaseJavaModule implements LifecycleEventListener {
    /**
     * Button numbers exported to JS by getConstants. _clickButton switches on the same ints as
     * literal case labels: 1 locks, 2 and 5 both unlock (2 asks for engine start, 5 does not), and
     * 3 and 4 run the two unnamed actions. Changing a value here means changing that switch with
     * it.
     */
    public enum HyreButton {
        LOCK(1),
        UNLOCK(2),
        BUTTON3(3),
        BUTTON4(4),
        UNLOCK_WITHOUT_ENGINE_START(5);

        private final int value;

        HyreButton(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Static so the static log and emitEventToApp can reach it; set by the constructor. log skips
     * the event while it is null, but emitEventToApp dereferences it directly.
     */
    private static ReactApplicationContext context;
    /**
     * Replaced by a fresh set at the start of each _scanForDevices, filled by mLeScanCallback and
     * read by that scan's timeout runnable, both under the hyreOtaLock monitor; null until the
     * first such scan.
     */
    private HashSet<BluetoothDevice> seenBLE; //copy use in scanForDevices
    /**
     * Set true by connectToVehicleWithKey and false by stopConnectLoopAndDisconnect, both on the
     * bridge thread. prepareAndConnectToKey returns when it is false, which is what ends the
     * one-second reconnect loop in handleOtaAction.
     */
    private boolean wantConnect = false; // user want to connect to a vehicle
    /**
     * Cleared by onHostPause and onHostDestroy, set by onHostResume. While false,
     * prepareAndConnectToKey returns at once, so queued connects and pending retries do nothing in
     * the background.
     */
    private boolean appIsActive = true; // app is in the foreground
    /**
     * Installed from outside through setOtaSdk. Only the lifecycle runnables check it for null;
     * the React methods and workers call getOtaSdk() directly and would throw a
     * NullPointerException while it is unset.
     */
    private static CalleBexService _service;
    /**
     * Last token passed to openSession; the queued _openSession reads this field when it runs, not
     * the argument it was queued with.
     */
    private String accessDeviceToken;

    /**
     * Set just before the first connect and never cleared. disconnectFromVehicle returns early
     * until it is true, so no disconnect is sent to an SDK that was never asked to connect.
     */
    private boolean hasEverCalledConnect = false;
    /**
     * Tri-state result slot and monitor: null means pending, true or false is the outcome. A
     * worker starts an SDK call, waits while the value is null, then sets it back to null so the
     * next worker starts pending again. The same monitor is also taken around seenBLE and in the
     * scan callbacks that check scanForVehicleState.
     */
    private final AtomicReference<Boolean> hyreOtaLock; // Lock for each transaction with the OTA to prevent concurrency issues
    /**
     * A separate slot, so a disconnect result, including one that arrives after its 200 ms wait
     * gave up, is never read as the result of the hyreOtaLock operation that follows it in
     * prepareAndConnectToKey.
     */
    private final AtomicReference<Boolean> hyreOtaDisconnectLock; // Lock for disconnect from OTA to prevent concurrency issues
    /**
     * Single worker thread. Queued requests run here one at a time, and most block in wait until
     * their callback fires, so those callbacks have to arrive on some other thread.
     */
    private final HandlerThread thread; // Executor for the whole module
    private final Handler handler;
    /**
     * Runs the scan timeouts. They cannot go on the module handler, because that thread is blocked
     * in wait for the very scan they end.
     */
    private final HandlerThread abortThread; // abort scans after a timeout
    private final Handler abortHandler;

    /**
     * Lets only the first of device found, scan error and timeout settle the scanForVehicle
     * promise; the later ones see COMPLETE and do nothing.
     */
    private ScanForVehicleState scanForVehicleState = ScanForVehicleState.NOT_STARTED;

    /**
     * Also the fixed scan length of scanForDevices.
     */
    private static final long SCAN_PERIOD = 10000; // 10 seconds for scanforvehicle

    /**
     * Registers for host lifecycle events, starts both handler threads and hands this instance to
     * BTReceiver. The threads exist before any React method can post to them.
     */
    public OtaSDKModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
        accessDeviceToken = "";
        reactContext.addLifecycleEventListener(this);
        hyreOtaLock = new AtomicReference<>();
        hyreOtaDisconnectLock = new AtomicReference<>();
        thread = new HandlerThread("HyreOTAThread");
        thread.start();
        handler = new Handler(thread.getLooper());

        abortThread = new HandlerThread("HyreOTAAbortThread");
        abortThread.start();
        abortHandler = new Handler(abortThread.getLooper());

        BTReceiver.setSdkModule(this);
    }

    /**
     * The name under which the module appears in NativeModules on the JS side.
     */
    @Override
    public String getName() {
        return "HyreOTAManager";
    }

    /** @noinspection unused*/
    @ReactMethod
    public void requestUserBluetoothPermission() {
    }

    /**
     * Stores the shared service for every instance; it has to be called before any JS request
     * reaches the module.
     */
    public static void setOtaSdk(CalleBexService service) {
        _service = service;
    }

    public static CalleBexService getOtaSdk() { return _service; }


    @Override
    public Map<String, Object> getConstants() {
        // Exposes the HyreButton numbers so JS passes clickButton the same values that the switch
        // in _clickButton expects.
        final Map<String, Object> constants = new HashMap<>();
        constants.put("LOCK", HyreButton.LOCK.getValue());
        constants.put("UNLOCK", HyreButton.UNLOCK.getValue());
        constants.put("BUTTON3", HyreButton.BUTTON3.getValue());
        constants.put("BUTTON4", HyreButton.BUTTON4.getValue());
        constants.put("UNLOCK_WITHOUT_ENGINE_START", HyreButton.UNLOCK_WITHOUT_ENGINE_START.getValue());
        return constants;
    }

    @Override
    public void onHostResume() {
        log("onHostResume()");
        // Set before posting, so the queued reconnect passes the foreground check in
        // prepareAndConnectToKey.
        appIsActive = true;
        // The reconnect runs on the worker behind any queued requests. It happens only when the
        // SDK already has a used key, and prepareAndConnectToKey still returns unless JS asked to
        // connect, so resuming alone never starts a connection.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getOtaSdk() != null) {
                    OtaKey currentKey = getOtaSdk().getUsedKey();
                    String currentKeyId = null;
                    if (currentKey != null) {
                        currentKeyId = currentKey.getOtaId().toString();
                    }
                    // Passing the used key's own id makes prepareAndConnectToKey skip switchToKey
                    // and only disconnect and connect again.
                    if (currentKeyId != null)
                        OtaSDKModule.this.prepareAndConnectToKey(currentKeyId);
                }
            }

        });
    }

    @Override
    public void onHostPause() {
        log("onHostPause()");
        // Cleared before posting, so any connect or retry still queued aborts when it runs.
        appIsActive = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getOtaSdk() != null) {
                    // Waits at most 200 ms for the disconnect result before the worker moves on.
                    OtaSDKModule.this.disconnectFromVehicle(200);
                }
            }
        });
    }

    @Override
    public void onHostDestroy() {
        log("onHostDestroy()");
        // Same as onHostPause: the foreground flag goes false first, then a disconnect with a 200
        // ms wait is queued.
        appIsActive = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getOtaSdk() != null) {
                    OtaSDKModule.this.disconnectFromVehicle(200);
                }
            }
        });
    }

    private static void log(String msg) {
        // Timestamp format: date, a literal T, time of day with milliseconds, then a literal Z,
        // all read from one calendar instance because the < flag reuses the same argument.
        final String timestamp = String.format("%tFT%<tT.%<tLZ",
                Calendar.getInstance(TimeZone.getTimeZone("Z"))
        );
        // Each message goes to logcat under a fixed tag and, once context is set, also to JS as an
        // OTA_DEBUG_BT_LOG event carrying the timestamp and the message.
        Log.d("HYRE_DEBUG_BT", "[" + timestamp + "] log(message: " + msg + ")");

        WritableMap map = Arguments.createMap();
        map.putString("timestamp", timestamp);
        map.putString("message", msg);
        if (context != null) {
            emitEventToApp("OTA_DEBUG_BT_LOG", map);
        }
    }

    /**
     * Sends an event through the React device event emitter. params may be null, as for
     * OTA_KEY_INVALIDATED_FAILURE, and context must already have been set by the constructor.
     */
    public static void emitEventToApp(String eventName, @Nullable Object params) {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    /**
     * Static hook that only logs the state change; nothing here reacts to Bluetooth turning on or
     * off.
     */
    public static void onBluetoothStateChanged(BluetoothState bluetoothState, BluetoothState previousState) {
        log("onBluetoothStateChanged(bluetoothState: " + bluetoothState + ", previousState: " + previousState + ")");
    }

    /**
     * Static hook that only logs the operation and its state.
     */
    public static void onActionPerformed(OtaOperation otaOperation, OtaState otaState) {
        log("onActionPerformed(otaOperation: " + otaOperation + ", otaState: " + otaState + ")");
    }


    /**
     * Like postToLocalQueue, this keeps every pending runnable, and runs this one after the delay.
     */
    public void postDelayedToLocalQueue(Runnable runnable, long delayMillis) {
        // Uses the same worker thread, so once the delay expires the runnable still waits behind
        // any worker blocked in wait.
        log("postDelayedToLocalQueue");
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Queues the runnable behind all queued work, so every request runs and settles its promise.
     * Work already running is not interrupted.
     */
    public void postToLocalQueue(Runnable runnable) {
        // Every post emits its own debug log event, so queued work shows in the JS log stream.
        log("postToLocalQueue");
        handler.post(runnable);
    }

    /**
     * Central result handler. otaError is 0 for success, a BleError ordinal, an ApiCode value, -1
     * when BLE is unsupported, or 1342 for a failed switchToKey. Results for a key that is no
     * longer the SDK's used key are dropped, except 1342, whose key never became the used key.
     */
    public void handleOtaAction(int otaError, String keyId, String method, String message) {
        log("handleOtaAction(otaError:" + otaError + ", function: " + method + " keyId:" + keyId + " message:" + message + ")");
        // getOtaSdk() must be set here. With no used key, currentKeyId stays null, so every result
        // except 1342 is dropped. keyId must not be null, because equals is called on it.
        OtaKey currentKey = getOtaSdk().getUsedKey();
        String currentKeyId = null;
        if (currentKey != null) {
            currentKeyId = currentKey.getOtaId().toString();
        }
        // Example: a late callback for key 42 after JS switched to key 7 returns here, with no
        // event and no retry.
        if (!keyId.equals(currentKeyId) && otaError != 1342) {
            log("currentOtaId " + currentKeyId + " is different from keyId " + keyId + " when ota action enters - aborting");
            return;
        }
        // Codes are compared with BleError ordinals, so reordering that enum changes which codes
        // take which branch below.
        final boolean success = (otaError == 0);

        // 1342 belongs to the key-invalid group, so a failed switchToKey ends in
        // OTA_KEY_INVALIDATED_FAILURE and never retries.
        if (
            !success &&
            (otaError == BleError.KEY_INVALID.ordinal() ||
            otaError == BleError.KEY_INVALIDATED.ordinal() ||
            otaError == BleError.TOKENS_NOT_MATCHING.ordinal() ||
            otaError == 1342)
        ) {
            // The key can no longer be used; no reconnect and no OTA_EVENT
            emitEventToApp("OTA_KEY_INVALIDATED_FAILURE", null);
            return;
        }
        else if (
            !success &&
            (otaError == BleError.TIME_OUT_CONNECTION.ordinal() ||
            otaError == BleError.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED.ordinal() ||
            otaError == BleError.TIME_OUT_ACTION.ordinal() ||
            otaError == BleError.DEVICE_NOT_FOUND.ordinal() ||
            otaError == BleError.OUT_OF_RANGE.ordinal() ||
            otaError == BleError.CONNECTION_ERROR.ordinal() ||
            otaError == BleError.INTERNAL_ERROR.ordinal() ||
            otaError == BleError.OPERATION_ABORTED.ordinal() ||
            otaError == BleError.NOT_CONNECTED.ordinal())
        ) {
            // Retry the connection after one second if the key is still the current one
            final String finalKeyId = keyId;
            // A fresh Timer per failure gives a one-shot one-second delay. Its run cancels the
            // timer so the timer thread ends, then posts the reconnect onto the worker so it
            // queues behind other requests instead of running on the timer thread. Unlike the
            // branch above there is no return, so the failure is still emitted as OTA_EVENT.
            final Timer retryTimer = new Timer();
            retryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    retryTimer.cancel();
                    OtaSDKModule.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            OtaKey currentKey = getOtaSdk().getUsedKey();
                            String withinTimerCurrentKeyId = null;
                            if (currentKey != null) {
                                withinTimerCurrentKeyId = currentKey.getOtaId().toString();
                            }
                            // Checked again after the delay, since JS may have switched keys
                            // meanwhile. prepareAndConnectToKey then applies the wantConnect and
                            // appIsActive checks, so a failing connect repeats this cycle about
                            // once a second until it succeeds, JS stops it, or the app is
                            // backgrounded.
                            if (!keyId.equals(withinTimerCurrentKeyId)) {
                                log("currentOtaId " + withinTimerCurrentKeyId + " is different from keyId " + keyId + " when after sleep - aborting");
                                return;
                            }
                            OtaSDKModule.this.prepareAndConnectToKey(finalKeyId);
                        }
                    });
                }
            }, 1000);
        }

        // ALREADY_CONNECTED is in neither list above, so it neither retries nor invalidates, and
        // JS sees it as success with code 0.
        if (!success && otaError == BleError.ALREADY_CONNECTED.ordinal()) {
            otaError = 0;
        }

        // OTA_EVENT payload: the code after the rewrite above, the operation label given by the
        // caller, the message and the key id.
        WritableMap map = Arguments.createMap();
        map.putInt("errorCode", otaError);
        map.putString("function", method);
        map.putString("message", message);
        map.putString("keyId", keyId);
        emitEventToApp ("OTA_EVENT", map);
    }

    public boolean isSupported() {
        // Get a hold on the activity
        Activity mActivity = getCurrentActivity();

        // With no current activity the method answers false, and prepareAndConnectToKey then
        // reports -1 with BLE_NOT_SUPPORTED.
        if (mActivity == null) {
            return false;
        }

        // Check to see if the FEATURE_BLUETOOTH_LE feature is available
        return mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Runs on the worker thread. It returns unless JS wants a connection and the app is in the
     * foreground, checks BLE support, drops any current link with a 200 ms wait, switches the SDK
     * to keyId if that is not the used key, then connects and blocks until a connect callback
     * arrives. Example: with used key 7, keyId 42 leads to disconnect, switchToKey(42), then
     * connect; keyId 7 skips the switch.
     */
    private void prepareAndConnectToKey(String keyId) {
        log("prepareAndConnectToKey " + keyId);
        if (!wantConnect) {
            log("prepareAndConnectToKey - wantConnect is false - aborting");
            return;
        }

        if (!appIsActive) {
            log("prepareAndConnectToKey - app is backgrounded - aborting");
            return;
        }

        OtaKey currentKey = getOtaSdk().getUsedKey();
        String currentKeyId = currentKey != null ? Long.toString(currentKey.getOtaId()) : null;
        if (!isSupported()) {
            log("BT not supported - reject");
            // -1 is in neither list in handleOtaAction, so it is only emitted as OTA_EVENT, and
            // only when keyId is the used key.
            handleOtaAction(-1, keyId, "ConnectToVehicle", "BLE_NOT_SUPPORTED");
            return;
        }

        log("prepareAndConnectToKey - disconnectFromVehicle");
        // The disconnect returns early when there is no used key or connect was never called, so
        // the first connect after start skips it.
        disconnectFromVehicle(200);

        if (!keyId.equals(currentKeyId)) {
            log("prapareAndConnectToKey - different key from current key, start switchToKey");
            // On false the failure was already reported as 1342, which handleOtaAction turns into
            // OTA_KEY_INVALIDATED_FAILURE.
            if(!switchToKey(keyId)) {
                log("Returning since switchtokey is false");
                return;
            }
        }

        log("prepareAndConnectToKey - Connecting to vehicle");
        final String finalKeyId = keyId;
        // Set before connect is called, so later disconnects are no longer skipped.
        this.hasEverCalledConnect = true;
        getOtaSdk().connect(false, new BleConnectionCallback() {
            @Override
            public void onConnected() {
                // The result is stored and reported while holding the monitor, then notify wakes
                // the wait below. On a connection-type error handleOtaAction also schedules the
                // retry timer from here.
                synchronized (hyreOtaLock) {
                    hyreOtaLock.set(true);
                    handleOtaAction(0, finalKeyId, "ConnectToVehicle", "NoError");
                    hyreOtaLock.notify();
                }
            }

            @Override
            public void onBleError(BleError e) {
                synchronized (hyreOtaLock) {
                    hyreOtaLock.set(false);
                    handleOtaAction(e.ordinal(), finalKeyId, "ConnectToVehicle", e.name());
                    hyreOtaLock.notify();
                }
            }
        });

        // The loop condition covers a callback that fired before this block was entered: the value
        // is already non-null, so no wait happens and no notify is lost. The outcome was already
        // reported, so the slot is only reset to null.
        synchronized (hyreOtaLock) {
            while (hyreOtaLock.get() == null) {
                try {
                    hyreOtaLock.wait();
                } catch (Exception e) {
                    log("prepareAndConnectToKey - Error waiting for semaphore");
                }
            }
            hyreOtaLock.set(null);
        }
    }

    /**
     *
     * @param keyId The OTA key id
     * @return true if the key was switched, false otherwise
     */
    private boolean switchToKey(String keyId) {
        log("switchToKey(keyId: " + keyId + ")");
        final String finalKeyId = keyId;
        // -1 stays the id when keyId is not a decimal long, and is passed on to getOtaKey as it
        // is.
        long _keyId = -1;
        try {
            _keyId = Long.valueOf(finalKeyId);
        } catch(Exception e) {
        }

        try {
            // A throw from either call is reported as 1342 and makes the method return false. The
            // wait below ends only through onKeySwitched or that catch, because the callback has
            // no failure method.
            OtaKey key = getOtaSdk().getOtaKey(_keyId, null);
            getOtaSdk().switchToKey(key, new SwitchToKeyCallback() {
                @Override
                public void onKeySwitched(OtaKey otaKey) {
                    synchronized (hyreOtaLock) {
                        hyreOtaLock.set(true);
                        log("switchToKey success");
                        hyreOtaLock.notify();
                    }
                }
            });
        } catch (Exception e) {
            synchronized (hyreOtaLock) {
                hyreOtaLock.set(false);
                handleOtaAction(1342, finalKeyId, "SwitchToKey", "SWITCH_TO_KEY_ERROR");
                hyreOtaLock.notify();
            }
        }

        synchronized (hyreOtaLock) {
            while (hyreOtaLock.get() == null) {
                try {
                    hyreOtaLock.wait();
                } catch (Exception e) {
                    log("switchToKey - Error waiting semaphore");
                }
            }

            // The loop only exits on a non-null value, so unboxing here cannot meet null; the slot
            // is reset in the same step.
            boolean result = hyreOtaLock.getAndSet(null);
            log("result: " + result);
            return result;
        }
    }

    /**
     * Builds an access-device session request from the token and waits for authentication. JS gets
     * only "Success" or a rejection with the generic message Error; the ApiCode or exception
     * appears only in the debug log.
     */
    private void _openSession(final String deviceToken, final Promise promise) {
        log("openSession()");

        try {
            OtaSessionRequest request = new OtaSessionRequest.AccessDeviceBuilder(deviceToken)
                    .create();

            getOtaSdk().openSession(request, new AuthenticateCallback() {
                @Override
                public void onAuthenticated() {
                    synchronized (hyreOtaLock) {
                        hyreOtaLock.set(true);
                        log("_openSession - success");
                        // The promise is settled under the monitor before notify, so it is settled
                        // before the worker moves on to the next request.
                        promise.resolve("Success");
                        hyreOtaLock.notify();
                    }
                }

                @Override
                public void onApiError(HttpStatus httpStatus, ApiCode apiCode) {
                    synchronized (hyreOtaLock) {
                        hyreOtaLock.set(false);
                        log("_openSession - failure, ApiCode: " + apiCode);
                        promise.reject(new Throwable("Error"));
                        hyreOtaLock.notify();
                    }
                }
            });
        } catch (Exception e) {
            // A throw from the request builder or from openSession settles the promise the same
            // way as an API error, so the wait below still ends.
            synchronized (hyreOtaLock) {
                hyreOtaLock.set(false);
                log("_openSession - failure, exception: " + e);
                promise.reject(new Throwable("Error"));
                hyreOtaLock.notify();
            }
        }

        synchronized (hyreOtaLock) {
            while (hyreOtaLock.get() == null) {
                try {
                    hyreOtaLock.wait();
                } catch (Exception e) {
                    log("_openSession - Error waiting semaphore");
                }
            }
            hyreOtaLock.set(null);
        }
    }

    /**
     * With no used key, or before any connect, it returns without touching either lock. Otherwise
     * it asks the SDK to disconnect and waits at most timeout ms; a timeout of 0 would wait until
     * a callback arrives, as Object.wait treats 0 as no limit.
     */
    private void disconnectFromVehicle(long timeout) {
        OtaKey key = getOtaSdk().getUsedKey();
        String currentKeyId = null;
        if (key != null) {
            currentKeyId = Long.toString(key.getOtaId());
        }
        log("disconnectFromVehicle(), currentKey: " + currentKeyId);
        if (currentKeyId == null) { // no key selected to disconnet with
            log("no current key, not connected, stop disconnect, return");
            return;
        }

        if (!hasEverCalledConnect) {
            log("tried to disconnect, but has never called connect, return");
            return;
        }

        // Both callbacks and the catch block set a non-null result, which ends the wait early. A
        // result that arrived after an earlier wait timed out is cleared first.
        hyreOtaDisconnectLock.set(null);
        try {
            getOtaSdk().disconnect(new BleDisconnectionCallback() {
                @Override
                public void onDisconnected() {
                    synchronized (hyreOtaDisconnectLock) {
                        log("disconnectFromVehicle success");
                        hyreOtaDisconnectLock.set(true);
                        hyreOtaDisconnectLock.notify();
                    }
                }

                @Override
                public void onBleError(BleError e) {
                    synchronized (hyreOtaDisconnectLock) {
                        log("disconnectFromVehicle error");
                        hyreOtaDisconnectLock.set(false);
                        hyreOtaDisconnectLock.notify();
                    }
                }
            });
        } catch (Exception e) {
            synchronized (hyreOtaDisconnectLock) {

                log("disconnectFromVehicle error");
                hyreOtaDisconnectLock.set(false);
                hyreOtaDisconnectLock.notify();
            }
        }

        // Wait once for the result, at most the given timeout
        synchronized (hyreOtaDisconnectLock) {
            // The loop exits after one wait whether it was notified or timed out; only an
            // interrupted wait loops again. A result set before this block leaves the loop without
            // any wait.
            while (hyreOtaDisconnectLock.get() == null) {
                try {
                    hyreOtaDisconnectLock.wait(timeout);
                } catch (Exception e) {
                    log("disconnectFromVehicle - Error waiting semaphore with timeout: " + timeout);
                    continue;
                }
                break;
            }
            // Reset so the next call starts pending. A callback arriving after the timeout sets it
            // again, and the clear at the start of the next call removes that value.
            hyreOtaDisconnectLock.set(null);
        }
    }

    /** @noinspection unused*/
    @ReactMethod
    public void connectToVehicleWithKey(String keyId) {
        log("react connectVehicleWithKey call, keyId: " + keyId);
        // Set on the bridge thread before queuing, so the queued prepareAndConnectToKey and any
        // later retries pass their wantConnect check.
        wantConnect = true;
        final String finalKeyId = keyId;
        postToLocalQueue(new Runnable() {
            @Override
            public void run() {
                OtaSDKModule.this.prepareAndConnectToKey(finalKeyId);
            }
        });
    }

    /** @noinspection unused*/
    @ReactMethod
    public void stopConnectLoopAndDisconnect(String keyId) {
        log("react stopConnectLoopAndDisconnect call, keyId: " + keyId);
        // Cleared at once on the bridge thread, so a connect or retry still queued returns when it
        // runs, even before this disconnect is reached.
        wantConnect = false;
        postToLocalQueue(new Runnable() {
            @Override
            public void run() {
                // CoreException must be unchecked, since disconnectFromVehicle declares nothing.
                // It can only come from calls outside the disconnect call's own catch, such as
                // getUsedKey.
                try {
                    OtaSDKModule.this.disconnectFromVehicle(200);
                } catch (CoreException e) {
                    log("disconnectFromVehicle: Error when disconnecting, session not open");
                }
            }
        });
    }

    /** @noinspection unused*/
    @ReactMethod
    public void closeSession() {
        // Queued so it runs after pending work. It returns nothing to JS and leaves wantConnect
        // unchanged.
        log("react closeSession call");
        postToLocalQueue(new Runnable() {
            @Override
            public void run() {
                getOtaSdk().closeSession();
            }
        });
    }

    /** @noinspection unused*/
    @ReactMethod
    public void openSession(String accessDeviceToken, Promise promise) {
        log("react updateDeviceToken call");
        // The token is kept when it differs from the last one passed in. The same token is
        // opened again too: the SDK answers at once while its session is open.
        if (!this.accessDeviceToken.equals(accessDeviceToken)) {
            this.accessDeviceToken = accessDeviceToken;
        }

        // Because the runnable reads the field, two quick calls with tokens A then B both open
        // sessions with B, each settling its own promise.
        postToLocalQueue(new Runnable() {
            @Override
            public void run() {
                OtaSDKModule.this._openSession(OtaSDKModule.this.accessDeviceToken, promise);
            }
        });
    }

    /** @noinspection unused*/
    @ReactMethod
    public void getAccessDeviceToken(boolean force, Promise promise) {
        // Runs on the bridge thread, not the worker, and resolves with whatever the SDK returns
        // for the force flag.
        log("react accessDeviceToken call, force: " + force);
        promise.resolve(getOtaSdk().getAccessDeviceToken(force));
    }

    /** @noinspection unused*/
    @ReactMethod
    public void getRemoteKeys() {
        // Not queued. Each key from the server is only written to the debug log as id, external
        // id, begin, end, enabled flag and VIN; nothing is returned to JS, and an API error is
        // only logged as well.
        log("react remoteKeys call");
        getOtaSdk().getKeys(new GetKeysCallback() {
            @Override
            public void onGetKeys(List<OtaKey> list) {
                for (int i = 0; i < list.size(); i++) {
                    OtaKey otaKey = list.get(i);
                    log("remote key: " + otaKey.getOtaId() + " " + otaKey.getExtId() + " " + otaKey.getBeginDate() + " " + otaKey.getEndDate() + " " + otaKey.isEnabled() + " " + otaKey.getVehicle().getVin());
                }
            }

            @Override
            public void onApiError(HttpStatus statusCode, ApiCode code) {
                log("getRemoteKeys - failure, ApiCode: " + code);
            }

        });
    }

    /** @noinspection unused*/
    @ReactMethod
    public void getLocalKeys() {
        // Synchronous on the bridge thread. As with getRemoteKeys, the stored keys only appear in
        // the debug log.
        log("react localKeys call");
        List<OtaKey> keys = getOtaSdk().getLocalKeys();
        for (int i = 0; i < keys.size(); i++) {
            OtaKey otaKey = keys.get(i);
            log("local key: " + otaKey.getOtaId() + " " + otaKey.getExtId() + " " + otaKey.getBeginDate() + " " + otaKey.getEndDate() + " " + otaKey.isEnabled() + " " + otaKey.getVehicle().getVin());
        }
    }

    /** @noinspection unused*/
    @ReactMethod
    public void scanForVehicle(final Promise promise) {
        // Queued so the scan waits for any running request. The promise resolves true when a
        // device is found, false after SCAN_PERIOD with none, and rejects on a BLE error.
        this.postToLocalQueue(new Runnable() {
            @Override
            public void run() {
                _scanForVehicle(promise);
            }
        });
    }

    private void _scanForVehicle(final Promise promise) {
        // The state and the timeout are both in place before scan is called, so an early callback
        // finds RUNNING.
        this.scanForVehicleState = ScanForVehicleState.RUNNING;
        log("react scanForVehicle call");
        // An earlier scan that completed before its timeout left that timeout pending: it goes, so
        // it cannot stop this scan.
        abortHandler.removeCallbacksAndMessages(null);
        // The removal above cannot cancel a scanForDevices timeout, because the worker only
        // reaches this point after that scan's own timeout has run and ended its wait.
        abortHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                log("scanForVehicle stopScanning");
                // timeout, force abort
                synchronized (hyreOtaLock) {
                    // Example: a device found after 3 s sets COMPLETE; when this timeout then runs
                    // at 10 s it finds COMPLETE and does nothing, so the promise is settled only
                    // once.
                    if (scanForVehicleState != ScanForVehicleState.COMPLETE) {
                        hyreOtaLock.set(false);
                        getOtaSdk().stopScanning();
                        promise.resolve(false);
                        hyreOtaLock.notify();
                        scanForVehicleState = ScanForVehicleState.COMPLETE;
                    }
                }
            }
        }, SCAN_PERIOD);

        // All three paths set a non-null result under the monitor, so the wait below ends on
        // whichever comes first.
        getOtaSdk().scan(new BleScanCallback() {
            @Override
            public void onDeviceFound() {
                synchronized (hyreOtaLock) {
                    if (scanForVehicleState != ScanForVehicleState.COMPLETE) {
                        hyreOtaLock.set(true);
                        log("scanForVehicle vehicle found");
                        promise.resolve(true);
                        hyreOtaLock.notify();
                        scanForVehicleState = ScanForVehicleState.COMPLETE;
                    }
                }
            }

            @Override
            public void onBleError(BleError e) {
                synchronized (hyreOtaLock) {
                    if (scanForVehicleState != ScanForVehicleState.COMPLETE) {
                        hyreOtaLock.set(false);
                        log("scanForVehicle error " + e);
                        promise.reject("ScanForVehicleError", "ScanForVehicleError " + e);
                        hyreOtaLock.notify();
                        scanForVehicleState = ScanForVehicleState.COMPLETE;
                    }
                }
            }
        });

        // Blocks the worker until found, error or the 10 s timeout.
        synchronized (hyreOtaLock) {
            while (hyreOtaLock.get() == null) {
                try {
                    hyreOtaLock.wait();
                } catch (Exception e) {
                    log("scanForvehicle - Error waiting for semaphore");
                }
            }
            hyreOtaLock.set(null);
        }

    }

    /** @noinspection unused*/
    @ReactMethod
    public void scanForDevices(final Promise promise) {
        // Queued like scanForVehicle. This scan uses the platform Bluetooth adapter directly,
        // always runs for the full SCAN_PERIOD and resolves with a summary map instead of stopping
        // at the first match.
        this.postToLocalQueue(new Runnable() {
            @Override
            public void run() {
                _scanForDevices(promise);
            }
        });
    }

    private void _scanForDevices(final Promise promise) {
        log("react scanForDevices call");

        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            // A missing adapter rejects at once, before any timeout or scan starts, so the worker
            // never waits.
            log("scanForDevices: Bluetooth is not supported");
            promise.reject("scanForDevicesError", "scanForDevices Bluetooth is not supported");
            return;
        }

        String currentVIN = null;
        OtaKey currentKey = getOtaSdk().getUsedKey();
        // Without a used key the placeholder keeps scanned_vin non-null for the equals call in the
        // timeout.
        currentVIN = (currentKey == null) ? "NO_VIN_BECAUSE_NO_KEY" : currentKey.getVehicle().getVin();
        log("scanForDevices: Looking for VIN " + currentVIN);

        // A fresh set per scan; the scan callback reads the field, so it adds to this set.
        this.seenBLE = new HashSet<>();

        final String scanned_vin = currentVIN;
        // The timeout is the only path that ends this scan: after SCAN_PERIOD it stops the scan,
        // builds the result and releases the worker.
        abortHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (hyreOtaLock) {
                    hyreOtaLock.set(true);

                    List<String> vehicle_ids = new ArrayList<>();

                    boolean found = false;

                    // Stopping uses the same callback object that started the scan, because the
                    // platform identifies the scan by it.
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                    log("scanForDevices: Done scanning");

                    // Iterated under the monitor that onLeScan also takes, so no device is added
                    // mid-loop.
                    for (BluetoothDevice device: seenBLE) {
                        // found is true when any seen device's advertised name equals the VIN
                        // exactly; a device without a name never matches.
                        if (scanned_vin.equals(device.getName())) {
                            found = true;
                        }

                        // Only names of exactly 17 upper-case letters or digits are listed; one
                        // lower-case letter or an 18th character excludes a name. Two addresses
                        // that advertise the same name put it in the list twice.
                        if (
                                (device.getName() != null) &&
                                        (Pattern.matches("^[A-Z0-9]{17}$", device.getName()))
                        ) {
                            vehicle_ids.add(device.getName());
                        }
                    }

                    WritableMap map = Arguments.createMap();
                    // devices counts distinct addresses, while vehicle_count counts the matching
                    // names, repeats included.
                    map.putInt  ("devices",       seenBLE.size() );
                    map.putInt  ("vehicle_count", vehicle_ids.size() );
                    map.putArray("vehicles",      Arguments.makeNativeArray(vehicle_ids) );

                    map.putBoolean("found", found);
                    map.putString("vin",    scanned_vin);

                    // The result was set to true before resolving, so after notify the waiting
                    // worker leaves its loop.
                    promise.resolve(map);

                    hyreOtaLock.notify();
                }
            }
        }, SCAN_PERIOD);

        // Started only after the timeout is posted, so the scan always has an end.
        bluetoothAdapter.startLeScan(mLeScanCallback);

        synchronized (hyreOtaLock) {
            while (hyreOtaLock.get() == null) {
                try {
                    hyreOtaLock.wait();
                } catch (Exception e) {
                    log("scanForvehicle - Error waiting for semaphore");
                }
            }
            hyreOtaLock.set(null);
        }
    }


    /**
     * One shared callback instance, created with the module, so stopLeScan gets the same object
     * that startLeScan got. It only runs once a scan has started, and by then seenBLE holds that
     * scan's set.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            // BluetoothDevice equality is by hardware address, so repeated advertisements from one
            // device add nothing.
            // The abort thread reads the set under the same lock.
            synchronized (hyreOtaLock) {
                if (!seenBLE.contains(device)) {
                    log("onLeScan " + device.getAddress() + " (" + device.getName() + ") rssi: " + rssi);
                    seenBLE.add(device);
                }
            }
        }
    };

    /** @noinspection unused*/
    @ReactMethod
    public void getAndEnableKey(final String keyId, final Promise promise) {
        // Queued; the promise resolves with the enabled key's id as a decimal string.
        postToLocalQueue(new Runnable() {
            @Override
            public void run() {
                _getAndEnableKey(keyId, promise);
            }
        });
    }

        /**
         * Two chained calls share one wait: getKey, then enableKey on success. The slot stays null
         * until enableKey answers, so the worker blocks through both. API errors also go through
         * handleOtaAction, which drops them unless keyId is the used key, and then reject with a
         * fixed code.
         */
        private void _getAndEnableKey(final String keyId, final Promise promise) {
        log("react getAndEnableKey call, keyId: " + keyId);

        // -1 if keyId is not a decimal long; that value is still sent in both requests.
        long _keyId = -1;
        try {
            _keyId = Long.valueOf(keyId);
        } catch(Exception e) {
        }
        final Long keyIdValue = _keyId;
        try {
            OtaKeyRequest getKeyRequest = new OtaKeyRequest.GetKeyBuilder()
                    .setOtaId(keyIdValue)
                    .create();

            getOtaSdk().getKey(getKeyRequest, new GetKeyCallback() {
                @Override
                public void onGetKey(OtaKey otaKey) {
                    log("getKey success, keyId: " + keyId);
                    OtaKeyRequest enableKeyRequest = new OtaKeyRequest.EnableKeyBuilder(keyIdValue)
                            .create();

                    getOtaSdk().enableKey(enableKeyRequest, new EnableKeyCallback() {
                        @Override
                        public void onEnableKey(OtaKey otaKey) {
                            synchronized (hyreOtaLock) {
                                log("enableKey success, keyId: " + keyId);
                                hyreOtaLock.set(true);
                                promise.resolve(Long.toString(otaKey.getOtaId()));
                                hyreOtaLock.notify();
                            }
                        }
                        @Override
                        public void onApiError(HttpStatus httpStatus, ApiCode apiCode) {
                            synchronized (hyreOtaLock) {
                                hyreOtaLock.set(false);
                                handleOtaAction(apiCode.getReturnCode(), keyId, "EnableKeyError", apiCode.name());
                                promise.reject("GetAndEnableKeyError", "GetAndEnableKeyError");
                                hyreOtaLock.notify();
                            }
                        }
                    });
                }

                @Override
                public void onApiError(HttpStatus httpStatus, ApiCode apiCode) {
                    synchronized (hyreOtaLock) {
                        hyreOtaLock.set(false);
                        handleOtaAction(apiCode.getReturnCode(), keyId, "GetKeyError", apiCode.name());
                        promise.reject("GetAndEnableKeyError", "GetAndEnableKeyError");
                        hyreOtaLock.notify();
                    }
                }
            });
        } catch (Exception e) {
            // A throw from building or sending the getKey request rejects with the exception
            // attached but sends no event.
            synchronized (hyreOtaLock) {
                hyreOtaLock.set(false);
                promise.reject("GetAndEnableKeyError", "GetAndEnableKeyError", e);
                hyreOtaLock.notify();
            }
        }

        synchronized (hyreOtaLock) {
            while (hyreOtaLock.get() == null) {
                try {
                    hyreOtaLock.wait();
                } catch (Exception e) {
                    log("getAndEnableKey - Error waiting getAndEnableKey");
                }
            }
            hyreOtaLock.set(null);
        }
    }

    /** @noinspection unused*/
    @ReactMethod
    public void endKey(final String keyId) {
        // Queued; the outcome reaches JS only as OTA_EVENT through handleOtaAction, and only when
        // keyId is the used key.
        postToLocalQueue(new Runnable() {
            @Override
            public void run() {
                _endKey(keyId);
            }
        });
    }

    private void _endKey(final String keyId) {
        log("react endKey call, keyId: " + keyId);
        long _keyId = -1;
        try {
            _keyId = Long.valueOf(keyId);
        } catch(Exception e) {
        }
        final long finalKeyId = _keyId;
        try {
            OtaKeyRequest request = new OtaKeyRequest.GetKeyBuilder()
                    .setOtaId(finalKeyId)
                    .create();

            getOtaSdk().endKey(request, new EndKeyCallback() {
                @Override
                public void onEndKey(OtaKey otaKey) {
                    synchronized (hyreOtaLock) {
                        hyreOtaLock.set(true);
                        // Success is reported with code 0 under the label EndKeyError, the same
                        // label failures use, so JS tells them apart by errorCode.
                        handleOtaAction(0, keyId, "EndKeyError", "NoError");
                        hyreOtaLock.notify();
                    }
                }

                @Override
                public void onApiError(HttpStatus httpStatus, ApiCode apiCode) {
                    synchronized (hyreOtaLock) {
                        hyreOtaLock.set(false);
                        handleOtaAction(apiCode.getReturnCode(), keyId, "EndKeyError", apiCode.name());
                        hyreOtaLock.notify();
                    }
                }
            });
        } catch (Exception e) {
            synchronized (hyreOtaLock) {
                hyreOtaLock.set(false);
                // A thrown exception is reported with the UNKNOWN ordinal and the exception
                // message, which may be null.
                handleOtaAction(BleError.UNKNOWN.ordinal(), keyId, "EndKeyError", e.getMessage());
                hyreOtaLock.notify();
            }
        }

        synchronized (hyreOtaLock) {
            while (hyreOtaLock.get() == null) {
                try {
                    hyreOtaLock.wait();
                } catch (Exception e) {
                    log("endKey - Error waiting sempahore");
                }
            }
            hyreOtaLock.set(null);
        }
    }

    /** @noinspection unused*/
    @ReactMethod
    public void checkBluetoothOn(Promise promise) {
        // Answers at once on the bridge thread; a device without an adapter reports false, the
        // same as a disabled one.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter != null) {
            promise.resolve(mBluetoothAdapter.isEnabled());
        } else {
            promise.resolve(false);
        }
    }

    /** @noinspection unused*/
    @ReactMethod
    public void clickButton(final int number, final String keyId) {
        // Queued, so a button press waits for any running connect or scan to finish.
        postToLocalQueue(new Runnable() {
            @Override
            public void run() {
                _clickButton(number, keyId);
            }
        });
    }

    private void _clickButton(final int number, final String keyId) {
        log("react button call, number: " + number + ", keyId: " + keyId);
        OtaKey currentKey = getOtaSdk().getUsedKey();
        String currentKeyId = currentKey != null ? Long.toString(currentKey.getOtaId()) : null;
        // A press for another key first runs the whole connect sequence. That sequence may return
        // early, for example while wantConnect is false, and the action below is still sent.
        if (currentKeyId == null || !currentKeyId.equals(keyId)) {
            prepareAndConnectToKey(keyId);
        }

        // Each case starts one SDK action whose callbacks or catch set the result; the single wait
        // after the switch covers them all.
        switch (number) {
            case 1:
                try {
                    getOtaSdk().lockDoors(false,
                            new BleLockDoorsCallback() {
                        @Override
                        public void onLockPerformed(boolean result) {
                            synchronized (hyreOtaLock) {
                                hyreOtaLock.set(true);
                                // As with endKey, success is reported with code 0 under the same
                                // label that failures use.
                                handleOtaAction(0, keyId, "LockError", "NoError");
                                hyreOtaLock.notify();
                            }
                        }

                        @Override
                        public void onBleError(BleError e) {
                            synchronized (hyreOtaLock) {
                                hyreOtaLock.set(false);
                                handleOtaAction(e.ordinal(), keyId, "LockError", e.name());
                                hyreOtaLock.notify();
                            }
                        }
                    });
                } catch (Exception e) {
                    synchronized (hyreOtaLock) {
                        hyreOtaLock.set(false);
                        // The code sent is the exception object's hashCode, which has no fixed
                        // meaning; it passes through handleOtaAction like any other code.
                        handleOtaAction(e.hashCode(), keyId, "LockError", e.getMessage());
                        hyreOtaLock.notify();
                    }
                }
                break;
            case 2:
            case 5:
                try {
                    // Example: number 2 sends unlock with startEngine true, and number 5 reaches
                    // the same call with it false.
                    boolean startEngine = false;
                    if (number == HyreButton.UNLOCK.getValue()) {
                        startEngine = true;
                    }
                    getOtaSdk().unlockDoors(false,
                            startEngine,
                            new BleUnlockDoorsCallback() {
                                @Override
                                public void onUnlockPerformed(boolean result) {
                                    synchronized (hyreOtaLock) {
                                        hyreOtaLock.set(true);
                                        handleOtaAction(0, keyId, "UnlockError", "NoError");
                                        hyreOtaLock.notify();
                                    }
                                }

                                @Override
                                public void onBleError(BleError e) {
                                    synchronized (hyreOtaLock) {
                                        hyreOtaLock.set(false);
                                        handleOtaAction(e.ordinal(), keyId, "UnlockError", e.name());
                                        hyreOtaLock.notify();
                                    }
                                }
                            });
                } catch (Exception e) {
                    synchronized (hyreOtaLock) {
                        hyreOtaLock.set(false);
                        handleOtaAction(e.hashCode(), keyId, "UnlockError", e.getMessage());
                        hyreOtaLock.notify();
                    }
                }
                break;

            case 3:
                try {
                    // Button 3 runs the SDK's first unnamed action; its results are labelled
                    // Button3Error, with code 0 on success.
                    getOtaSdk().unnamedActionOne(false,
                            new BleUnnamedActionOneCallback() {
                                @Override
                                public void onUnnamedActionOne() {
                                    synchronized (hyreOtaLock) {
                                        hyreOtaLock.set(true);
                                        handleOtaAction(0, keyId, "Button3Error", "NoError");
                                        hyreOtaLock.notify();
                                    }
                                }

                                @Override
                                public void onBleError(BleError e) {
                                    synchronized (hyreOtaLock) {
                                        hyreOtaLock.set(false);
                                        handleOtaAction(e.ordinal(), keyId, "Button3Error", e.name());
                                        hyreOtaLock.notify();
                                    }
                                }
                            });
                } catch (Exception e) {
                    synchronized (hyreOtaLock) {
                        hyreOtaLock.set(false);
                        handleOtaAction(e.hashCode(), keyId, "Button3Error", e.getMessage());
                        hyreOtaLock.notify();
                    }
                }
                break;

            case 4:
                try {
                    // Button 4 runs the second unnamed action, with results labelled Button4Error
                    // in the same way.
                    getOtaSdk().unnamedActionTwo(false,
                            new BleUnnamedActionTwoCallback() {
                                @Override
                                public void onUnnamedActionTwo() {
                                    synchronized (hyreOtaLock) {
                                        hyreOtaLock.set(true);
                                        handleOtaAction(0, keyId, "Button4Error", "NoError");
                                        hyreOtaLock.notify();
                                    }
                                }

                                @Override
                                public void onBleError(BleError e) {
                                    synchronized (hyreOtaLock) {
                                        hyreOtaLock.set(false);
                                        handleOtaAction(e.ordinal(), keyId, "Button4Error", e.name());
                                        hyreOtaLock.notify();
                                    }
                                }
                            });
                } catch (Exception e) {
                    synchronized (hyreOtaLock) {
                        hyreOtaLock.set(false);
                        handleOtaAction(e.hashCode(), keyId, "Button4Error", e.getMessage());
                        hyreOtaLock.notify();
                    }
                }
                break;

            default:
                // Returns before the wait, because no action was started and nothing would ever
                // set the result.
                log("clickButton error!");
                return;
        }

        synchronized (hyreOtaLock) {
            while (hyreOtaLock.get() == null) {
                try {
                    hyreOtaLock.wait();
                } catch (Exception e) {
                    log("clickButton - Error waiting sempahore");
                }
            }
            hyreOtaLock.set(null);
        }
    }

    /**
     * NOT_STARTED holds only before the first scanForVehicle; after that the state moves between
     * RUNNING and COMPLETE.
     */
    private enum ScanForVehicleState {
        NOT_STARTED, RUNNING, COMPLETE
    }
}
