package com.callebex.sdk.database.store;

import com.activeandroid.query.Delete;
import com.callebex.sdk.database.VirtualKey;

/**
 * The stored tokens (virtual keys) of the keys.
 */
public final class TokenStore {

    private TokenStore() {
    }

    /**
     * Deletes every token of the key with this database id.
     */
    public static void removeTokens(long keyId) {
        new Delete().from(VirtualKey.class).where("Key = ?", keyId).execute();
    }
}
