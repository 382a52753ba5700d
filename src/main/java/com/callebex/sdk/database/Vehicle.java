/*
 * Vehicle is an ActiveAndroid model for one vehicle: VIN, server ids, plate, model, brand, an
 * enabled flag and its LastVehicleSynthesis, with plain getters and setters only.
 * VehicleSynthesis.setKey reaches it through Key.getVehicle.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;

public class Vehicle extends Model {

    private String vin;
    private Long otaId;
    private String otaExtId;
    private String plate;
    private String model;
    private String brand;
    private boolean enabled;
    /**
     * Null until set, so readers of the latest state must check it first.
     */
    private LastVehicleSynthesis lastVehicleSynthesis;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * otaId, otaExtId and enabled can be set but not read through this class.
     */
    public void setOtaId(Long otaId) {
        this.otaId = otaId;
    }

    public void setOtaExtId(String otaExtId) {
        this.otaExtId = otaExtId;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public LastVehicleSynthesis getLastVehicleSynthesis() {
        return lastVehicleSynthesis;
    }

    public void setLastVehicleSynthesis(LastVehicleSynthesis lastVehicleSynthesis) {
        this.lastVehicleSynthesis = lastVehicleSynthesis;
    }
}
