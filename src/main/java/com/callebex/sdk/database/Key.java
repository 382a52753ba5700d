/*
 * Key is an ActiveAndroid model holding one key's server ids, validity dates, argument strings,
 * its Vehicle and VirtualKey, and three flags. Apart from getKeyInfo, which wraps otaId for the
 * server, it has only plain getters and setters.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;

import java.util.Date;

/**
 * A key the server gave this device: its validity window, its vehicle and the virtual key (token)
 * in use. The used key is the stored one marked valid.
 */
public class Key extends Model {

    /**
     * The server's id for the key; NfcReceiver copies it into each VehicleSynthesis as keyId, and
     * getKeyInfo needs it set.
     */
    private Long otaId;
    private String extId;
    private Date beginDate;
    private Date endDate;
    /**
     * keyArgs and keySensitiveArgs have setters but no getters in this class.
     */
    private String keyArgs;
    private String keySensitiveArgs;
    private Vehicle vehicle;
    private VirtualKey virtualKey;
    private boolean virtualKeyActive;
    private boolean syncRequired;
    /**
     * Marks the key in use; like syncRequired, it can be set but not read through this class.
     */
    private boolean valid;

    public Long getOtaId() {
        return otaId;
    }

    public void setOtaId(Long otaId) {
        this.otaId = otaId;
    }

    public String getExtId() {
        return extId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setKeyArgs(String keyArgs) {
        this.keyArgs = keyArgs;
    }

    public void setKeySensitiveArgs(String keySensitiveArgs) {
        this.keySensitiveArgs = keySensitiveArgs;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public VirtualKey getVirtualKey() {
        return virtualKey;
    }

    public void setVirtualKey(VirtualKey virtualKey) {
        this.virtualKey = virtualKey;
    }

    public boolean isVirtualKeyActive() {
        return virtualKeyActive;
    }

    public void setVirtualKeyActive(boolean virtualKeyActive) {
        this.virtualKeyActive = virtualKeyActive;
    }

    public void setSyncRequired(boolean syncRequired) {
        this.syncRequired = syncRequired;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * What the server knows the key by.
     */
    public KeyInfo getKeyInfo() {
        // Yields null, not a KeyInfo holding null, while otaId is unset, so callers must check the
        // result.
        return otaId == null ? null : new KeyInfo(otaId);
    }

    /**
     * Immutable, and only this package can build one, because its constructor is package-private.
     */
    public static final class KeyInfo {
        private final Long id;

        KeyInfo(Long id) {
            this.id = id;
        }

        public Long getId() {
            return id;
        }
    }
}
