package com.callebex.sdk.service;

import android.app.Service;
import android.os.Bundle;
import android.util.Log;
import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.action.callback.SynthesisCallback;
import com.callebex.sdk.core.converter.EventConverter;
import com.callebex.sdk.core.converter.VehicleDataConverter;
import com.callebex.sdk.core.listener.SdkListener;
import com.callebex.sdk.core.listener.SdkStateListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.service.KeyService;
import com.callebex.sdk.database.store.TokenStore;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.nfc.callback.NfcEventCallback;
import com.callebex.sdk.service.object.DoorsState;
import com.callebex.sdk.service.object.response.OtaEvent;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;
import com.callebex.sdk.service.object.response.OtaVehicleData;
import java.util.HashMap;
import java.util.List;

/**
 * Android service that receives SDK and NFC events, saves vehicle syntheses and manages stored
 * tokens and network timeouts.
 */
public class CalleBexService2 extends Service
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        SdkListener,
        SdkStateListener {

    // Control-flow counters shared by the service's methods
    static int sFlowState;
    static int sFlowStep;

    //NFC ACTION CONTAINER
    private HashMap<Integer, NfcEventCallback> mNfcEventCallback = new HashMap<>();
    com.callebex.sdk.api.Api mApi;

    @Override
    public void onNfcAction(EventValue value, VehicleSynthesis synthesis) {
        OtaEvent event = EventConverter.toOtaEvent(value.getEventByte());
        OtaVehicleData data = VehicleDataConverter.toOtaVehicleData(synthesis);
        // Notify every registered NFC listener, then persist the synthesis
        for (NfcEventCallback callback : mNfcEventCallback.values()) {
            // Null entries in the map are skipped.
            if (callback != null) {
                callback.onNfcEvent(event, data);
            }
        }
        // Saved after the listeners run, and saved even when no listener is registered.
        saveSynthesis(synthesis);
    }

    /**
     * Returns false without changing anything when both values already match the current ones, or
     * when either is outside 8 to 60. Both 8 and 60 are accepted.
     */
    public boolean configureNetworkTimeouts(int connectTimeout, int readTimeout) {
        if (getSecurityManager().getReadTimeout(20L) == readTimeout
                && getSecurityManager().getConnectTimeout(10L) == connectTimeout) {
            OtaLogger.log(Log.WARN, "CalleBexService", "Same value referenced for timeouts, no need to initialize again!");
            return false;
        }
        long connect = connectTimeout;
        if (connect > 60L || connect < 8L) {
            OtaLogger.log(Log.WARN, "CalleBexService", "Connect timeout not in min max value (8<<Value<<60");
            return false;
        }
        long read = readTimeout;
        if (read > 60L || read < 8L) {
            OtaLogger.log(Log.WARN, "CalleBexService", "Read timeout not in min max value (8<<Value<<60");
            return false;
        }
        // Saved in the security manager first, then passed on to the API client, so both use the
        // same values.
        getSecurityManager().setReadTimeout(read);
        getSecurityManager().setConnectTimeout(connect);
        mApi.configureNetworkTimeouts(connectTimeout, readTimeout);
        return true;
    }

    protected void enablePhoneGpsPosition(boolean enabled) {
        getSecurityManager().setPhoneGpsEnabled(enabled);
    }

    /**
     * Returns -1 when the vehicle is null or has no stored key. Otherwise it counts the VirtualKey
     * rows for that key, with 0 for an empty or null result.
     */
    protected int getRemainingTokenAmount(OtaKey vehicle) {
        if (vehicle == null) {
            return -1;
        } else {
            Model key = KeyService.findKey(vehicle.getOtaId(), vehicle.getExtId());
            if (key == null) {
                return -1;
            } else {
                List<VirtualKey> keys = new Select().from(VirtualKey.class)
                        .where("Key = ?", key.getId().longValue()).execute();
                if (keys == null) {
                    return 0;
                } else {
                    return keys.size();
                }
            }
        }
    }

    /**
     * Returns true once the key is found, even if it had no tokens to remove.
     */
    protected boolean cleanTokens(OtaKey vehicle) {

        if (vehicle == null) {
            return false;
        } else {
            Model key = KeyService.findKey(vehicle.getOtaId(), vehicle.getExtId());
            if (key == null) {
                return false;
            } else {
                TokenStore.removeTokens(key.getId().longValue());
                return true;
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Reads the vehicle synthesis after a BLE event,
     * retrying while the BLE manager is busy
     */
    final class SynthesisReadListener implements SynthesisCallback, Runnable {

        final EventValue eventValue;

        private SynthesisReadListener(EventValue event) {
            eventValue = event;
        }

        @Override
        public final void onError(BleError error) {
            // The BLE manager is still busy, so retry on a worker thread with this same listener.
            // Every further OPERATION_IN_PROGRESS error starts another retry.
            if (error == BleError.OPERATION_IN_PROGRESS) {

                new Thread(this).start();

                return;
            }
            OtaLogger.log(Log.DEBUG, "CalleBexService", "Cannot read synthesis because: " + error.toString());

            OtaOperation otaOperation = EventConverter.toOtaOperation(eventValue.getEventByte());
            OtaState otaState = EventConverter.toOtaState(eventValue.getEventByte());

            log("listenBleEvent",
                    "Registered listeners:" + mNfcEventCallback.size(),
                    LogSource.CSM, "onActionPerformed",
                    "Op:" + otaOperation + ",St:" + otaState + ",Error:" + error, false);

            handleOperationResult(otaOperation, otaState);
        }

        @Override
        public final void onSynthesis(VehicleSynthesis synthesis) {
            OtaLogger.log(Log.DEBUG, "CalleBexService", "Vehicle synthesis read, saving...");

            OtaOperation otaOperation = EventConverter.toOtaOperation(eventValue.getEventByte());
            OtaState otaState = EventConverter.toOtaState(eventValue.getEventByte());

            // Without a synthesis and its VIN nothing is saved. The result is still logged, with
            // "Error" as the VIN, and still handled below.
            if (synthesis != null && synthesis.getVin() != null) {
                DoorsState doorsState = EventConverter.getDoorsState(synthesis.getVehicleData(), eventValue.getEventByte());

                synthesis.setOperation(otaOperation);
                synthesis.setOtaState(otaState);
                synthesis.setDoorsState(doorsState);
                synthesis.setActionId(eventValue.getActionId().intValue());
                // Only a successful ENGINE_START sets this to true. Any other operation or state
                // sets it to false.
                synthesis.getVehicleData().setEngineRunning(otaOperation == OtaOperation.ENGINE_START && otaState == OtaState.OK);

                saveSynthesis(synthesis);
            }

            String vinString = synthesis != null && synthesis.getVin() != null ? synthesis.getVin() : "Error";
            log("listenBleEvent",
                    "Registered listeners:" + mNfcEventCallback.size(),
                    LogSource.CSM, "onActionPerformed",
                    "Op:" + otaOperation + ",St:" + otaState + ",Synth:" + vinString, false);

            handleOperationResult(otaOperation, otaState);
        }

        @Override
        public final void run() {
            // Polls every 200 ms. An interrupt does not stop the wait, so the loop ends only when
            // the manager is no longer busy.
            while (mBleManager.isBusy()) {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    // Ignore
                }
            }
            // The read is posted to mHandler so that it runs on the handler's thread, not on this
            // worker thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CalleBexService2.this.readVehicleSynthesis(SynthesisReadListener.this);
                }
            });
        }
    }

    enum LogSource {
        CSM,
        EXTERNAL,
        INTERNAL
    }

    public abstract static class Callback {
        public abstract void execute();
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
