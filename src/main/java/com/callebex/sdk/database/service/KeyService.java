package com.callebex.sdk.database.service;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.Vehicle;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.store.TokenStore;

/**
 * Stores keys with their vehicle and tokens, and finds them again.
 */
public class KeyService {

    /**
     * The key's first stored token. With activeOnly, none while the key's tokens are not active
     * (for example after its validity window moved).
     */
    public static VirtualKey getVirtualKey(Key key, boolean activeOnly) {
        if (key == null || key.getId() == null || (activeOnly && !key.isVirtualKeyActive())) {
            return null;
        }
        return new Select().from(VirtualKey.class).where("Key = ?", key.getId()).orderBy("_id").executeSingle();
    }

    /**
     * By the server id when there is one, else by the app's external id.
     */
    public static Key findKey(Long otaId, String extId) {
        if (otaId != null) {
            return new Select().from(Key.class).where("OtaId = ?", otaId).executeSingle();
        }
        return new Select().from(Key.class).where("ExtId = ?", extId).executeSingle();
    }

    /**
     * Saves the vehicle's last synthesis, the vehicle, the key, then its token, so each row holds
     * the ids of the rows it points to.
     */
    public static void saveKey(Key key) {
        Vehicle vehicle = key.getVehicle();
        if (vehicle != null) {
            if (vehicle.getLastVehicleSynthesis() != null) {
                vehicle.getLastVehicleSynthesis().save();
            }
            vehicle.save();
        }
        key.save();
        if (key.getVirtualKey() != null) {
            key.getVirtualKey().setKey(key);
            key.getVirtualKey().save();
            key.save();
        }
    }

    /**
     * Deletes the key with its tokens, its syntheses, its vehicle and the vehicle's last synthesis.
     */
    public static void deleteKey(Key key) {
        if (key == null || key.getId() == null) {
            return;
        }
        TokenStore.removeTokens(key.getId());
        new Delete().from(VehicleSynthesis.class).where("Key = ?", key.getId()).execute();
        key.delete();
        Vehicle vehicle = key.getVehicle();
        if (vehicle != null) {
            if (vehicle.getLastVehicleSynthesis() != null) {
                vehicle.getLastVehicleSynthesis().delete();
            }
            vehicle.delete();
        }
    }
}
