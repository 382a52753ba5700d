package com.callebex.sdk.database;

import com.activeandroid.Model;

/**
 * One token of a key: what the vehicle's box needs to accept one action, and which box it is.
 */
public class VirtualKey extends Model {

    private Key key;
    private String tokenPart1;
    private String tokenPart2;
    private String bluetoothMacAddress;
    private String bluetoothName;
    private String random;
    private Integer t2;

    public void setKey(Key key) {
        this.key = key;
    }

    public void setTokenPart1(String tokenPart1) {
        this.tokenPart1 = tokenPart1;
    }

    public void setTokenPart2(String tokenPart2) {
        this.tokenPart2 = tokenPart2;
    }

    public void setBluetoothMacAddress(String bluetoothMacAddress) {
        this.bluetoothMacAddress = bluetoothMacAddress;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public void setT2(Integer t2) {
        this.t2 = t2;
    }

    /**
     * "bluetoothName;bluetoothMacAddress;tokenPart1;tokenPart2": the box to reach and the token
     * it checks.
     */
    public String getKeyData() {
        return bluetoothName + ";" + bluetoothMacAddress + ";" + tokenPart1 + ";" + tokenPart2;
    }
}
