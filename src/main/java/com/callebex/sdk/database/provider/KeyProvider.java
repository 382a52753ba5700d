package com.callebex.sdk.database.provider;

import com.activeandroid.query.Select;
import com.callebex.sdk.database.Key;

/**
 * Reads stored keys.
 */
public final class KeyProvider {

    private KeyProvider() {
    }

    /**
     * The key the SDK was last switched to (the one stored as valid), or null.
     */
    public static Key getUsedKey() {
        return new Select().from(Key.class).where("Valid = ?", true).orderBy("_id DESC").executeSingle();
    }

    public static Key getKeyById(long otaId) {
        return new Select().from(Key.class).where("OtaId = ?", otaId).executeSingle();
    }
}
