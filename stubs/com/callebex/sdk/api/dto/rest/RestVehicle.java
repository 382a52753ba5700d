// Stand-in for the CalleBex key server's vehicle DTO (com.callebex.sdk.api, the server client).
package com.callebex.sdk.api.dto.rest;

public class RestVehicle {

    public String vin;
    public Long otaId;
    public String otaExtId;
    public String plate;
    public String model;
    public String brand;
    public boolean enabled;

    public String getVin() {
        return vin;
    }

    public Long getOtaId() {
        return otaId;
    }

    public String getOtaExtId() {
        return otaExtId;
    }

    public String getPlate() {
        return plate;
    }

    public String getModel() {
        return model;
    }

    public String getBrand() {
        return brand;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
