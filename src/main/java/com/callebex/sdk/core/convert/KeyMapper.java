/*
 * Builds the app-facing Ota objects from the stored key and synthesis models, field by field, with
 * static methods only. Single objects map null to null, and the list methods map each element
 * through the single-object method, so a null element becomes a null entry. Missing numeric
 * readings become -1f, and missing optional values stay null.
 */
package com.callebex.sdk.core.convert;

import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaLastVehicleData;
import com.callebex.sdk.service.object.response.OtaVehicle;
import com.callebex.sdk.service.object.response.OtaVehicleData;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the stored models into the objects the SDK hands to the app. Null gives null.
 */
public final class KeyMapper {

    private KeyMapper() {
    }

    public static OtaKey toOtaKey(Key key) {
        if (key == null) {
            return null;
        }
        // A key without a vehicle gives an OtaKey whose vehicle is null.
        OtaVehicle vehicle = null;
        if (key.getVehicle() != null) {
            vehicle = new OtaVehicle();
            vehicle.setVin(key.getVehicle().getVin());
            vehicle.setPlate(key.getVehicle().getPlate());
            vehicle.setModel(key.getVehicle().getModel());
            vehicle.setBrand(key.getVehicle().getBrand());
        }
        return new OtaKey(key.getOtaId(), key.getExtId(), key.getBeginDate(), key.getEndDate(),
                key.isVirtualKeyActive(), vehicle);
    }

    /**
     * Unlike the single-object methods, the list itself must not be null; the for-each would throw
     * NullPointerException.
     */
    public static List<OtaKey> toOtaKeys(List<Key> keys) {
        List<OtaKey> result = new ArrayList<>();
        for (Key key : keys) {
            result.add(toOtaKey(key));
        }
        return result;
    }

    public static List<OtaVehicleData> convert(List<VehicleSynthesis> syntheses) {
        List<OtaVehicleData> result = new ArrayList<>();
        for (VehicleSynthesis synthesis : syntheses) {
            result.add(toVehicleData(synthesis));
        }
        return result;
    }

    public static OtaLastVehicleData convert(LastVehicleSynthesis last) {
        if (last == null) {
            return null;
        }
        // A null mileage or energy level becomes -1f, as in toVehicleData; the GPS values pass
        // through unchanged.
        return new OtaLastVehicleData(last.getLastCaptureDate(), last.getDoorsState(),
                last.getMileage() == null ? -1f : last.getMileage(),
                last.getEnergyLevel() == null ? -1f : last.getEnergyLevel(),
                last.isEngineRunning(), last.getGpsLatitude(), last.getGpsLongitude());
    }

    /**
     * The readings come from the synthesis' raw data (unknown, -1, without it).
     */
    public static OtaVehicleData toVehicleData(VehicleSynthesis synthesis) {
        if (synthesis == null) {
            return null;
        }
        Synthesis status = synthesis.getStatus();
        // Without a status the date is null, the engine reads as not running and mileage and
        // energy are -1f; the GPS values are converted to double only when present, and stay null
        // otherwise.
        return new OtaVehicleData(status == null || status.getDate() == null ? null : status.getDate().toDate(),
                synthesis.getDoorsState(),
                status == null ? -1f : status.getMileageCurrent(),
                status == null ? -1f : status.getEnergyCurrent(),
                status != null && status.isEngineRunning(),
                synthesis.getGpsLatitude() == null ? null : synthesis.getGpsLatitude().doubleValue(),
                synthesis.getGpsLongitude() == null ? null : synthesis.getGpsLongitude().doubleValue());
    }
}
