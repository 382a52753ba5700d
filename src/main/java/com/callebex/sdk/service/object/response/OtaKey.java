/*
 * Holds one key as the API returns it: server id, external id, validity window, enabled flag and
 * its vehicle. The no-argument constructor leaves every field null or false, and only otaId can be
 * changed after construction.
 */
package com.callebex.sdk.service.object.response;

import java.util.Date;

public class OtaKey {

    /**
     * Boxed, so a key without a server id holds null rather than 0.
     */
    private Long otaId;
    private String extId;
    private Date beginDate;
    private Date endDate;
    private boolean enabled;
    private OtaVehicle vehicle;

    public OtaKey() {
    }

    public OtaKey(Long otaId, String extId, Date beginDate, Date endDate, boolean enabled, OtaVehicle vehicle) {
        this.otaId = otaId;
        this.extId = extId;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.enabled = enabled;
        this.vehicle = vehicle;
    }

    public Long getOtaId() {
        return otaId;
    }

    public void setOtaId(Long otaId) {
        this.otaId = otaId;
    }

    public String getExtId() {
        return extId;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * True once the key holds tokens the vehicle accepts.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public OtaVehicle getVehicle() {
        return vehicle;
    }
}
