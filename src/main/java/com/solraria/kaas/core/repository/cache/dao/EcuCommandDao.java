/*
 * Stores encoded ECU commands and returns the command strings of one shared device.
 */
package com.solraria.kaas.core.repository.cache.dao;

import com.solraria.kaas.core.repository.entity.EcuCommandEntity;

import java.util.List;

public interface EcuCommandDao {
    void insert(List<EcuCommandEntity> commands);

    List<String> getEncodedCommands(String sharedDeviceId);
}
