/*
 * VehicleSynthesis is an ActiveAndroid model that stores raw CSM hex with its key, vehicle, sync
 * state, last operation, action id and two GPS fixes. It gives its readings by delegating to a
 * Synthesis built lazily from that hex. The cached synthesis field is cleared by setRawSynthesis
 * and initialize and rebuilt by the next toSynthesis, so readings follow the hex now held.
 * NfcReceiver fills one from a converted synthesis, calls initialize, then sets key, sync state
 * and key id.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.service.object.DoorsState;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

import java.util.Date;

/**
 * One synthesis read from the vehicle (over BLE or NFC): its raw csm hex, where and when it was
 * read, and the action it answered. The readings are those of its Synthesis, parsed once.
 */
public class VehicleSynthesis extends Model {

    private String rawSynthesis;
    /**
     * key and vehicle move together through setKey. keyId is set apart, so it matches key only
     * when the caller sets both, as NfcReceiver does with key.getOtaId().
     */
    private Key key;
    private Vehicle vehicle;
    private Long keyId;
    private SyncState syncState;
    private OtaOperation lastOperation;
    private OtaState lastOperationState;
    private DoorsState doorsState;
    /**
     * Null until set; setActionId takes an int, so it cannot clear the value.
     */
    private Integer actionId;
    private Date gpsCaptureDate;
    private Float gpsLatitude;
    private Float gpsLongitude;
    private Float phoneGpsAccuracy;
    private Date phoneGpsDate;
    private Float phoneGpsLatitude;
    private Float phoneGpsLongitude;

    private transient Synthesis synthesis;

    /**
     * Parses the raw data again, so the readings are those of the data now held.
     */
    public void initialize() {
        // Clearing first forces a new parse even when one is cached, so hex written without
        // setRawSynthesis is picked up.
        synthesis = null;
        toSynthesis();
    }

    public String getRawSynthesis() {
        return rawSynthesis;
    }

    public void setRawSynthesis(String rawSynthesis) {
        this.rawSynthesis = rawSynthesis;
        this.synthesis = null;
    }

    /**
     * The Synthesis of the raw data, the same object on every call (null without raw data).
     */
    public Synthesis toSynthesis() {
        // The hex is not checked here; Synthesis parses each field only when its getter runs.
        if (synthesis == null && rawSynthesis != null) {
            synthesis = new Synthesis(rawSynthesis);
        }
        return synthesis;
    }

    public Synthesis getStatus() {
        return toSynthesis();
    }

    public String getVin() {
        return toSynthesis() == null ? null : synthesis.getVin();
    }

    /**
     * Unlike getVin, this getter and the ones below call through without a null check, so they
     * need rawSynthesis set.
     */
    public String getActiveDtcs() {
        return toSynthesis().getActiveDtcs();
    }

    public String getFuelInfo() {
        return toSynthesis().getFuelInfo();
    }

    /**
     * -1 when the fuel byte is 0xFF or the hex lacks the 10-byte second part.
     */
    public float getFuelLevel() {
        return toSynthesis().getFuelLevel();
    }

    public float getFuelRange() {
        return toSynthesis().getFuelRange();
    }

    public String getFuelType() {
        return toSynthesis().getFuelType();
    }

    /**
     * 0, not -1, when the hex lacks the second part.
     */
    public float getBatteryLevel() {
        return toSynthesis().getBatteryLevel();
    }

    public float getBatteryCharge() {
        return toSynthesis().getBatteryCharge();
    }

    public String getBatteryType() {
        return toSynthesis().getBatteryType();
    }

    public void setKey(Key key) {
        this.key = key;
        // A null key clears the vehicle as well.
        this.vehicle = key == null ? null : key.getVehicle();
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }

    public void setLastOperation(OtaOperation lastOperation) {
        this.lastOperation = lastOperation;
    }

    public void setLastOperationState(OtaState lastOperationState) {
        this.lastOperationState = lastOperationState;
    }

    public DoorsState getDoorsState() {
        return doorsState;
    }

    public void setDoorsState(DoorsState doorsState) {
        this.doorsState = doorsState;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    /**
     * Null until set; the setter takes a primitive float, so it cannot put null back.
     */
    public Float getGpsLatitude() {
        return gpsLatitude;
    }

    public void setGpsLatitude(float gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public Float getGpsLongitude() {
        return gpsLongitude;
    }

    public void setGpsLongitude(float gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public void setGpsCaptureDate(Date gpsCaptureDate) {
        this.gpsCaptureDate = gpsCaptureDate;
    }

    public void setPhoneGpsAccuracy(float phoneGpsAccuracy) {
        this.phoneGpsAccuracy = phoneGpsAccuracy;
    }

    public void setPhoneGpsDate(Date phoneGpsDate) {
        this.phoneGpsDate = phoneGpsDate;
    }

    public void setPhoneGpsLatitude(float phoneGpsLatitude) {
        this.phoneGpsLatitude = phoneGpsLatitude;
    }

    public void setPhoneGpsLongitude(float phoneGpsLongitude) {
        this.phoneGpsLongitude = phoneGpsLongitude;
    }
}
