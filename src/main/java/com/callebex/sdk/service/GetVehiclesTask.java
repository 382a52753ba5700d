/*
 * ResultCallback that turns the server's vehicle list into OtaVehicle objects without storing
 * anything. It posts the list to the caller on the main thread and sends failures to
 * dispatchApiFailure.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.ResultCallback;
import com.callebex.sdk.api.dto.rest.RestVehicle;
import com.callebex.sdk.service.api.callback.GetVehiclesCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.response.OtaVehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the page of vehicles the server sent to the caller on the main thread.
 */
final class GetVehiclesTask implements ResultCallback {

    private final CalleBexService2 service;
    private final GetVehiclesCallback callback;

    GetVehiclesTask(CalleBexService2 service, GetVehiclesCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void success(Object result) {
        final List<OtaVehicle> vehicles = new ArrayList<>();
        // Each element is cast to RestVehicle, and any other type throws ClassCastException. Only
        // VIN, plate, model and brand are copied into the OtaVehicle.
        for (Object item : (List<?>) result) {
            RestVehicle restVehicle = (RestVehicle) item;
            OtaVehicle vehicle = new OtaVehicle();
            vehicle.setVin(restVehicle.getVin());
            vehicle.setPlate(restVehicle.getPlate());
            vehicle.setModel(restVehicle.getModel());
            vehicle.setBrand(restVehicle.getBrand());
            vehicles.add(vehicle);
        }
        // The list is built even when there is no callback; in that case nothing is posted.
        if (callback != null) {
            service.mainThread.post(new Runnable() {
                @Override
                public void run() {
                    callback.onGetVehicles(vehicles);
                }
            });
        }
    }

    @Override
    public void failure(HttpStatus httpStatus, ApiCode apiCode) {
        service.dispatchApiFailure(callback, httpStatus, apiCode);
    }
}
