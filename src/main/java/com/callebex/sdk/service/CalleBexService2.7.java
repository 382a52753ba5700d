package com.callebex.sdk.service;

import android.app.Service;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.action.BleManager;
import com.callebex.sdk.action.callback.BleOperationCallback;
import com.callebex.sdk.core.listener.SdkListener;
import com.callebex.sdk.core.listener.SdkStateListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.service.KeyService;
import com.callebex.sdk.database.provider.KeyProvider;
import com.callebex.sdk.service.ble.callback.BleDisconnectionCallback;
import com.callebex.sdk.service.ble.callback.BleListener;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.core.exception.CoreException;
import java.util.HashMap;

public class CalleBexService2 extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SdkListener, SdkStateListener {

    static int opCounter;
    static int opIndex;
    private boolean isTimeSet = false;

    Key mUsedKey;
    private HashMap<Integer, BleListener> mBleEventCallback = new HashMap<>();

    public abstract static class Callback2 {

        public abstract void execute2();

    }

    // Origin of a logged operation
    enum LogSource {
        CSM,
        EXTERNAL,
        INTERNAL
    }

    //region BLE events listeners management
    protected boolean unregisterBleEvent(int eventCounter) {
        // Returns true only when a listener was registered under this id; an unknown id is logged
        // at level 6 and yields false.
        if (mBleEventCallback.get(Integer.valueOf(eventCounter)) != null) {
            OtaLogger.log(3, "CalleBexService", "unregister BLE listener with id ".concat(String.valueOf(eventCounter)));
            return mBleEventCallback.remove(Integer.valueOf(eventCounter)) != null;
        }
        OtaLogger.log(6, "CalleBexService", "no BLE listener registered with the id ".concat(String.valueOf(eventCounter)));
        return false;
    }

    protected void disconnect(final BleDisconnectionCallback callback) {
        // An unauthenticated call throws instead of reporting through the callback.
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }

