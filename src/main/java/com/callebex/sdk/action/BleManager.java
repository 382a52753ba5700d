/*
 * Finds and links to the vehicle's CSM through CsmBox, whose Link callbacks (onConnected,
 * onDisconnected, onFrame) drive the state machine. A scan polls CsmBox.find until the vehicle
 * appears or the window ends. A connection moves DISCONNECTED to CONNECTING to CONNECTED, and each
 * frame is routed by its kind to the version listeners, the action in progress, the synthesis
 * reader, the clock request or the RSSI loop. Public calls go through run(), and linkLost is where
 * every pending waiter gets its error and the state returns to DISCONNECTED.
 */
package com.callebex.sdk.action;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.callebex.csm.box.CsmBox;
import com.callebex.sdk.action.callback.BleEventListener;
import com.callebex.sdk.action.callback.BleOperationCallback;
import com.callebex.sdk.action.callback.RssiCallback;
import com.callebex.sdk.action.callback.RtcCallback;
import com.callebex.sdk.action.callback.SynthesisCallback;
import com.callebex.sdk.action.listener.BleConnectionEvents;
import com.callebex.sdk.action.listener.BleScanListener;
import com.callebex.sdk.action.listener.ConnectionEventListener;
import com.callebex.sdk.core.convert.HexUtils;
import com.callebex.sdk.core.convert.OtaEventConverter;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.RtcTime;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.service.CalleBexService2;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;
import com.google.android.gms.common.api.GoogleApiClient;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The BLE side of the SDK for one key: finds and connects to the vehicle's CSM, runs actions
 * through ActionCallback and synthesis reads through SynthesisReader, and reports the link's state,
 * its events, the RSSI and the CSM clock. All link work runs on the main looper; one action or read
 * at a time.
 */
public final class BleManager implements CsmBox.Link {

    private static final String TAG = "SdkBleManager";
    private static final long SCAN_MS = 12000; // outlasts HyreOTAManager's 10 s window, which stops the scan
    /**
     * Delay between CsmBox.find polls; a 12000 ms window gives about 25 checks (at 0, 500, ...
     * 11500 ms, then a last one at 12000).
     */
    private static final long SCAN_STEP_MS = 500;
    /**
     * Posted as connectTimeOut when connecting; removed by onConnected or linkLost.
     */
    private static final long CONNECT_MS = 10000;
    // Longest wait of ActionCallback: 12000 ms for the first event, then 6000 ms for completion.
    private static final long ACTION_MS = 18000;
    /**
     * The next read is posted only when an RSSI frame arrives, so readings come every 1000 ms plus
     * the time of a read.
     */
    private static final long RSSI_PERIOD_MS = 1000;

    /**
     * Runs every timer, and the work posted by run() from other threads.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    /**
     * Lookup name for CsmBox.find, both in the scan and when connecting.
     */
    private final String bluetoothName;
    private final GoogleApiClient googleApiClient;
    /**
     * A scan runs while this list is non-empty; only the first listener added starts it.
     */
    private final List<BleScanListener> scanListeners = new ArrayList<>();
    private final List<ConnectionEventListener> connectionListeners = new ArrayList<>();
    /**
     * Dropped without notice in linkLost.
     */
    private final List<BleConnectionEvents> connectionEvents = new ArrayList<>();
    /**
     * Disconnect callbacks that wait for the link to close; all succeed at the end of linkLost,
     * after the state is DISCONNECTED.
     */
    private final List<BleOperationCallback> disconnections = new ArrayList<>();

    /**
     * Volatile because getBluetoothState and isBusy may be read off the main thread.
     */
    private volatile BluetoothState state = BluetoothState.DISCONNECTED;
    private volatile BleEventListener bleEventListener;
    /**
     * Non-null from performAction until endAction; its presence is what isOperationInProgress
     * reports.
     */
    private volatile ActionCallback action;
    private volatile SynthesisReader reader;
    private volatile RtcCallback rtcCallback;
    /**
     * Null whenever there is no link; linkLost clears it first, so a later onDisconnected from the
     * same box is ignored.
     */
    private CsmBox box;
    private long scanStart;
    /**
     * The equipmentAuth flag of the current action: whether its first successful event triggers a
     * synthesis read.
     */
    private boolean confirmAction;
    private Key actionKey;
    /**
     * Null until the first event of the current action; from then on only events with this id
     * reach the action.
     */
    private Long actionId;
    /**
     * Whether the pending clock request was a write, so an RTC frame with no time set is
     * NO_TIME_SET instead of a revoked clock.
     */
    private boolean rtcWritten;
    /**
     * Non-null while the periodic RSSI loop runs.
     */
    private RssiCallback rssiCallback;

