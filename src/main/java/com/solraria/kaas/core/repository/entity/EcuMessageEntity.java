package com.solraria.kaas.core.repository.entity;

/** A row of ecu_message: the encoded key the vehicle's ECU loads on connect. */
public class EcuMessageEntity {
    public long id;
    public String sharedDeviceId;
    public int serialNumber;
    public String encodedMessage;
}
