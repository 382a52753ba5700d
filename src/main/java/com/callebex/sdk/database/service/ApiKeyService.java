package com.callebex.sdk.database.service;

import com.activeandroid.query.Select;
import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.core.convert.RestKeyMapper;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.store.TokenStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores what the key server sent.
 */
public class ApiKeyService {

    /**
     * Merges the server's key into the stored one (or a new one). A list of several tokens
     * replaces the stored tokens, the first by index becoming the key's token.
     */
    public Key saveKey(RestKey restKey, boolean clean) {
        Key key = RestKeyMapper.updateKey(restKey.getOtaId() == null ? null : KeyService.findKey(restKey.getOtaId(), null), restKey, clean);
        if (key == null) {
            return null;
        }
        if (restKey.getVirtualKeys() != null && restKey.getVirtualKeys().size() > 1) {
            List<VirtualKey> tokens = RestKeyMapper.convertVirtualKeys(key, restKey.getVirtualKeys());
            KeyService.saveKey(key);
            TokenStore.removeTokens(key.getId());
            for (VirtualKey token : tokens) {
                token.save();
            }
            key.setVirtualKey(tokens.get(0));
        }
        KeyService.saveKey(key);
        return key;
    }

    /**
     * Stores the server's list: each key merged, and stored keys the server no longer lists
     * deleted.
     */
    public List<Key> saveKeys(List<RestKey> restKeys) {
        List<Key> keys = new ArrayList<>();
        Set<Long> listed = new HashSet<>();
        for (RestKey restKey : restKeys) {
            Key key = saveKey(restKey, false);
            if (key != null) {
                keys.add(key);
                listed.add(key.getId());
            }
        }
        List<Key> stored = new Select().from(Key.class).execute();
        for (Key key : stored) {
            if (!listed.contains(key.getId())) {
                KeyService.deleteKey(key);
            }
        }
        return keys;
    }
}
