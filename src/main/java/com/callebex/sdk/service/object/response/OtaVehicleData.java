package com.callebex.sdk.service.object.response;

import com.callebex.sdk.service.object.DoorsState;

import java.util.Date;

/**
 * A vehicle's state as the app sees it. Mileage and energy are -1 when unknown; the position is
 * null when none was captured.
 */
public class OtaVehicleData {

    public final Date date;
    public final DoorsState doorsState;
    public final float mileage;
    public final float energyLevel;
    public final boolean engineRunning;
    public final Double latitude;
    public final Double longitude;

    public OtaVehicleData(Date date, DoorsState doorsState, float mileage, float energyLevel,
                          boolean engineRunning, Double latitude, Double longitude) {
        this.date = date;
        this.doorsState = doorsState;
        this.mileage = mileage;
        this.energyLevel = energyLevel;
        this.engineRunning = engineRunning;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
