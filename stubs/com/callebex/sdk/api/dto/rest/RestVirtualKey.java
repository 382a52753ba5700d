// Stand-in for the CalleBex key server's token DTO (com.callebex.sdk.api, the server client): one
// token of a key and the box it opens.
package com.callebex.sdk.api.dto.rest;

public class RestVirtualKey {

    public Integer index;
    public String tokenPart1;
    public String tokenPart2;
    public String bluetoothMacAddress;
    public String bluetoothName;
    public String random;
    public Integer t2;

    public Integer getIndex() {
        return index;
    }

    public String getTokenPart1() {
        return tokenPart1;
    }

    public String getTokenPart2() {
        return tokenPart2;
    }

    public String getBluetoothMacAddress() {
        return bluetoothMacAddress;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getRandom() {
        return random;
    }

    public Integer getT2() {
        return t2;
    }
}
