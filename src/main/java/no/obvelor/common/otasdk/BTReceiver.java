package no.obvelor.common.otasdk;

import com.callebex.sdk.service.ble.callback.BleListener;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

/**
 * Holds the OTA module that the CalleBex SDK's Bluetooth state and action events are passed on to
 * (registered with the service through registerBleEvents).
 */
public class BTReceiver implements BleListener {

    private static OtaSDKModule sdkModule;

    public static void setSdkModule(OtaSDKModule module) {
        sdkModule = module;
    }

    @Override
    public void onActionPerformed(OtaOperation operation, OtaState state) {
        if (sdkModule != null) OtaSDKModule.onActionPerformed(operation, state);
    }

    @Override
    public void onBluetoothStateChanged(BluetoothState newState, BluetoothState oldState) {
        if (sdkModule != null) OtaSDKModule.onBluetoothStateChanged(newState, oldState);
    }
}
