package com.solraria.kaas.core.repository.entity;

/** A row of ecu_command: one encoded command the backend issued for a vehicle. */
public class EcuCommandEntity {
    public String sharedDeviceId;
    public String encodedCommand;

    public EcuCommandEntity(String sharedDeviceId, String encodedCommand) {
        this.sharedDeviceId = sharedDeviceId;
        this.encodedCommand = encodedCommand;
    }
}
