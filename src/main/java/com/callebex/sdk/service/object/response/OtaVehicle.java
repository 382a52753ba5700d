/*
 * Vehicle description held by an OtaKey. Only the VIN can be read back; plate, model and brand
 * have setters but no getters here.
 */
package com.callebex.sdk.service.object.response;

public class OtaVehicle {

    private String vin;
    private String plate;
    private String model;
    private String brand;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
