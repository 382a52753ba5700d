/*
 * Maps REST key data into the local Key, Vehicle, LastVehicleSynthesis and VirtualKey entities.
 * updateKey merges a server key onto an existing Key in place, reusing its vehicle, synthesis and
 * virtual key objects. It keeps only synthesis values newer than the stored ones, and sets virtual
 * key activity from how many virtual keys the server sent. toKey runs the same merge on a fresh
 * Key. convertVirtualKeys builds the per-index virtual keys linked to one Key.
 */
package com.callebex.sdk.core.convert;

import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.api.dto.rest.RestVirtualKey;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.Vehicle;
import com.callebex.sdk.database.VirtualKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class RestKeyMapper {

    /**
     * The caller's list is sorted in place, so its order changes. The result follows ascending
     * index: indexes 2, 0, 1 give entries 0, 1, 2. Each entry points back to the given key.
     */
    public static List<VirtualKey> convertVirtualKeys(Key key, List<com.callebex.sdk.api.dto.rest.RestVirtualKey> tokens) {
        List<VirtualKey> virtualKeys = new ArrayList<>();
        Collections.sort(tokens, Comparator.comparing(RestVirtualKey::getIndex));
        for (RestVirtualKey r : tokens) {
            VirtualKey t = new VirtualKey();
            t.setTokenPart1(r.getTokenPart1());
            t.setTokenPart2(r.getTokenPart2());
            t.setBluetoothMacAddress(r.getBluetoothMacAddress());
            t.setBluetoothName(r.getBluetoothName());
            t.setRandom(r.getRandom());
            t.setT2(r.getT2());
            t.setKey(key);
            virtualKeys.add(t);
        }
        return virtualKeys;
    }

    /**
     * Copies the REST key onto key, or onto a new Key when key is null, and returns it. Returns
     * null when restKey is null. clean is written to syncRequired only on the branches that change
     * virtual key state.
     */
    public static Key updateKey(Key key, com.callebex.sdk.api.dto.rest.RestKey restKey, boolean clean) {
        if (key == null) {
            key = new Key();
        }

        if (restKey == null) {
            return null;
        }

        // The stored validity dates are read before they are overwritten. At the end, they are
        // compared with the server's dates to decide whether the key was rescheduled.
        Date previousBeginDate = key.getBeginDate();
        Date previousEndDate = key.getEndDate();
        // The server's begin and end dates must be non-null, because toDate is called on both.
        Date lastBeginDate = restKey.getBeginDate().toDate();
        Date lastEndDate = restKey.getEndDate().toDate();

        key.setBeginDate(restKey.getBeginDate().toDate());
        key.setEndDate(restKey.getEndDate().toDate());
        key.setOtaId(restKey.getOtaId());
        key.setExtId(restKey.getExtId());
        key.setKeyArgs(restKey.getKeyArgs());
        key.setKeySensitiveArgs(restKey.getKeySensitiveArgs());

        if (restKey.getVehicle() != null) {
            // The existing Vehicle object is reused, with its fields overwritten, so the synthesis
            // already attached to it survives the update.
            Vehicle v = key.getVehicle();
            com.callebex.sdk.api.dto.rest.RestVehicle restVehicle = restKey.getVehicle();

            if (v == null) {
                v = new Vehicle();
            }

            if (restVehicle == null) {
                v = null;
            } else {
                v.setVin(restVehicle.getVin());
                v.setOtaId(restVehicle.getOtaId());
                v.setOtaExtId(restVehicle.getOtaExtId());
                v.setPlate(restVehicle.getPlate());
                v.setModel(restVehicle.getModel());
                v.setBrand(restVehicle.getBrand());
                v.setEnabled(restVehicle.isEnabled());
            }
            key.setVehicle(v);
        }

        // The server's synthesis is kept on the key's vehicle, so it is skipped when there is none.
        if (restKey.getVehicleSynthesis() != null && key.getVehicle() != null) {
            Vehicle v = key.getVehicle();
            com.callebex.sdk.api.dto.rest.RestVehicleSynthesis restSynthesis = restKey.getVehicleSynthesis();
            LastVehicleSynthesis vs = null;

            if (restSynthesis == null) {
                vs = null;
            } else {
                // The stored synthesis is merged into rather than replaced, so any field group the
                // server does not supersede keeps its local value.
                if (v != null && v.getLastVehicleSynthesis()!= null) vs = v.getLastVehicleSynthesis();
                else vs = new LastVehicleSynthesis();

                // A group is overwritten only when the server's capture date is strictly later, or
                // when nothing is stored. For example, a stored 10:00 gives way to a server 10:05,
                // but an equal date keeps the stored values.
                if (vs.getLastCaptureDate() == null || vs.getLastCaptureDate().before(restSynthesis.getLastCaptureDate().toDate())) {
                    vs.setDoorsState(restSynthesis.getDoorsState());
                    vs.setActiveDtcNumber(restSynthesis.getActiveDtcNumber());
                    vs.setBatteryVoltage(restSynthesis.getBatteryVoltage());
                    vs.setConnectedToCharger(restSynthesis.isConnectedToCharger());
                    vs.setEnergyType(restSynthesis.getEnergyType());
                    vs.setEngineRunning(restSynthesis.isEngineRunning());
                    vs.setFuelUnit(restSynthesis.getFuelUnit());
                    vs.setOdometerUnit(restSynthesis.getOdometerUnit());
                    vs.setLastCaptureDate(restSynthesis.getLastCaptureDate().toDate());
                    vs.setMalfunctionIndicatorLamp(restSynthesis.isMalfunctionIndicatorLamp());
                }
                // Mileage and energy carry their own capture dates, so each can update
                // independently of the main group and of the other.
                if (vs.getMileage() == null || vs.getLastMileageCaptureDate().before(restSynthesis.getLastMileageCaptureDate().toDate())) {
                    vs.setMileage(restSynthesis.getMileage());
                    vs.setLastMileageCaptureDate(restSynthesis.getLastMileageCaptureDate().toDate());
                }

                if (vs.getEnergyLevel() == null || vs.getLastEnergyCaptureDate().before(restSynthesis.getLastEnergyCaptureDate().toDate())) {
                    vs.setLastEnergyCaptureDate(restSynthesis.getLastEnergyCaptureDate().toDate());
                    vs.setEnergyLevel(restSynthesis.getEnergyLevel());
                }

                // Server GPS and SDK GPS are tracked separately. Each changes only when the server
                // sends coordinates with a capture date newer than the stored one, so missing data
                // never clears a known position.
                if (restSynthesis.getGpsCoordinates() != null && restSynthesis.getGpsCoordinates().getLastCaptureDate() != null && (vs.getGpsCaptureDate() == null || vs.getGpsCaptureDate().before(restSynthesis.getGpsCoordinates().getLastCaptureDate().toDate()))) {
                    vs.setGpsCaptureDate(restSynthesis.getGpsCoordinates().getLastCaptureDate().toDate());
                    vs.setGpsLatitude(restSynthesis.getGpsCoordinates().getLatitude());
                    vs.setGpsLongitude(restSynthesis.getGpsCoordinates().getLongitude());
                }

                if (restSynthesis.getSdkGpsCoordinates() != null && restSynthesis.getSdkGpsCoordinates().getLastCaptureDate() != null && (vs.getSdkGpsCaptureDate() == null || vs.getSdkGpsCaptureDate().before(restSynthesis.getSdkGpsCoordinates().getLastCaptureDate().toDate()))) {
                    vs.setSdkGpsCaptureDate(restSynthesis.getSdkGpsCoordinates().getLastCaptureDate().toDate());
                    // The SDK latitude, longitude and accuracy are narrowed to float, so all three
                    // must be non-null when that block runs.
                    vs.setSdkGpsLatitude(restSynthesis.getSdkGpsCoordinates().getLatitude().floatValue());
                    vs.setSdkGpsLongitude(restSynthesis.getSdkGpsCoordinates().getLongitude().floatValue());
                    vs.setSdkGpsAccuracy(restSynthesis.getSdkGpsCoordinates().getAccuracy().floatValue());
                }
            }
            key.getVehicle().setLastVehicleSynthesis(vs);
        }

        // There are three outcomes. A single virtual key is copied and activated. Several keys
        // only mark the key active and leave the token untouched. With no list at all, the key is
        // deactivated only if its validity window moved. An empty list matches none of these
        // branches, so the activity and sync flags keep their previous values.
        if (restKey.getVirtualKey() != null && (restKey.getVirtualKeys() == null || restKey.getVirtualKeys().size() == 1)) { //update key Only if there is only one virtualKey

            VirtualKey t = key.getVirtualKey();
            com.callebex.sdk.api.dto.rest.RestVirtualKey restToken = restKey.getVirtualKey();

            if (t == null) {
                t = new VirtualKey();
            }

            if (restToken == null) {
                t = null;
            } else {
                t.setTokenPart1(restToken.getTokenPart1());
                t.setTokenPart2(restToken.getTokenPart2());
                t.setBluetoothMacAddress(restToken.getBluetoothMacAddress());
                t.setBluetoothName(restToken.getBluetoothName());
                t.setRandom(restToken.getRandom());
                t.setT2(restToken.getT2());
            }

            if (t != null) {
                key.setVirtualKey(t);
                key.setVirtualKeyActive(true);
                key.setSyncRequired(clean);
            }
            return key;
        } else if (restKey.getVirtualKeys() != null && restKey.getVirtualKeys().size() > 1) {
            key.setVirtualKeyActive(true);
            key.setSyncRequired(clean);
        } else if (restKey.getVirtualKeys() == null) {
            // Seconds are ignored. A begin date moving from 09:00:10 to 09:00:50 changes nothing,
            // while a move to 09:01:00 deactivates the key. A new key has null previous dates, so
            // it always takes this branch.
            if (!isSameMinute(previousBeginDate, lastBeginDate) || !isSameMinute(previousEndDate, lastEndDate)){
                key.setVirtualKeyActive(false);
                key.setSyncRequired(clean);
            }
        }
        return key;
    }

    /**
     * Compares year, month, day, hour and minute as read by the Date getters in the default time
     * zone, ignoring seconds and milliseconds. Either date being null counts as different.
     */
    private static boolean isSameMinute(Date d1, Date d2) {
        if (d1 == null || d2 == null) return false;
        if (d1.getYear() != d2.getYear()) return false;
        if (d1.getMonth() != d2.getMonth()) return false;
        if (d1.getDate() != d2.getDate()) return false;
        if (d1.getHours() != d2.getHours()) return false;
        if (d1.getMinutes() != d2.getMinutes()) return false;
        if (d1.getMinutes() != d2.getMinutes() && d1.getMinutes() != d2.getMinutes() - 1 && d1.getMinutes() != d2.getMinutes() + 1)
            return false;
        return true;
    }

    /**
     * The Key passed in is never null, so the result is null only when restKey is null.
     */
    public static Key toKey(RestKey restKey, boolean clean) {
        return updateKey(new Key(), restKey, clean);
    }
}