        if (getBleManager() != null) {
            // Cleared before the disconnect starts, so it is reset even if the disconnect fails.
            isTimeSet = false;
            final CalleBexService2 calleBexService = this;
            getBleManager().disconnect(new BleOperationCallback() {
                @Override
                public void onSuccess() {
                    calleBexService.log("disconnect", null, LogSource.EXTERNAL, "onDisconnected", null, true);
                    // The key generator is deleted only after a successful disconnect.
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

        if (callback != null) {
            // A missing BLE manager is reported with the same TOKENS_EMPTY code as a missing
            // virtual key.
            callback.onBleError(BleError.TOKENS_EMPTY);
        }
    }

    /**
     * Merges a fresh synthesis into the vehicle's last synthesis and persists it. Returns null
     * when the synthesis, its VIN, the used key or the key's vehicle is missing.
     */
    private LastVehicleSynthesis saveSynthesis(VehicleSynthesis synthesis) {
        if (synthesis == null) {
            return null;
        }
        if (synthesis.getVin() == null) {
            return null;
        }
        // The used key is loaded lazily; without one, nothing is saved and null is returned.
        if (mUsedKey == null) {
            Key key = KeyProvider.getUsedKey();
            if (key == null) {
                OtaLogger.log(6, "CalleBexService", "No used key found ??!!");
                return null;
            }
            setUsedKey(key);
        }
        // The raw synthesis is saved and a sync is started before the vehicle check, so both
        // happen even when the method later returns null.
        synthesis.save();
        syncVehicleData(null);

        Key usedKey = this.mUsedKey;
        if (usedKey.getVehicle() == null) {
            OtaLogger.log(6, "LastVehicleSynthesisService", "No vehicle found in key object, abort command");
            return null;
        }
        LastVehicleSynthesis vehicleSynthesis = usedKey.getVehicle().getLastSynthesis();
        if (vehicleSynthesis == null) {
            vehicleSynthesis = new LastVehicleSynthesis();
        }
        // if mileage is provided in the first synthesis && actual mileage value > last vehicle synthesis
        // (avoid to overwrite value if there is no mileage for eg)
        if (synthesis.getStatus().getMileageCurrent() != -1.0F
                && synthesis.getStatus().getMileageCurrent() > vehicleSynthesis.getMileage().floatValue()) {
            // Runs only when a reading is present (not -1) and strictly above the stored mileage,
            // so mileage never goes down: stored 1200.0 with a reading of 1150.0 leaves mileage,
            // its date and unit unchanged.
            vehicleSynthesis.setMileage(Float.valueOf(synthesis.getStatus().getMileageCurrent()));
            vehicleSynthesis.setMileageDate(synthesis.getStatus().getDate().toDate());
            vehicleSynthesis.setOdometerUnit(synthesis.getStatus().getOdometerUnit());
        }
        // if energy data is provided in the first synthesis && actual energy value !=last vehicle synthesis
        // (avoid to overwrite value if there is no energy for EV for eg)
        if (synthesis.getStatus().getEnergyCurrent() != vehicleSynthesis.getEnergy().floatValue()
                && synthesis.getStatus().getEnergyCurrent() != -1.0F) {
            // Unlike mileage, energy is replaced on any change, up or down, as long as the reading
            // is not -1.
            vehicleSynthesis.setEnergy(Float.valueOf(synthesis.getStatus().getEnergyCurrent()));
            vehicleSynthesis.setEnergyType(synthesis.getStatus().getEnergyType());
            vehicleSynthesis.setFuelUnit(synthesis.getStatus().getFuelUnit());
            vehicleSynthesis.setEnergyDate(synthesis.getStatus().getDate().toDate());
        }

        // if DTC data is provided in the first synthesis
        if (synthesis.getActiveDtcs() != null) {
            vehicleSynthesis.setDtcs(synthesis.getActiveDtcs());
        }

        vehicleSynthesis.setEngineRunning(synthesis.getStatus().isEngineRunning());

        // if Fuel data is provided in the first synthesis
        if (synthesis.getFuelInfo() != null) {
            vehicleSynthesis.setFuelLevel(synthesis.getFuelLevel());
            vehicleSynthesis.setFuelRange(synthesis.getFuelRange());
            vehicleSynthesis.setFuelType(synthesis.getFuelType());
            vehicleSynthesis.setFuelInfo(synthesis.getFuelInfo());
        }

        // if battery data is provided in the first synthesis
        if (synthesis.getBatteryLevel() != 0.0F && synthesis.getBatteryCharge() != 0.0F) {
            // Battery data is copied only when both level and charge are non-zero; a zero in
            // either keeps the previous battery values.
            vehicleSynthesis.setBatteryCharge(Float.valueOf(synthesis.getBatteryCharge()));
            vehicleSynthesis.setBatteryLevel(Float.valueOf(synthesis.getBatteryLevel()));
            vehicleSynthesis.setBatteryType(synthesis.getBatteryType());
        }
        // These fields are always overwritten from the new status, whether or not the vehicle
        // reported them.
        vehicleSynthesis.setDate(synthesis.getStatus().getDate().toDate());
        vehicleSynthesis.setBatteryVoltage(Float.valueOf(synthesis.getStatus().getBatteryVoltage()));
        vehicleSynthesis.setErrorCode(synthesis.getStatus().getActiveDtcErrorCode());
        vehicleSynthesis.setLoaderConnected(synthesis.getStatus().isConnectedToLoader());
        vehicleSynthesis.setLampOn(synthesis.getStatus().isMalfunctionIndicatorLamp());
        vehicleSynthesis.save();
        return vehicleSynthesis;
    }

    protected void unlockDoors(boolean secondary, BleUnlockDoorsCallback callback) {
        if (!getSecurityManager().isAuthenticated())
            throw new CoreException("The SDK is not authenticated.");

        BleManager bleManager = getBleManager();
        if (bleManager != null) {
            VirtualKey virtualKey = KeyService.getVirtualKey(mUsedKey, true);
            if (virtualKey == null) {
                // The callback is optional in every path; a null callback means errors are
                // silently dropped.
                if (callback != null) {
                    callback.onBleError(BleError.TOKENS_EMPTY);
                }
                return;
            }

            getBleManager().unlockDoors(secondary, getSecurityManager().getAuthToken(), VehicleAction.UNLOCK_DOORS, mUsedKey, virtualKey, new UnlockDoorsListener(this, callback, secondary));
        } else {
            if (callback != null) {
                callback.onBleError(BleError.TOKENS_EMPTY);
            }
        }
    }
    // endregion
}