    /**
     * Each step polls once; on a find or once 12000 ms have passed, the listeners are copied and
     * the list cleared before any is called, so a listener that adds itself again starts a fresh
     * scan.
     */
    private final Runnable scanStep = new Runnable() {
        @Override
        public void run() {
            boolean found = CsmBox.find(bluetoothName) != null;
            // uptimeMillis does not follow changes of the wall clock, so the window cannot be
            // stretched or cut by them.
            if (!found && SystemClock.uptimeMillis() - scanStart < SCAN_MS) {
                main.postDelayed(this, SCAN_STEP_MS);
                return;
            }
            OtaLogger.log(Log.DEBUG, TAG, "scan ended, vehicle found: " + found);
            List<BleScanListener> listeners = new ArrayList<>(scanListeners);
            scanListeners.clear();
            for (BleScanListener listener : listeners) {
                if (found) {
                    listener.onDeviceFound();
                } else {
                    listener.onBleError(BleError.DEVICE_NOT_FOUND);
                }
            }
        }
    };

    /**
     * Fires when onConnected has not come within CONNECT_MS; waiters then get TIME_OUT_CONNECTION.
     */
    private final Runnable connectTimeOut = new Runnable() {
        @Override
        public void run() {
            linkLost(BleError.TIME_OUT_CONNECTION);
        }
    };

    /**
     * Clears the action after ACTION_MS so new actions are accepted again; its callback is not
     * called from here.
     */
    private final Runnable actionTimeOut = new Runnable() {
        @Override
        public void run() {
            endAction();
        }
    };

    /**
     * Issues one read; the next is scheduled from the RSSI frame in onFrame, so the loop stops
     * once rssiCallback is cleared.
     */
    private final Runnable rssiRead = new Runnable() {
        @Override
        public void run() {
            if (rssiCallback != null && box != null) {
                box.readRssi();
            }
        }
    };

    /**
     * The service is kept as the Context used to look up the Bluetooth adapter; key data without
     * ';' is used whole as the name.
     */
    public BleManager(CalleBexService2 service, String keyData, GoogleApiClient googleApiClient) {
        this.context = service;
        // the virtual key's data starts with the name its vehicle advertises
        this.bluetoothName = keyData.split(";")[0];
        this.googleApiClient = googleApiClient;
    }

    public void setBleEventListener(BleEventListener listener) {
        bleEventListener = listener;
    }

    public BluetoothState getBluetoothState() {
        return state;
    }

    /**
     * Counts only actions, unlike isBusy, which also counts synthesis reads and clock requests.
     */
    public boolean isOperationInProgress() {
        return action != null;
    }

    /**
     * True while an action, a synthesis read or a clock request is waiting for the vehicle.
     */
    public boolean isBusy() {
        return action != null || reader != null || rtcCallback != null;
    }

    /**
     * Each listener gets the outcome of the scan running when it was added; stopScan drops them.
     */
    public void addScanListener(final BleScanListener listener) {
        run(new Runnable() {
            @Override
            public void run() {
                // With Bluetooth off the listener gets its error at once and is not kept.
                if (!isBluetoothOn()) {
                    listener.onBleError(BleError.BLE_NOT_AVAILABLE);
                    return;
                }
                scanListeners.add(listener);
                // Later listeners join the scan already running instead of restarting its window.
                if (scanListeners.size() == 1) {
                    scanStart = SystemClock.uptimeMillis();
                    scanStep.run();
                }
            }
        });
    }

    public void stopScan() {
        run(new Runnable() {
            @Override
            public void run() {
                // Listeners dropped here get no callback at all.
                main.removeCallbacks(scanStep);
                scanListeners.clear();
            }
        });
    }

