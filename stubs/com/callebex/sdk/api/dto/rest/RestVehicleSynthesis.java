// Stand-in for the CalleBex key server's vehicle synthesis DTO (com.callebex.sdk.api, the server
// client): the vehicle's state as the server last heard it.
package com.callebex.sdk.api.dto.rest;

import com.callebex.sdk.service.object.DoorsState;

import org.joda.time.DateTime;

public class RestVehicleSynthesis {

    public DateTime lastCaptureDate;
    public DoorsState doorsState;
    public Integer activeDtcNumber;
    public Float batteryVoltage;
    public boolean connectedToCharger;
    public String energyType;
    public boolean engineRunning;
    public String fuelUnit;
    public String odometerUnit;
    public boolean malfunctionIndicatorLamp;
    public Float mileage;
    public DateTime lastMileageCaptureDate;
    public Float energyLevel;
    public DateTime lastEnergyCaptureDate;
    public RestGpsCoordinates gpsCoordinates;
    public RestGpsCoordinates sdkGpsCoordinates;

    public DateTime getLastCaptureDate() {
        return lastCaptureDate;
    }

    public DoorsState getDoorsState() {
        return doorsState;
    }

    public Integer getActiveDtcNumber() {
        return activeDtcNumber;
    }

    public Float getBatteryVoltage() {
        return batteryVoltage;
    }

    public boolean isConnectedToCharger() {
        return connectedToCharger;
    }

    public String getEnergyType() {
        return energyType;
    }

    public boolean isEngineRunning() {
        return engineRunning;
    }

    public String getFuelUnit() {
        return fuelUnit;
    }

    public String getOdometerUnit() {
        return odometerUnit;
    }

    public boolean isMalfunctionIndicatorLamp() {
        return malfunctionIndicatorLamp;
    }

    public Float getMileage() {
        return mileage;
    }

    public DateTime getLastMileageCaptureDate() {
        return lastMileageCaptureDate;
    }

    public Float getEnergyLevel() {
        return energyLevel;
    }

    public DateTime getLastEnergyCaptureDate() {
        return lastEnergyCaptureDate;
    }

    public RestGpsCoordinates getGpsCoordinates() {
        return gpsCoordinates;
    }

    public RestGpsCoordinates getSdkGpsCoordinates() {
        return sdkGpsCoordinates;
    }
}
