package com.callebex.sdk.service;

import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.service.KeyService;
import com.callebex.sdk.service.object.response.OtaKey;

/**
 * The stored keys as switchToKey sees them: found by the key's ids, saved and deleted with the
 * rows they point at.
 */
final class KeyDao {

    private KeyDao() {
    }

    static Key findKey(OtaKey otaKey) {
        return KeyService.findKey(otaKey.getOtaId(), otaKey.getExtId());
    }

    static void deleteKey(Key key) {
        KeyService.deleteKey(key);
    }

    static void saveKey(Key key) {
        KeyService.saveKey(key);
    }
}
