package com.callebex.sdk.csm;

import com.callebex.sdk.core.convert.HexUtils;

import org.joda.time.DateTime;

/**
 * The vehicle synthesis sent by the CSM, kept as raw hex. The first part is 34 bytes:
 * 0 format (0x01), 1-17 VIN (ASCII), 18-21 capture date (epoch seconds), 22 flags (bit 0 doors
 * locked, bit 1 engine running, bit 2 connected to the charger, bit 3 malfunction lamp), 23-26
 * mileage in tenths (0xFFFFFFFF: none), 27 odometer unit, 28 energy in percent (0xFF: none), 29
 * energy type, 30 fuel unit, 31-32 battery voltage in centivolts, 33 active DTC count. The second
 * part, appended, is 10 bytes: 34 battery level in percent, 35-36 battery charge in tenths of kWh,
 * 37 battery type, 38 fuel level in percent (0xFF: none), 39-40 fuel range in km, 41 fuel type,
 * 42-43 first active DTC (0: none). All numbers are big-endian.
 */
public final class Synthesis {

    static final int FIRST_PART = 34;
    static final int FULL = 44;

    private static final String[] ODOMETER_UNITS = {"KM", "MILES"};
    private static final String[] ENERGY_TYPES = {"FUEL", "ELECTRIC", "HYBRID"};
    private static final String[] FUEL_UNITS = {"PERCENT", "LITER"};
    private static final String[] BATTERY_TYPES = {null, "LEAD_ACID", "LITHIUM_ION"};
    private static final String[] FUEL_TYPES = {"PETROL", "DIESEL", "ELECTRIC"};

    private String rawSynthesis;

    public Synthesis(String rawSynthesis) {
        this.rawSynthesis = rawSynthesis;
    }

    public String getRawSynthesis() {
        return rawSynthesis;
    }

    public void setRawSynthesis(String rawSynthesis) {
        this.rawSynthesis = rawSynthesis;
    }

    /**
     * Valid when it is the first part alone or both parts, in the known format.
     */
    public boolean isSynthesisValid() {
        if (rawSynthesis == null || (rawSynthesis.length() != FIRST_PART * 2 && rawSynthesis.length() != FULL * 2)) {
            return false;
        }
        return number(0, 1) == 1;
    }

    public String getVin() {
        return new String(bytes(1, 17), java.nio.charset.StandardCharsets.US_ASCII);
    }

    public DateTime getDate() {
        return new DateTime(number(18, 4) * 1000L);
    }

    public boolean isDoorsLocked() {
        return flag(0);
    }

    public boolean isEngineRunning() {
        return flag(1);
    }

    /**
     * Rewrites the engine bit of the flags byte in the raw hex.
     */
    public void setEngineRunning(boolean running) {
        int flags = (int) number(22, 1);
        flags = running ? flags | 2 : flags & ~2;
        rawSynthesis = rawSynthesis.substring(0, 44)
                + HexUtils.toHexString(new byte[]{(byte) flags}) + rawSynthesis.substring(46);
    }

    public boolean isConnectedToCharger() {
        return flag(2);
    }

    public boolean isMalfunctionIndicatorLamp() {
        return flag(3);
    }

    public float getMileageCurrent() {
        long mileage = number(23, 4);
        return mileage == 0xFFFFFFFFL ? -1.0F : mileage / 10.0F;
    }

    public String getOdometerUnit() {
        return name(ODOMETER_UNITS, 27);
    }

    public float getEnergyCurrent() {
        long energy = number(28, 1);
        return energy == 0xFF ? -1.0F : energy;
    }

    public String getEnergyType() {
        return name(ENERGY_TYPES, 29);
    }

    public String getFuelUnit() {
        return name(FUEL_UNITS, 30);
    }

    public float getBatteryVoltage() {
        return number(31, 2) / 100.0F;
    }

    public int getActiveDtcErrorCode() {
        return (int) number(33, 1);
    }

    public float getBatteryLevel() {
        return hasSecondPart() ? number(34, 1) : 0.0F;
    }

    public float getBatteryCharge() {
        return hasSecondPart() ? number(35, 2) / 10.0F : 0.0F;
    }

    public String getBatteryType() {
        return hasSecondPart() ? name(BATTERY_TYPES, 37) : null;
    }

    /**
     * Null without a second part or without a fuel level; otherwise the type, level and range.
     */
    public String getFuelInfo() {
        if (!hasSecondPart() || number(38, 1) == 0xFF) {
            return null;
        }
        return getFuelType() + " " + (int) getFuelLevel() + "% " + (int) getFuelRange() + "km";
    }

    public float getFuelLevel() {
        return hasSecondPart() && number(38, 1) != 0xFF ? number(38, 1) : -1.0F;
    }

    public float getFuelRange() {
        return hasSecondPart() ? number(39, 2) : -1.0F;
    }

    public String getFuelType() {
        return hasSecondPart() ? name(FUEL_TYPES, 41) : null;
    }

    /**
     * The first active DTC as "P" and four hex digits, or null when there is none.
     */
    public String getActiveDtcs() {
        if (!hasSecondPart() || number(42, 2) == 0) {
            return null;
        }
        return "P" + rawSynthesis.substring(84, 88).toUpperCase();
    }

    private boolean hasSecondPart() {
        return rawSynthesis.length() == FULL * 2;
    }

    private boolean flag(int bit) {
        return (number(22, 1) & (1 << bit)) != 0;
    }

    private String name(String[] names, int offset) {
        int index = (int) number(offset, 1);
        return index < names.length ? names[index] : null;
    }

    private byte[] bytes(int offset, int length) {
        return HexUtils.fromHexString(rawSynthesis.substring(offset * 2, (offset + length) * 2));
    }

    private long number(int offset, int length) {
        return Long.parseLong(rawSynthesis.substring(offset * 2, (offset + length) * 2), 16);
    }
}
