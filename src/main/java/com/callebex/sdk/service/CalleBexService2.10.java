package com.callebex.sdk.service;
import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.action.BleManager;
import com.callebex.sdk.action.callback.BleEventListener;
import com.callebex.sdk.action.callback.SynthesisCallback;
import com.callebex.sdk.core.convert.KeyMapper;
import com.callebex.sdk.core.convert.OtaEventConverter;
import com.callebex.sdk.core.listener.SdkListener;
import com.callebex.sdk.core.listener.SdkStateListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleListener;
import com.callebex.sdk.service.ble.callback.BleVehicleDataCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Receives BLE events from the BleManager and passes them to every registered BleListener. Vehicle
 * queries throw CoreException when the SDK is not authenticated.
 */
public class CalleBexService2  extends Service implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    SdkListener,
    SdkStateListener {

  // Shared flow state counters
  static int sFlowState;
  static int sFlowStep;

  // Start logs specific section
  static final String TAG = "CalleBexService";

  enum LogSource {CSM, EXTERNAL, INTERNAL}
  // End logs specific section

  // Start abstract section
  public abstract static class Callback2 {
    public abstract void execute2();
  }
  // End abstract section

  // Sdk listener for ble
  private HashMap<Integer, BleListener> mBleEventCallback = new HashMap<>();

  /**
   * Bound to the main looper, so posted callbacks run on the UI thread in the order they were
   * posted.
   */
  Handler mainThread = new Handler(Looper.getMainLooper());
  BleManager mBleManager;
  Key mUsedKey;

  /**
   * Installs the single event listener on mBleManager directly, so mBleManager must be set before
   * this runs.
   */
  private void listenBleEvent() {
    mBleManager.setBleEventListener(new BleEventListener() {
      @Override
      public void onEvent(EventValue eventValue) {
        OtaOperation eventOperation = OtaEventConverter.toOperation(eventValue.getEventByte());
        OtaState state = OtaEventConverter.toState(eventValue.getEventByte());
        OtaLogger.log(Log.DEBUG, TAG, "General action event [" + eventOperation + ", "
            + state + "], registered callback: " + mBleEventCallback.size());

        // Despite the name, engine start and stop also take the synthesis path.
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
          onBleDisconnected();
          isTimeSet = false;
        }

        // Some state are automatically logged
        if ((newState == BluetoothState.CONNECTED && oldState == BluetoothState.CONNECTING)
            || (newState == BluetoothState.DISCONNECTED && oldState == BluetoothState.CONNECTED)
            || (newState == BluetoothState.DISCONNECTED && oldState == BluetoothState.DISCONNECTING)) {
          // Only finished connects and the two routes into DISCONNECTED are logged. Every
          // transition is still dispatched below.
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
            && synthesis.getData() != null) ? synthesis.getData() : "Error"), null, true);

    // Saved before anything is posted, so the first runnable has the saved value. This also runs
    // when synthesis is null.
    final LastVehicleSynthesis saved = saveSynthesis(synthesis);
    if (callback != null) {
      if (synthesis != null && synthesis.getData() != null) {
        // The saved last synthesis is posted first and the fresh one second, so the callback
        // receives two updates in that order.
        mainThread.post(new Runnable() {
          @Override
          public void run() {
            callback.onVehicleDataUpdated(KeyMapper.fromLastSynthesis(saved));
          }
        });
        mainThread.post(new Runnable() {
          @Override
          public void run() {
            callback.onVehicleDataUpdated(KeyMapper.fromSynthesis(synthesis));
          }
        });
      } else {
        // A null synthesis or null data reaches the callback as OPERATION_ABORTED rather than as
        // data.
        mainThread.post(new Runnable() {
          @Override
          public void run() {
            callback.onBleError(BleError.OPERATION_ABORTED);
          }
        });
      }
    }
  }

  /**
   * Throws CoreException when unauthenticated. Any failure from the BLE manager is logged and
   * reported as DISCONNECTED.
   */
  protected BluetoothState getBluetoothState() {
    if (getSecurityManager().isAuthenticated()) {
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

  /**
   * Any exception inside the try, including one from getBluetoothState, gives false. Only the
   * outer unauthenticated branch throws.
   */
  protected boolean isConnectedToVehicle() {
    if (getSecurityManager().isAuthenticated()) {
      try {
        return (getBluetoothState() == BluetoothState.CONNECTED);
      } catch (Exception e) {
        OtaLogger.log(Log.ERROR, TAG, "isConnectedToVehicle::Error::" + e.getMessage());
      }
    } else {
      throw new CoreException("The SDK is not authenticated.");
    }
    return false;
  }

  /**
   * Nothing is caught here, so BLE manager exceptions reach the caller.
   */
  protected boolean isOperationInProgress() {
    if (getSecurityManager().isAuthenticated()) {
      return getBleManager().isOperationInProgress();
    } else {
      throw new CoreException("The SDK is not authenticated.");
    }
  }

  protected void getVehicleData(final BleVehicleDataCallback callback) {
    if (getSecurityManager().isAuthenticated()) {
      getBleManager().readVehicleSynthesis(mUsedKey, true, getSecurityManager().getSecurityData(),
          new SynthesisCallback() {
            @Override
            public void onSynthesisRead(VehicleSynthesis synthesis) {
              handleCsmDataCallback("getVehicleData", callback, synthesis);
            }

            @Override
            public void onError(BleError error) {
              // The error goes to the callback on the thread that calls onError, without a post to
              // mainThread.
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

  /**
   * Door and engine events are handled by SynthesisReadListener after the read. If starting the
   * read throws, the event is dispatched at once so listeners still receive it.
   */
  final void getVehicleDataOnEvent(EventValue eventValue) {

    // Dispatch BLE action if we cannot read anymore the synthesis
    try {
      getBleManager().readVehicleSynthesis(mUsedKey, true, getSecurityManager().getSecurityData(),
          new SynthesisReadListener(eventValue));
    } catch (Exception e) {
      OtaOperation eventOperation = OtaEventConverter.toOperation(eventValue.getEventByte());
      OtaState state = OtaEventConverter.toState(eventValue.getEventByte());
      log("listenBleEvent", "Registered listeners:" + mBleEventCallback.size(),
          LogSource.CSM, "onActionPerformed",
          "Op:" + eventOperation + ",St:" + state + ",Error:Exception", false);
      dispatchBleActionPerformed(eventOperation, state);
    }
  }

  /**
   * Notify registered listeners of current event context
   */
  private void dispatchBleActionPerformed(OtaOperation operation, OtaState state) {
    // Null entries are skipped. HashMap gives no fixed order between listeners, and each Integer
    // key holds at most one listener.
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
    for (BleListener listener : mBleEventCallback.values()) {
      if (listener != null) {
        listener.onBluetoothStateChanged(newState, oldState);
      }
    }
  }

}