    /**
     * Connects when no link exists; the listener gets the outcome of this attempt only.
     */
    public void addConnectionListener(final ConnectionEventListener listener) {
        run(new Runnable() {
            @Override
            public void run() {
                if (!isBluetoothOn()) {
                    listener.onBleFailure(BleError.BLE_NOT_AVAILABLE);
                    return;
                }
                // An existing link is reported as an error with RSSI 0, not as a second success.
                if (state == BluetoothState.CONNECTED) {
                    listener.onConnectionError(0, BleError.ALREADY_CONNECTED);
                    return;
                }
                // While CONNECTING the listener waits for the same attempt; while DISCONNECTING it
                // waits too, and linkLost then hands it an error instead of a new link.
                connectionListeners.add(listener);
                if (state != BluetoothState.DISCONNECTED) {
                    return;
                }
                // Not found means linkLost, which errors this listener and every earlier waiter
                // with DEVICE_NOT_FOUND.
                box = CsmBox.find(bluetoothName);
                if (box == null) {
                    linkLost(BleError.DEVICE_NOT_FOUND);
                    return;
                }
                OtaLogger.log(Log.DEBUG, TAG, "connecting");
                setState(BluetoothState.CONNECTING);
                // The timer is posted before connect so that an onConnected coming back during
                // connect still finds it to remove.
                main.postDelayed(connectTimeOut, CONNECT_MS);
                box.connect(BleManager.this);
            }
        });
    }

    /**
     * Listeners of the current link, dropped when it closes. Added where it is called, so a
     * listener added in onConnectedWithRssi gets the versions that follow.
     */
    public void addConnectionEventsListener(BleConnectionEvents listener) {
        connectionEvents.add(listener);
    }

    public void disconnect() {
        disconnect(null);
    }

