package com.callebex.sdk.service;

import android.app.Service;
import android.os.Build;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.action.exception.BleException;
import com.callebex.sdk.action.listener.BleConnectionEvents;
import com.callebex.sdk.action.listener.BleScanListener;
import com.callebex.sdk.action.listener.ConnectionEventListener;
import com.callebex.sdk.action.listener.RtcCallback;
import com.callebex.sdk.api.Api;
import com.callebex.sdk.api.dto.request.SdkVehicleRequest;
import com.callebex.sdk.core.listener.SdkListener;
import com.callebex.sdk.core.listener.SdkStateListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.RtcTime;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.service.api.callback.GetVehiclesCallback;
import com.callebex.sdk.service.api.callback.SyncVehicleDataCallback;
import com.callebex.sdk.service.ble.callback.BleConnectionCallback;
import com.callebex.sdk.service.ble.callback.BleListener;
import com.callebex.sdk.service.ble.callback.BleScanCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.object.request.OtaVehicleRequest;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Android service that runs the SDK's vehicle, RTC and BLE operations. Every public-facing
 * operation except registerBleEvents throws CoreException when the security manager reports the
 * SDK as not authenticated, before any other check.
 */
public class CalleBexService2 extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SdkListener, SdkStateListener {
    // Shared state counters; depending on their parity some paths deliberately divide by zero
    // or dereference null.
    static int opCounter = 0;
    static int opIndex = 0;

    /**
     * Maps a BLE listener id to its listener. Each id holds one listener, so registering the same
     * id again replaces the earlier one.
     */
    private HashMap<Integer, BleListener> mBleEventCallback = new HashMap<>();


    Api mApi;
    Key mUsedKey;
    /**
     * A single thread runs database tasks one at a time, in the order they are submitted, off the
     * caller's thread.
     */
    Executor databaseExecutor = Executors.newSingleThreadExecutor();

    public abstract static class ServiceAction {
        public abstract void perform();
    }

    enum LogSource {
        CSM,
        EXTERNAL,
        INTERNAL
    }

