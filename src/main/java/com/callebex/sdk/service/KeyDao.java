package com.callebex.sdk.service;

import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.core.convert.RestKeyMapper;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.Vehicle;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.service.KeyService;
import com.callebex.sdk.database.store.TokenStore;
import com.callebex.sdk.service.object.response.OtaKey;

/**
 * Reads and writes the stored keys together with their vehicle and virtual keys.
 */
final class KeyDao {

    private KeyDao() {
    }

    static Key findKey(OtaKey otaKey) {
        return KeyService.findKey(otaKey.getOtaId(), otaKey.getExtId());
    }

    /**
     * A null key is ignored, so switching from no key deletes nothing.
     */
    static void deleteKey(Key key) {
        if (key != null) {
            key.delete();
        }
    }

    /**
     * Rows a key points at are saved before the key itself.
     */
    static void saveKey(Key key) {
        if (key.getVirtualKey() != null) {
            key.getVirtualKey().save();
        }
        Vehicle vehicle = key.getVehicle();
        if (vehicle != null) {
            if (vehicle.getLastVehicleSynthesis() != null) {
                vehicle.getLastVehicleSynthesis().save();
            }
            vehicle.save();
        }
        key.save();
    }

    /**
     * Copies a key the server sent onto the stored key with the same ids (or a new one), saves
     * it, and replaces its stored virtual keys with the ones sent.
     */
    static Key storeKey(RestKey restKey) {
        Key key = RestKeyMapper.updateKey(KeyService.findKey(restKey.getOtaId(), restKey.getExtId()), restKey, false);
        saveKey(key);
        if (restKey.getVirtualKeys() != null) {
            TokenStore.removeTokens(key.getId());
            for (VirtualKey virtualKey : RestKeyMapper.convertVirtualKeys(key, restKey.getVirtualKeys())) {
                virtualKey.save();
            }
        }
        return key;
    }
}
