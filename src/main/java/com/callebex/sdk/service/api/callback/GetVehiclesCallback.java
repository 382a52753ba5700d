/*
 * Receives a list of OtaVehicle results, or an API error via the inherited hook.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaVehicle;
import java.util.List;

public interface GetVehiclesCallback extends ApiErrorCallback {
    void onGetVehicles(List<OtaVehicle> vehicles);
}
