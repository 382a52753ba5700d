package com.solraria.kaas.core.repository.cache.dao;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import java.util.List;

public interface VirtualKeyDao {
    List<VirtualKeyEntity> getAll();

    VirtualKeyEntity getById(String id);

    /** Replaces every stored key with keys, in one transaction. */
    void replaceAll(List<VirtualKeyEntity> keys);

    int deleteById(String id);
}
