/*
 * Saves one ECU message and loads it back by its numeric id.
 */
package com.solraria.kaas.core.repository.cache.dao;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

public interface EcuMessageDao {
    void insert(EcuMessageEntity message);

    EcuMessageEntity getById(long id);
}
