/*
 * LastVehicleSynthesis is an ActiveAndroid model with one field per reading of a vehicle's latest
 * state: flags, units, mileage and energy with their own capture dates, the vehicle's GPS fix, the
 * phone's fix, DTCs, and fuel and battery readings. It holds no merge logic itself; code that
 * merges compares new capture dates with the ones kept here. Many fields can be set but not read
 * through this class.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.callebex.sdk.service.object.DoorsState;

import java.util.Date;

/**
 * The newest known state of a vehicle, merged from the server's synthesis and the syntheses read
 * from the vehicle. Mileage and energy start unknown (-1) with capture dates at epoch 0, so the
 * first reading of either source replaces them.
 */
public class LastVehicleSynthesis extends Model {

    /**
     * Capture date of the state as a whole; mileage and energy keep their own dates below.
     */
    private Date lastCaptureDate;
    private DoorsState doorsState;
    private Integer activeDtcNumber;
    private Float batteryVoltage;
    /**
     * connectedToCharger, engineRunning and malfunctionIndicatorLamp are primitives that read
     * false until set, so an unknown state can't be told from off.
     */
    private boolean connectedToCharger;
    private String energyType;
    private boolean engineRunning;
    private String fuelUnit;
    private String odometerUnit;
    private boolean malfunctionIndicatorLamp;
    /**
     * -1 marks unknown mileage, the same value Synthesis.getMileageCurrent returns for 0xFFFFFFFF.
     */
    private Float mileage = -1f;
    /**
     * Starts as a real date rather than null, so comparing a new capture date with it needs no
     * null check.
     */
    private Date lastMileageCaptureDate = new Date(0);
    /**
     * -1 marks unknown energy, as Synthesis.getEnergyCurrent returns -1 for an energy byte of
     * 0xFF.
     */
    private Float energyLevel = -1f;
    private Date lastEnergyCaptureDate = new Date(0);
    /**
     * Boxed, so a vehicle without a fix can leave the date and both coordinates null, as
     * GpsPosition's getters do.
     */
    private Date gpsCaptureDate;
    private Double gpsLatitude;
    private Double gpsLongitude;
    /**
     * Only this date can show that the phone's fix is missing: the coordinates and accuracy are
     * primitive floats that read 0 until set.
     */
    private Date sdkGpsCaptureDate;
    private float sdkGpsLatitude;
    private float sdkGpsLongitude;
    private float sdkGpsAccuracy;
    private String dtcs;
    private Integer errorCode;
    /**
     * Boxed, so null means never set, apart from the -1 that Synthesis returns for a missing level
     * or a missing second part.
     */
    private Float fuelLevel;
    private Float fuelRange;
    private String fuelType;
    /**
     * Stored as given; Synthesis.getFuelInfo builds such text from type, level in percent and
     * range in km, e.g. "DIESEL 40% 350km".
     */
    private String fuelInfo;
    /**
     * Null until set; Synthesis gives 0 for charge and level without a second part, not -1 as it
     * does for fuel.
     */
    private Float batteryCharge;
    private Float batteryLevel;
    private String batteryType;

    public Date getLastCaptureDate() {
        return lastCaptureDate;
    }

    public void setLastCaptureDate(Date lastCaptureDate) {
        this.lastCaptureDate = lastCaptureDate;
    }

    public DoorsState getDoorsState() {
        return doorsState;
    }

    public void setDoorsState(DoorsState doorsState) {
        this.doorsState = doorsState;
    }

    public void setActiveDtcNumber(Integer activeDtcNumber) {
        this.activeDtcNumber = activeDtcNumber;
    }

    public Float getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(Float batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public void setConnectedToCharger(boolean connectedToCharger) {
        this.connectedToCharger = connectedToCharger;
    }

    public void setEnergyType(String energyType) {
        this.energyType = energyType;
    }

    public boolean isEngineRunning() {
        return engineRunning;
    }

    public void setEngineRunning(boolean engineRunning) {
        this.engineRunning = engineRunning;
    }

    public void setFuelUnit(String fuelUnit) {
        this.fuelUnit = fuelUnit;
    }

    public void setOdometerUnit(String odometerUnit) {
        this.odometerUnit = odometerUnit;
    }

    public void setMalfunctionIndicatorLamp(boolean malfunctionIndicatorLamp) {
        this.malfunctionIndicatorLamp = malfunctionIndicatorLamp;
    }

    /**
     * Reads -1, not null, until a mileage is set, because of the field's initial value.
     */
    public Float getMileage() {
        return mileage;
    }

    public void setMileage(Float mileage) {
        this.mileage = mileage;
    }

    public Date getLastMileageCaptureDate() {
        return lastMileageCaptureDate;
    }

    public void setLastMileageCaptureDate(Date lastMileageCaptureDate) {
        this.lastMileageCaptureDate = lastMileageCaptureDate;
    }

    public Float getEnergyLevel() {
        return energyLevel;
    }

    public void setEnergyLevel(Float energyLevel) {
        this.energyLevel = energyLevel;
    }

    public Date getLastEnergyCaptureDate() {
        return lastEnergyCaptureDate;
    }

    public void setLastEnergyCaptureDate(Date lastEnergyCaptureDate) {
        this.lastEnergyCaptureDate = lastEnergyCaptureDate;
    }

    public Date getGpsCaptureDate() {
        return gpsCaptureDate;
    }

    public void setGpsCaptureDate(Date gpsCaptureDate) {
        this.gpsCaptureDate = gpsCaptureDate;
    }

    public Double getGpsLatitude() {
        return gpsLatitude;
    }

    public void setGpsLatitude(Double gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public Double getGpsLongitude() {
        return gpsLongitude;
    }

    public void setGpsLongitude(Double gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public Date getSdkGpsCaptureDate() {
        return sdkGpsCaptureDate;
    }

    public void setSdkGpsCaptureDate(Date sdkGpsCaptureDate) {
        this.sdkGpsCaptureDate = sdkGpsCaptureDate;
    }

    public void setSdkGpsLatitude(float sdkGpsLatitude) {
        this.sdkGpsLatitude = sdkGpsLatitude;
    }

    public void setSdkGpsLongitude(float sdkGpsLongitude) {
        this.sdkGpsLongitude = sdkGpsLongitude;
    }

    public void setSdkGpsAccuracy(float sdkGpsAccuracy) {
        this.sdkGpsAccuracy = sdkGpsAccuracy;
    }

    public void setDtcs(String dtcs) {
        this.dtcs = dtcs;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public void setFuelLevel(Float fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    public void setFuelRange(Float fuelRange) {
        this.fuelRange = fuelRange;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public void setFuelInfo(String fuelInfo) {
        this.fuelInfo = fuelInfo;
    }

    public void setBatteryCharge(Float batteryCharge) {
        this.batteryCharge = batteryCharge;
    }

    public void setBatteryLevel(Float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * May be null: Synthesis maps battery type byte 0, and any byte past its table, to null.
     */
    public void setBatteryType(String batteryType) {
        this.batteryType = batteryType;
    }

}
