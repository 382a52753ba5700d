package com.callebex.sdk.service;

import android.app.Service;

import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.core.listener.SdkListener;
import com.callebex.sdk.core.listener.SdkStateListener;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.helper.KeyService;
import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionOneCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionThreeCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionTwoCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.core.exception.CoreException;

/**
 * Bluetooth vehicle-action entry points. Each one checks SDK authentication, then the BLE manager,
 * then the virtual key, and only then sends the action with a listener.
 */
public class CalleBexService2 extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SdkListener, SdkStateListener {
    // Counters shared by the methods of this class.
    static int counterPrimary;
    static int counterSecondary;
    Float csmVersion;
    Key mUsedKey;

    public abstract static class Callback2 {
        public abstract void execute2();
    }

    /**
     * force is passed on to the listener as well as used to choose the unlock variant below.
     */
    protected void unlockDoors(boolean equipmentAuth, boolean force, BleUnlockDoorsCallback callback) {
        boolean temp = true;
        // A missing authentication throws instead of reaching the callback, so callers must be
        // ready for a CoreException as well as onBleError.
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        // A missing BLE manager reports TOKENS_EMPTY, the same error as a missing virtual key, so
        // the callback cannot tell the two apart. A null callback is allowed and the failure is
        // then silent.
        if (getBleManager() == null) {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
            return;
        }

        // CSM 12 and later can unlock without starting authorization unless forced
        VehicleAction action;
        // A null csmVersion (not yet known) always falls back to the full UNLOCK_DOORS action;
        // e.g. 11.5 gives UNLOCK_DOORS, and 12.0 with force false gives
        // UNLOCK_DOORS_NO_AUTH_START.
        if ((csmVersion != null) && (csmVersion >= 12f) && (!force)) {
            action = VehicleAction.UNLOCK_DOORS_NO_AUTH_START;
        } else {
            action = VehicleAction.UNLOCK_DOORS;
        }

        // The virtual key is resolved from mUsedKey on every call, so a key change between calls
        // is picked up by the next action.
        VirtualKey virtualKey = KeyService.findVirtualKey(mUsedKey, temp);

        if (virtualKey != null) {
            getBleManager().performAction(equipmentAuth, getSecurityManager().getToken(), action, mUsedKey, virtualKey,
                    new UnlockDoorsListener(CalleBexService2.this, callback, force, equipmentAuth)
            );
        } else {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
        }
    }

    /**
     * Unlike unlocking, locking never depends on csmVersion and always sends LOCK_DOORS.
     */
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

        VirtualKey virtualKey = KeyService.findVirtualKey(mUsedKey, true);

        if (virtualKey != null) {
            getBleManager().performAction(equipmentAuth, getSecurityManager().getToken(), VehicleAction.LOCK_DOORS, mUsedKey, virtualKey,
                    new LockDoorsListener(CalleBexService2.this, callback, equipmentAuth)
            );
        } else {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
        }
    }

    /**
     * Same checks and error reporting as lockDoors, sending UNNAMED_ACTION_ONE.
     */
    protected void unnamedActionOne(boolean equipmentAuth, BleUnnamedActionOneCallback callback) {
        boolean temp = true;
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (getBleManager() == null) {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
            return;
        }

        VirtualKey virtualKey = KeyService.findVirtualKey(mUsedKey, temp);

        if (virtualKey != null) {
            getBleManager().performAction(equipmentAuth, getSecurityManager().getToken(), VehicleAction.UNNAMED_ACTION_ONE, mUsedKey, virtualKey,
                    new UnnamedActionOneListener(CalleBexService2.this, callback, equipmentAuth)
            );
        } else {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
        }
    }

    /**
     * Same checks and error reporting as lockDoors, sending UNNAMED_ACTION_TWO.
     */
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

        VirtualKey virtualKey = KeyService.findVirtualKey(mUsedKey, true);

        if (virtualKey != null) {
            getBleManager().performAction(equipmentAuth, getSecurityManager().getToken(), VehicleAction.UNNAMED_ACTION_TWO, mUsedKey, virtualKey,
                    new UnnamedActionTwoListener(CalleBexService2.this, callback, equipmentAuth)
            );
        } else {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
        }
    }

    /**
     * Same checks and error reporting as lockDoors, sending UNNAMED_ACTION_THREE.
     */
    protected void unnamedActionThree(boolean equipmentAuth, BleUnnamedActionThreeCallback callback) {
        boolean temp = true;
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (getBleManager() == null) {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
            return;
        }

        VirtualKey virtualKey = KeyService.findVirtualKey(mUsedKey, temp);

        if (virtualKey != null) {
            getBleManager().performAction(equipmentAuth, getSecurityManager().getToken(), VehicleAction.UNNAMED_ACTION_THREE, mUsedKey, virtualKey,
                    new UnnamedActionThreeListener(CalleBexService2.this, callback, equipmentAuth)
            );
        } else {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
        }
    }
}