    /**
     * Succeeds at once when there is no link; an attempt still connecting is aborted.
     */
    public void disconnect(final BleOperationCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                // While CONNECTED the callback waits for linkLost; while DISCONNECTING it joins
                // the close already requested.
                if (state == BluetoothState.CONNECTED || state == BluetoothState.DISCONNECTING) {
                    if (callback != null) {
                        disconnections.add(callback);
                    }
                    if (state == BluetoothState.CONNECTED) {
                        setState(BluetoothState.DISCONNECTING);
                        box.disconnect(BleManager.this);
                    }
                    return;
                }
                // Connection listeners of the aborted attempt get OPERATION_ABORTED; when
                // DISCONNECTED nothing is done but the success.
                if (state == BluetoothState.CONNECTING) {
                    box.disconnect(BleManager.this);
                    linkLost(BleError.OPERATION_ABORTED);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * The phone's Bluetooth went off: the scan and the link end with BLE_NOT_AVAILABLE.
     */
    public void handleBluetoothOff() {
        run(new Runnable() {
            @Override
            public void run() {
                main.removeCallbacks(scanStep);
                List<BleScanListener> listeners = new ArrayList<>(scanListeners);
                scanListeners.clear();
                for (BleScanListener listener : listeners) {
                    listener.onBleError(BleError.BLE_NOT_AVAILABLE);
                }
                // box.disconnect comes before linkLost; linkLost then clears box, so the box's own
                // disconnect report is ignored.
                if (box != null) {
                    box.disconnect(BleManager.this);
                }
                // Runs even without a link, so waiters of a connection attempt also get
                // BLE_NOT_AVAILABLE.
                linkLost(BleError.BLE_NOT_AVAILABLE);
            }
        });
    }

    /**
     * Sends the action with the virtual key; its events go to the callback, then to the event
     * listener. With equipmentAuth the synthesis is read after a successful first event and handed
     * to the callback as its confirmation.
     */
    public void performAction(final boolean equipmentAuth, String token, final VehicleAction vehicleAction,
                              final Key key, final VirtualKey virtualKey, final ActionCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                if (state != BluetoothState.CONNECTED) {
                    callback.onError(BleError.NOT_CONNECTED);
                    return;
                }
                if (isBusy()) {
                    callback.onError(BleError.OPERATION_IN_PROGRESS);
                    return;
                }
                OtaLogger.log(Log.DEBUG, TAG, "perform action " + vehicleAction);
                // actionId is reset so that the first event, whatever its id, is taken as this
                // action's.
                action = callback;
                actionKey = key;
                actionId = null;
                confirmAction = equipmentAuth;
                main.postDelayed(actionTimeOut, ACTION_MS);
                // The code sent is the enum's ordinal, so the order of VehicleAction's constants
                // is part of the protocol.
                box.action(vehicleAction.ordinal(), virtualKey.getKeyData());
            }
        });
    }

    /**
     * For callers that only wait for the action to be done: execute runs once the vehicle
     * confirms it.
     */
    public void performAction(boolean equipmentAuth, String token, VehicleAction vehicleAction, Key key,
                              VirtualKey virtualKey, final CalleBexService2.Callback callback) {
        // Failures are only logged, so execute runs only after a confirmation, and done keeps it
        // to one call.
        performAction(equipmentAuth, token, vehicleAction, key, virtualKey, new ActionCallback(equipmentAuth, vehicleAction) {
            private boolean done;

            @Override
            public void onEventUpdate(EventValue eventValue) {
            }

            @Override
            public void onSynthesisReady(VehicleSynthesis synthesis, boolean isComplete) {
            }

            @Override
            public void onActionFinished(boolean isSuccess, boolean isComplete) {
            }

            @Override
            public void onConfirmed(boolean isComplete) {
                if (!done) {
                    done = true;
                    callback.execute();
                }
            }

            @Override
            public void onFailure(BleError error, boolean isComplete) {
                OtaLogger.log(Log.WARN, TAG, "action " + vehicleAction + " failed: " + error);
            }
        });
    }

    public void readVehicleSynthesis(final Key key, final boolean gpsEnabled, String securityData,
                                     final SynthesisCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                // Refused while an action, a read or a clock request is pending; otherwise read()
                // starts the reader.
                if (state != BluetoothState.CONNECTED) {
                    callback.onError(BleError.NOT_CONNECTED);
                } else if (isBusy()) {
                    callback.onError(BleError.OPERATION_IN_PROGRESS);
                } else {
                    read(key, gpsEnabled, callback);
                }
            }
        });
    }

    /**
     * Asks the CSM for its clock state: configured, or revoked with the random a secured time
     * from the server must carry (see setRtcTime).
     */
    public void configureRtc(final RtcCallback callback) {
        rtc(callback, null);
    }

    /**
     * Writes a secured time (hex: the CSM's random, then epoch seconds) to the CSM.
     */
    public void setRtcTime(String securedTime, RtcCallback callback) {
        rtc(callback, HexUtils.fromHexString(securedTime));
    }

    /**
     * Reads the RSSI every second until stopReadRssi or the end of the link.
     */
    public void readRssi(final RssiCallback callback) {
        // Replacing the callback: the old one gets no further readings, and the pending tick is
        // removed so two loops never run together.
        run(new Runnable() {
            @Override
            public void run() {
                if (state != BluetoothState.CONNECTED) {
                    callback.onBleError(BleError.NOT_CONNECTED);
                    return;
                }
                rssiCallback = callback;
                main.removeCallbacks(rssiRead);
                rssiRead.run();
            }
        });
    }

    public void stopReadRssi() {
        run(new Runnable() {
            @Override
            public void run() {
                // A reading already requested is dropped when its frame comes, since rssiCallback
                // is null by then.
                rssiCallback = null;
                main.removeCallbacks(rssiRead);
            }
        });
    }

    @Override
    public void onConnected(int rssi) {
        // Cancelled first so the timeout cannot close the link just established.
        main.removeCallbacks(connectTimeOut);
        OtaLogger.log(Log.DEBUG, TAG, "connected, RSSI " + rssi);
        setState(BluetoothState.CONNECTED);
        // Copied and cleared before calling, so a listener may disconnect or add listeners from
        // its callback.
        List<ConnectionEventListener> listeners = new ArrayList<>(connectionListeners);
        connectionListeners.clear();
        for (ConnectionEventListener listener : listeners) {
            listener.onConnectedWithRssi(rssi);
        }
    }

    @Override
    public void onDisconnected() {
        // When box is null linkLost has already run (timeout, abort, Bluetooth off) and this
        // report is ignored; a close that was asked for gives OPERATION_ABORTED, any other
        // NOT_CONNECTED.
        if (box != null) {
            linkLost(state == BluetoothState.DISCONNECTING ? BleError.OPERATION_ABORTED : BleError.NOT_CONNECTED);
        }
    }

    @Override
    public void onFrame(int kind, byte[] value) {
        switch (kind) {
            case CsmBox.VERSIONS:
                // Two floats in ByteBuffer's default big-endian order, CSM version then BLE
                // version; a value shorter than 8 bytes throws BufferUnderflowException.
                ByteBuffer versions = ByteBuffer.wrap(value);
                Float csmVersion = versions.getFloat();
                Float bleVersion = versions.getFloat();
                for (BleConnectionEvents listener : new ArrayList<>(connectionEvents)) {
                    listener.onVersionsReceived(csmVersion, bleVersion);
                }
                break;
            case CsmBox.EVENT:
                // One frame can carry several events; each goes through onEvent in turn.
                for (EventValue eventValue : EventValue.read(value)) {
                    onEvent(eventValue);
                }
                break;
            case CsmBox.SYNTHESIS:
                // Synthesis and GPS frames with no reader in progress are dropped.
                if (reader != null) {
                    reader.decodeSynthesis(value);
                }
                break;
            case CsmBox.GPS:
                if (reader != null) {
                    reader.decodeGpsPosition(value);
                }
                break;
            case CsmBox.RTC:
                // Cleared before the callback runs, so a new clock request can be made from inside
                // it; a frame with no request pending is ignored.
                RtcCallback callback = rtcCallback;
                rtcCallback = null;
                RtcTime rtcTime = new RtcTime(value);
                if (callback == null) {
                    return;
                }
                // Time set gives configured; after a write no time set is NO_TIME_SET; after a
                // read no time set is revoked, with the RtcTime carrying the CSM's random.
                if (rtcTime.isTimeSet()) {
                    callback.onRtcConfigured();
                } else if (rtcWritten) {
                    callback.onBleError(BleError.NO_TIME_SET);
                } else {
                    callback.onRtcRevoked(rtcTime);
                }
                break;
            case CsmBox.RSSI:
                if (rssiCallback != null) {
                    // The signed byte widens to int, so a raw 0xC4 reads as -60; the status is
                    // always GATT_SUCCESS.
                    rssiCallback.onRssiRead(value[0], BluetoothGatt.GATT_SUCCESS);
                    main.postDelayed(rssiRead, RSSI_PERIOD_MS);
                }
                break;
        }
    }

    /**
     * The action in progress gets the event first. It stays in progress only while a successful
     * door event waits for its completion event.
     */
    private void onEvent(EventValue eventValue) {
        OtaOperation operation = OtaEventConverter.toOtaOperation(eventValue.getEventByte());
        OtaState otaState = OtaEventConverter.toOtaState(eventValue.getEventByte());
        OtaLogger.log(Log.DEBUG, TAG, "event " + eventValue.getEventByte() + " for action " + eventValue.getActionId());
        final ActionCallback current = action;
        // With actionId null the first event is accepted; after that, events of another id skip
        // the action but still reach the event listener.
        if (current != null && (actionId == null || actionId.equals(eventValue.getActionId()))) {
            current.handleEvent(eventValue);
            // REVOKED counts as success only for ENABLE_ENGINE; every other operation needs OK.
            boolean success = otaState == OtaState.OK
                    || (operation == OtaOperation.ENABLE_ENGINE && otaState == OtaState.REVOKED);
            // Checked before actionId is set below, so the confirming read happens only on the
            // first event; no reader can be running, because readVehicleSynthesis refuses while an
            // action is set.
            if (actionId == null && success && confirmAction) {
                read(actionKey, false, new SynthesisCallback() {
                    @Override
                    public void onSynthesisRead(VehicleSynthesis synthesis) {
                        current.setSynthesis(synthesis);
                    }

                    @Override
                    public void onError(BleError error) {
                        OtaLogger.log(Log.WARN, TAG, "no synthesis to confirm the action: " + error);
                    }
                });
            }
            actionId = eventValue.getActionId();
            // For example UNLOCK_DOORS with OK or GRACE_PERIOD keeps the action for its completion
            // event, while ENABLE_ENGINE with OK ends it at once.
            boolean door = operation == OtaOperation.LOCK_DOORS || operation == OtaOperation.UNLOCK_DOORS;
            if (!door || (otaState != OtaState.OK && otaState != OtaState.GRACE_PERIOD)) {
                endAction();
            }
        }
        BleEventListener listener = bleEventListener;
        if (listener != null) {
            listener.onEvent(eventValue);
        }
    }

    /**
     * actionId and confirmAction are left as they are; performAction sets both again.
     */
    private void endAction() {
        main.removeCallbacks(actionTimeOut);
        action = null;
        actionKey = null;
    }

    /**
     * Callers check state and isBusy first. The reader is set before readSynthesis so frames
     * coming back find it, and both results pass through endRead so a superseded reader never
     * reports.
     */
    private void read(Key key, boolean gpsEnabled, final SynthesisCallback callback) {
        SynthesisReader synthesisReader = new SynthesisReader(key, gpsEnabled, googleApiClient) {
            @Override
            public void onSynthesisReady(VehicleSynthesis synthesis) {
                if (endRead(this)) {
                    callback.onSynthesisRead(synthesis);
                }
            }

            @Override
            public void onError(BleError error) {
                if (endRead(this)) {
                    callback.onError(error);
                }
            }
        };
        reader = synthesisReader;
        synthesisReader.start();
        box.readSynthesis();
    }

    /**
     * Only the reader in progress reports, and only once.
     */
    private boolean endRead(SynthesisReader synthesisReader) {
        // Compared by identity, so a reader replaced by a newer one, or already ended, is refused.
        if (reader != synthesisReader) {
            return false;
        }
        reader = null;
        synthesisReader.cancelAllTimeOuts();
        return true;
    }

    private void rtc(final RtcCallback callback, final byte[] securedTime) {
        run(new Runnable() {
            @Override
            public void run() {
                if (state != BluetoothState.CONNECTED) {
                    callback.onBleError(BleError.NOT_CONNECTED);
                    return;
                }
                // Only another clock request blocks this one; an action or a synthesis read in
                // progress does not.
                if (rtcCallback != null) {
                    callback.onBleError(BleError.OPERATION_IN_PROGRESS);
                    return;
                }
                rtcCallback = callback;
                rtcWritten = securedTime != null;
                if (rtcWritten) {
                    box.writeRtc(securedTime);
                } else {
                    box.readRtc();
                }
            }
        });
    }

    /**
     * The link is gone, or never came: everything waiting on it ends with the error.
     */
    private void linkLost(BleError error) {
        OtaLogger.log(Log.DEBUG, TAG, "link closed: " + error);
        // Timers are cancelled and box cleared before any callback, so no timer or box report can
        // call linkLost a second time for this link.
        main.removeCallbacks(connectTimeOut);
        main.removeCallbacks(rssiRead);
        box = null;
        connectionEvents.clear();
        List<ConnectionEventListener> listeners = new ArrayList<>(connectionListeners);
        connectionListeners.clear();
        for (ConnectionEventListener listener : listeners) {
            listener.onConnectionError(0, error);
        }
        ActionCallback current = action;
        // endAction runs before onError, so the action is no longer in progress when its callback
        // hears of the error.
        endAction();
        if (current != null) {
            current.onError(error);
        }
        SynthesisReader synthesisReader = reader;
        if (synthesisReader != null) {
            // No explicit clear is needed: the reader's onError goes through endRead, which clears
            // reader and cancels its timeouts.
            synthesisReader.onError(error);
        }
        RtcCallback rtc = rtcCallback;
        rtcCallback = null;
        if (rtc != null) {
            rtc.onBleError(error);
        }
        RssiCallback rssi = rssiCallback;
        rssiCallback = null;
        if (rssi != null) {
            rssi.onBleError(error);
        }
        // Set only after every waiter has its error, so the disconnect callbacks below see
        // DISCONNECTED.
        setState(BluetoothState.DISCONNECTED);
        List<BleOperationCallback> callbacks = new ArrayList<>(disconnections);
        disconnections.clear();
        for (BleOperationCallback callback : callbacks) {
            callback.onSuccess();
        }
    }

    private void setState(BluetoothState newState) {
        BluetoothState oldState = state;
        // The same state is not reported again, e.g. linkLost on an idle manager sends no change.
        if (oldState == newState) {
            return;
        }
        state = newState;
        BleEventListener listener = bleEventListener;
        if (listener != null) {
            listener.onStateChanged(newState, oldState);
        }
    }

    private boolean isBluetoothOn() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // False when the service, the adapter or its enabled flag is missing.
        return manager != null && manager.getAdapter() != null && manager.getAdapter().isEnabled();
    }

    private void run(Runnable work) {
        // On the main thread the work runs at once, so callbacks can fire before the public method
        // returns; from other threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
        } else {
            main.post(work);
        }
    }
}