    /**
     * Only queues the sync and returns. The result reaches the caller through the callback once
     * the queued task runs.
     */
    protected synchronized void syncVehicleData(SyncVehicleDataCallback callback) {
        int i = opIndex + 54 - 1;
        opCounter = i % 128;
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        this.databaseExecutor.execute(new SyncVehicleDataTask(this, callback));
        int i2 = opCounter;
        int i3 = (i2 ^ 0x39) - ~-(-((i2 & 0x39) << 1)) - 1;
        opIndex = i3 % 128;
        if (i3 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * The authentication check comes before the argument checks, so an unauthenticated call with a
     * null request throws CoreException rather than IllegalArgumentException.
     */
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
                // Only page and size are copied into the API request.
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
        // Reached only when the request is null or fails isValid(), because the valid path returns
        // early. The message tells the two cases apart.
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
     * Returns without calling the callback when rtcTime is null, when no key is in use, or when
     * the key has no key info. Callers get no signal in those cases.
     */
    private void setSecuredRtcTime(RtcTime rtcTime, RtcCallback callback) {
        int i = opIndex;
        int i1 = i & ~0x51 | ~i & 0x51;
        int i2 = (i & 0x51) << 1;
        int i3 = (i1 ^ i2) + ((i2 & i1) << 1);
        int i4 = i3 % 128;
        opCounter = i4;
        if (i3 % 2 != 0) {
            int i5 = 16 / 0;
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
            // The request pairs the current key's id with the random value from the given RtcTime.
            this.mApi.getSecuredRtcTime(this.mUsedKey.getKeyInfo().getId(), rtcTime.getRandom(), new SecuredRtcTimeTask(this, callback));
            int i6 = opCounter;
            int i7 = (i6 & 0x3f) + (i6 | 0x3f);
            opIndex = i7 % 128;
            if (i7 % 2 == 0) {
                ((CalleBexService2) null).hashCode();
            }
        }
    }

    /**
     * API levels below 21 always get mode 0. Newer levels get mode 2 or 3, chosen by the parity of
     * the shared counter.
     */
    protected void scan(BleScanCallback bleScanCallback) {
        int i = opIndex + 51 - 1;
        opCounter = (((i | 0xffffffff) << 1) - ~i) % 128;
        int mode;
        if (Build.VERSION.SDK_INT < 21) {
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
            int i11 = 77 / 0;
        }
    }

    /**
     * A null callback is allowed: the forwarding listener checks for null before each event.
     */
    protected void scan(int i, final BleScanCallback bleScanCallback) {
        int i1 = opCounter;
        int i2 = (i1 ^ 1 | i1 & 1) << 1;
        int i3 = -(~i1 & 1 | i1 & ~1);
        opIndex = ((i2 ^ i3) + ((i3 & i2) << 1)) % 128;
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        } else if (getBleManager() != null) {
            // Each call adds a new scan listener. Repeated scans therefore register several
            // listeners on the BLE manager.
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
        // With no BLE manager, no scan starts. A non-null callback receives TOKENS_EMPTY instead,
        // and the method returns normally.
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
            int i14 = 82 / 0;
        }
    }

    /**
     * Does nothing when no BLE manager exists, so it is harmless to call before any scan has
     * started.
     */
    protected void stopScanning() {
        int i = opCounter;
        opIndex = ((i & ~0x19 | ~i & 0x19) - ~((i & 0x19) << 1) - 1) % 128;
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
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
     * z controls whether a connected notification is shown. With no BLE manager, the callback, if
     * any, gets TOKENS_EMPTY and no connection is attempted.
     */
    protected void connect(boolean z, BleConnectionCallback bleConnectionCallback) {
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
                int i5 = 38 / 0;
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
        // Bridges connection events to the caller's callback. It holds the service so it can
        // update the cached versions and show the notification.
        final class ConnectionHandler implements ConnectionEventListener, BleConnectionEvents {
            private CalleBexService2 owner;
            private boolean showNotification;
            private BleConnectionCallback connectionCallback;

            ConnectionHandler(CalleBexService2 calleBexService, boolean z, BleConnectionCallback bleConnectionCallback) {
                this.owner = calleBexService;
                this.showNotification = z;
                this.connectionCallback = bleConnectionCallback;
            }

            @Override
            public final void onBleFailure(BleError bleError) {
                if (this.connectionCallback != null) {
                    this.connectionCallback.onConnected();
                }
            }

            @Override
            public final void onConnectedWithRssi(int i) {
                // Cached versions are cleared on every new connection. Values from an earlier link
                // can't be read before this link reports its own.
                this.owner.csmVersion = null;
                this.owner.bleVersion = null;
                this.owner.log("connect", "showNotification::".concat(String.valueOf(this.showNotification)), LogSource.EXTERNAL, "onConnected", "RSSI:".concat(String.valueOf(i)), true);
                if (this.showNotification) {
                    this.owner.showConnectedNotification();
                }
                // The handler subscribes to connection events only once a link exists, so events
                // from before the connection never reach it.
                this.owner.getBleManager().addConnectionEventsListener((BleConnectionEvents) this);
            }

            @Override
            public final void onVersionsReceived(Float f, Float f2) {
                // Success is reported here, after both versions are stored, not when the raw
                // connection is made. Code in onConnected can read the new versions.
                this.owner.csmVersion = f;
                this.owner.bleVersion = f2;
                if (this.connectionCallback != null) {
                    this.connectionCallback.onConnected();
                }
            }

            @Override
            public final void onConnectionError(int i, BleError bleError) {
                this.owner.log("connect", "showNotification::".concat(String.valueOf(this.showNotification)), LogSource.EXTERNAL, "onConnectionError::".concat(String.valueOf(bleError)), "RSSI:".concat(String.valueOf(i)), false);
                if (this.connectionCallback != null) {
                    this.connectionCallback.onBleError(bleError);
                }
            }
        }
        ConnectionHandler connectionHandler = new ConnectionHandler(this, z, bleConnectionCallback);
        getBleManager().addConnectionListener((ConnectionEventListener) connectionHandler);
        int i6 = opCounter;
        int i7 = i6 & 0x31;
        int i8 = (i6 ^ 0x31 | i7) << 1;
        int i9 = -((i6 | 0x31) & ~i7);
        int i10 = (i8 ^ i9) + ((i9 & i8) << 1);
        opIndex = i10 % 128;
        if (i10 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Same as connect(true, ...), which always shows the connected notification.
     */
    protected void connect(BleConnectionCallback bleConnectionCallback) {
        int i = opIndex;
        opCounter = ((i & 0x49) + (i | 0x49)) % 128;
        connect(true, bleConnectionCallback);
        int i2 = opIndex + 37;
        opCounter = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 64 / 0;
        }
    }

    /**
     * Returns true only when the listener was stored. Returns false when BLE is unavailable or the
     * listener is null. An existing id is overwritten after a log entry.
     */
    protected boolean registerBleEvents(int bleClass, BleListener bleListener) {
        int i = opIndex;
        int i1 = (i ^ 0x6b) - ~-(-((i & 0x6b) << 1)) - 1;
        opCounter = i1 % 128;
        int parity = i1 % 2;
        try {
            // Checked before touching the map, so devices without BLE never get a listener
            // registered.
            boolean hasSystemFeature = getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
            if (parity != 0) {
                ((CalleBexService2) null).hashCode();
            }
            if (!hasSystemFeature) {
                // Thrown only to be caught below, where it is logged and turned into a false
                // return.
                throw new BleException(BleError.BLE_NOT_AVAILABLE, "Bluetooth Low energy is not available");
            }
            if (bleListener != null) {
                if (this.mBleEventCallback.get(Integer.valueOf(bleClass)) != null) {
                    int i2 = opCounter;
                    int i3 = i2 & ~9 | ~i2 & 9;
                    int i4 = (i2 & 9) << 1;
                    int i5 = ((i3 | i4) << 1) - (i4 ^ i3);
                    opIndex = i5 % 128;
                    if (i5 % 2 != 0) {
                        OtaLogger.log(5, "CalleBexService", "register BLE Event on an existing one");
                    } else {
                        OtaLogger.log(3, "CalleBexService", "register BLE Event on an existing one");
                    }
                    int i6 = opCounter;
                    opIndex = ((i6 & ~0x47 | ~i6 & 0x47) - ~-(-((i6 & 0x47) << 1)) - 1) % 128;
                }
                OtaLogger.log(3, "CalleBexService", "register BLE listener with id ".concat(String.valueOf(bleClass)));
                // Put runs whether or not the id was already present; the earlier listener is
                // dropped.
                this.mBleEventCallback.put(Integer.valueOf(bleClass), bleListener);
                int i7 = opIndex;
                int i8 = i7 & 0x75;
                int i9 = (i7 ^ 0x75 | i8) << 1;
                int i10 = -((i7 | 0x75) & ~i8);
                int i11 = ((i9 | i10) << 1) - (i10 ^ i9);
                opCounter = i11 % 128;
                if (i11 % 2 != 0) {
                    int length = ((Object[]) null).length;
                }
                return true;
            }
            // A null listener is logged as an error and leaves the map unchanged.
            int i12 = opCounter;
            opIndex = ((i12 ^ 0x31) + ((i12 & 0x31) << 1)) % 128;
            OtaLogger.log(6, "CalleBexService", "BleListener can not be null");
            int i13 = opCounter;
            int i14 = i13 & ~0x23 | ~i13 & 0x23;
            int i15 = (i13 & 0x23) << 1;
            int i16 = ((i14 | i15) << 1) - (i15 ^ i14);
            opIndex = i16 % 128;
            if (i16 % 2 == 0) {
                ((CalleBexService2) null).hashCode();
            }
            return false;
        } catch (BleException e) {
            OtaLogger.log(6, "CalleBexService", "Cannot register BLE listener because: ".concat(String.valueOf(e.getMessage())));
            return false;
        }
    }
}
