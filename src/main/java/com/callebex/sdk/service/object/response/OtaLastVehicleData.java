package com.callebex.sdk.service.object.response;

import com.callebex.sdk.service.object.DoorsState;

import java.util.Date;

/**
 * The newest known state of a vehicle, merged from the server and the vehicle.
 */
public class OtaLastVehicleData extends OtaVehicleData {

    public OtaLastVehicleData(Date date, DoorsState doorsState, float mileage, float energyLevel,
                              boolean engineRunning, Double latitude, Double longitude) {
        super(date, doorsState, mileage, energyLevel, engineRunning, latitude, longitude);
    }
}
