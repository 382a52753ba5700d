/*
 * Result of one vehicle synthesis read: the synthesis, or the BleError that ended it.
 */
package com.callebex.sdk.action.callback;

import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;

public interface SynthesisCallback {

    void onSynthesisRead(VehicleSynthesis synthesis);

    void onError(BleError error);
}
