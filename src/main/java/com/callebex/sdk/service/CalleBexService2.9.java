package com.callebex.sdk.service;

import android.app.Service;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.core.listener.SdkListener;
import com.callebex.sdk.core.listener.SdkStateListener;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.service.KeyService;
import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleEnableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFiveCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFourCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionSixCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.core.exception.CoreException;

/**
 * Service that sends vehicle actions over BLE using the key held in mUsedKey. Every action method
 * below follows the same order of checks.
 */
public class CalleBexService2 extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SdkListener, SdkStateListener {

    static int opCounter;
    static int opIndex;

    Key mUsedKey;

    /**
     * Completion hook passed to sendVehicleAction. Each action wraps its own typed success
     * callback in one of these.
     */
    public static abstract class Callback2 {
        public abstract void execute2();
    }

    /**
     * If the SDK is not authenticated, this throws CoreException rather than reporting through
     * pCallback, so callers must catch it. A missing BLE manager or virtual key is reported
     * through onBleError instead. pCallback may be null, and then those failures pass silently.
     */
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
        // The virtual key is looked up again for mUsedKey on every call. A null result means there
        // is nothing to send, so no BLE traffic happens.
        VirtualKey virtualKey = KeyService.getVirtualKey(mUsedKey, true);

        if (virtualKey == null) {
            if (pCallback != null) {
                pCallback.onBleError(BleError.TOKENS_EMPTY);
            }
        } else {
            // Success is reported only from execute2. The same pLongPress is handed back so the
            // caller can tell a short press from a long one.
            getBleManager().sendVehicleAction(pLongPress, getSecurityManager().getAccessToken(), VehicleAction.UNNAMED_ACTION_FOUR, mUsedKey, virtualKey, new Callback2() {
                public void execute2() {
                    if (pCallback != null) {
                        pCallback.onBleUnnamedActionFourSuccess(pLongPress);
                    }
                }
            });
        }
    }

    /**
     * Same contract as unnamedActionFour. Only the action code and the success method differ.
     */
    protected void unnamedActionFive(final boolean pLongPress, final BleUnnamedActionFiveCallback pCallback) {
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
            } else {
                getBleManager().sendVehicleAction(pLongPress, getSecurityManager().getAccessToken(), VehicleAction.UNNAMED_ACTION_FIVE, mUsedKey, virtualKey, new Callback2() {
                    public void execute2() {
                        if (pCallback != null) {
                            pCallback.onBleUnnamedActionFiveSuccess(pLongPress);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same contract as unnamedActionFour, with early returns in place of an else branch.
     */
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
            getBleManager().sendVehicleAction(pLongPress, getSecurityManager().getAccessToken(), VehicleAction.UNNAMED_ACTION_SIX, mUsedKey, virtualKey, new Callback2() {
                @Override
                public void execute2() {
                    if (pCallback != null) {
                        pCallback.onBleUnnamedActionSixSuccess(pLongPress);
                    }
                }
            });
        }
    }

    /**
     * Same checks and order as the other actions: authentication, then the BLE manager, then the
     * virtual key.
     */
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

        getBleManager().sendVehicleAction(pLongPress, getSecurityManager().getAccessToken(), VehicleAction.ENABLE_ENGINE, mUsedKey, virtualKey, new Callback2() {
            @Override
            public void execute2() {
                if (pCallback != null) {
                    pCallback.onBleEnableEngineSuccess(pLongPress);
                }
            }
        });
    }

    /**
     * Mirrors enableEngine. Only the action code and the success method differ.
     */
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
        getBleManager().sendVehicleAction(pLongPress, getSecurityManager().getAccessToken(), VehicleAction.DISABLE_ENGINE, mUsedKey, virtualKey, new Callback2() {
            @Override
            public void execute2() {
                if (pCallback != null) {
                    pCallback.onBleDisableEngineSuccess(pLongPress);
                }
            }
        });
    }

}
