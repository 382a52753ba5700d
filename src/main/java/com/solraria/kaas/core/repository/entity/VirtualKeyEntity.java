package com.solraria.kaas.core.repository.entity;

/** A row of virtual_key: a key the backend granted, with its vehicle and validity window. */
public class VirtualKeyEntity {
    public String id;
    public String sharedDeviceId;
    public String bluetoothName;
    public int ecuMessageVersion;
    public int vkVersion;
    /** The id of the key's row in ecu_message. */
    public int serialNumber;
    public Long validityStartDate;
    public Long validityEndDate;
    public boolean flagClientDevicePublicKeyOnline;
    public int clientDeviceNumberOfActionsAllowed;
}
