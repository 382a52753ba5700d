// Stand-in for the CalleBex key server's key DTO (com.callebex.sdk.api, the server client): the
// fields the server sends, the getters RestKeyMapper reads.
package com.callebex.sdk.api.dto.rest;

import org.joda.time.DateTime;

import java.util.List;

public class RestKey {

    public Long otaId;
    public String extId;
    public DateTime beginDate;
    public DateTime endDate;
    public String keyArgs;
    public String keySensitiveArgs;
    public RestVehicle vehicle;
    public RestVehicleSynthesis vehicleSynthesis;
    public RestVirtualKey virtualKey;
    public List<RestVirtualKey> virtualKeys;

    public Long getOtaId() {
        return otaId;
    }

    public String getExtId() {
        return extId;
    }

    public DateTime getBeginDate() {
        return beginDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public String getKeyArgs() {
        return keyArgs;
    }

    public String getKeySensitiveArgs() {
        return keySensitiveArgs;
    }

    public RestVehicle getVehicle() {
        return vehicle;
    }

    public RestVehicleSynthesis getVehicleSynthesis() {
        return vehicleSynthesis;
    }

    public RestVirtualKey getVirtualKey() {
        return virtualKey;
    }

    public List<RestVirtualKey> getVirtualKeys() {
        return virtualKeys;
    }
}
