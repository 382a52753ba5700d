// Stand-in for the vehicle's CSM box (and the BLE radio between it and the phone), which the
// CalleBex SDK's BleManager talks to. Each box keeps real state (doors, engine authorisation,
// mileage, energy, its clock and whether it is set, the key ids it was given, range and RSSI) and
// answers over its link in the byte formats the SDK's csm classes read. An action carries the
// virtual key "bluetoothName;mac;tokenPart1;tokenPart2", tokenPart1 being the key id (16 hex
// digits) and its window (8 hex digits each of epoch seconds), as the key server stand-in issues it.
package com.callebex.csm.box;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Random;

public final class CsmBox {

    /** The phone's end of the radio link. */
    public interface Link {
        void onConnected(int rssi);

        void onDisconnected();

        void onFrame(int kind, byte[] value);
    }

    public static final int VERSIONS = 0, EVENT = 1, SYNTHESIS = 2, GPS = 3, RTC = 4, RSSI = 5;

    // Wire codes: operations and statuses of the extended event form, actions as sent by the SDK.
    private static final int OP_LOCK = 0, OP_UNLOCK = 1, OP_ENGINE_READY = 2;
    private static final int OK = 0, INVALID_KEY = 3, REVOKED = 4, DONE = 6, TOO_EARLY = 8, TOO_LATE = 9,
            NO_TIME_SET = 12, TOKENS_NOT_MATCHING = 16;
    private static final int UNLOCK = 0, UNLOCK_NO_AUTH_START = 1, LOCK = 2, DISABLE_ENGINE = 3, ENABLE_ENGINE = 4;
    /** Extended status -> basic status code, -1 where the basic form has none. */
    private static final int[] BASIC_STATUS = {0, -1, -1, 1, 2, 3, 4, 5};

    private static final List<CsmBox> AIR = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final String vin;
    private final float csmVersion;
    private final float bleVersion;
    private final String bluetoothName;
    private final Set<Long> keys = new HashSet<>();

    private boolean inRange = true;
    private int rssi = -60;
    private boolean locked = true;
    private boolean engineAllowed;
    private boolean engineRunning;
    private long mileageTenths;
    private int energy = 80;
    private boolean timeSet = true;
    private long clockOffset;
    private byte[] challenge;
    private int actionId;
    private Link link;

    private CsmBox(String vin, String bluetoothName, float csmVersion, float bleVersion, float mileage) {
        this.vin = vin;
        this.bluetoothName = bluetoothName;
        this.csmVersion = csmVersion;
        this.bleVersion = bleVersion;
        this.mileageTenths = Math.round(mileage * 10);
    }

    /** Puts a box in the world, in range, locked, its clock running. */
    public static synchronized CsmBox install(String vin, String bluetoothName, float csmVersion, float bleVersion,
                                              float mileage) {
        CsmBox box = new CsmBox(vin, bluetoothName, csmVersion, bleVersion, mileage);
        AIR.add(box);
        return box;
    }

    public static synchronized void removeAll() {
        AIR.clear();
    }

    /** The box in range advertising this name, or null. */
    public static synchronized CsmBox find(String bluetoothName) {
        for (CsmBox box : AIR) {
            if (box.inRange && box.bluetoothName.equals(bluetoothName)) {
                return box;
            }
        }
        return null;
    }

    // The vehicle's side, played by the example and the tests.

    /** The backend tells the vehicle that this key may open it. */
    public synchronized void giveKey(long keyId) {
        keys.add(keyId);
    }

    public synchronized void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange && link != null) {
            final Link lost = link;
            link = null;
            handler.post(lost::onDisconnected);
        }
    }

    public synchronized boolean isLocked() {
        return locked;
    }

    public synchronized boolean isEngineAllowed() {
        return engineAllowed;
    }

    // The link's side, used by the SDK.

    /** Answers with the RSSI, then the versions; a box out of range does not answer. */
    public synchronized void connect(Link link) {
        if (!inRange) {
            return;
        }
        this.link = link;
        final int linkRssi = rssi;
        handler.postDelayed(() -> deliver(link, -1, null, linkRssi), 100);
        send(VERSIONS, ByteBuffer.allocate(8).putFloat(csmVersion).putFloat(bleVersion).array(), 100);
    }

    private synchronized boolean isLinked(Link link) {
        return this.link == link;
    }

    public synchronized void disconnect(Link link) {
        if (this.link == link) {
            this.link = null;
            // not delivered once the link has connected again meanwhile
            handler.postDelayed(() -> {
                if (!isLinked(link)) link.onDisconnected();
            }, 100);
        }
    }

    /**
     * Checks the token (for this box, a key it was given), the clock and the key's window, then
     * acts and answers with an event; a door action also sends OPERATION_DONE once the doors have
     * moved.
     */
    public synchronized void action(int action, String keyData) {
        int id = ++actionId;
        String[] parts = keyData.split(";");
        long now = (System.currentTimeMillis() + clockOffset) / 1000L;
        int status;
        if (parts.length != 4 || !parts[0].equals(bluetoothName) || !parts[2].matches("[0-9a-f]{32}")) {
            status = TOKENS_NOT_MATCHING;
        } else if (!keys.contains(Long.parseUnsignedLong(parts[2].substring(0, 16), 16))) {
            status = INVALID_KEY;
        } else {
            status = !timeSet ? NO_TIME_SET : now < Long.parseLong(parts[2].substring(16, 24), 16) ? TOO_EARLY
                    : now > Long.parseLong(parts[2].substring(24), 16) ? TOO_LATE : OK;
        }
        int operation = action == LOCK ? OP_LOCK : action <= UNLOCK_NO_AUTH_START ? OP_UNLOCK
                : action <= ENABLE_ENGINE ? OP_ENGINE_READY : action;
        if (status == OK) {
            if (action == LOCK) {
                locked = true;
            } else if (action == UNLOCK || action == UNLOCK_NO_AUTH_START) {
                locked = false;
                engineAllowed |= action == UNLOCK;
            } else if (action == DISABLE_ENGINE) {
                engineAllowed = false;
                engineRunning = false;
                status = REVOKED;
            } else if (action == ENABLE_ENGINE) {
                engineAllowed = true;
            }
        }
        event(id, operation, status, 100);
        if (status == OK && operation <= OP_UNLOCK) {
            event(id, operation, DONE, 600);
        }
    }

    /** First part (flag 1: a second part follows), the GPS position, then the second part. */
    public synchronized void readSynthesis() {
        byte[] synthesis = synthesis();
        byte[] first = Arrays.copyOf(synthesis, 35);
        first[34] = 1;
        send(SYNTHESIS, first, 100);
        send(GPS, ByteBuffer.allocate(12).putInt(seconds()).putInt(59911491).putInt(10757933).array(), 100);
        send(SYNTHESIS, Arrays.copyOfRange(synthesis, 34, 45), 100);
    }

    /** Configured, or not set with a fresh random the secured time must carry. */
    public synchronized void readRtc() {
        if (timeSet) {
            send(RTC, new byte[9], 100);
            return;
        }
        challenge = new byte[8];
        random.nextBytes(challenge);
        send(RTC, rtc(1), 100);
    }

    /** A secured time: the 8 random bytes of the last challenge, then epoch seconds. */
    public synchronized void writeRtc(byte[] secured) {
        if (challenge != null && secured.length == 12 && Arrays.equals(challenge, Arrays.copyOf(secured, 8))) {
            clockOffset = (ByteBuffer.wrap(secured, 8, 4).getInt() & 0xFFFFFFFFL) * 1000L - System.currentTimeMillis();
            timeSet = true;
            challenge = null;
            send(RTC, new byte[9], 100);
        } else {
            send(RTC, rtc(2), 100);
        }
    }

    public synchronized void readRssi() {
        send(RSSI, new byte[]{(byte) rssi}, 50);
    }

    private byte[] rtc(int action) {
        byte[] data = new byte[9];
        data[0] = (byte) action;
        System.arraycopy(challenge == null ? new byte[8] : challenge, 0, data, 1, 8);
        return data;
    }

    /** Basic form on a CSM older than 12 when it can carry the event, else the extended form. */
    private void event(int id, int operation, int status, long delay) {
        boolean basic = csmVersion < 12f && operation <= 4 && status < BASIC_STATUS.length && BASIC_STATUS[status] >= 0;
        ByteBuffer frame = ByteBuffer.allocate(basic ? 5 : 7).putInt(id);
        if (basic) {
            frame.put((byte) (operation << 4 | BASIC_STATUS[status]));
        } else {
            frame.put((byte) 0xFF).put((byte) operation).put((byte) status);
        }
        send(EVENT, frame.array(), delay);
    }

    /** Both parts of the synthesis plus a spare byte for the part flag. */
    private byte[] synthesis() {
        ByteBuffer data = ByteBuffer.allocate(45).put((byte) 1)
                .put(Arrays.copyOf((vin + "                 ").getBytes(StandardCharsets.US_ASCII), 17))
                .putInt(seconds())
                .put((byte) ((locked ? 1 : 0) | (engineRunning ? 2 : 0)))
                .putInt((int) mileageTenths).put((byte) 0).put((byte) energy).put((byte) 0).put((byte) 0)
                .putShort((short) 1260).put((byte) 0)
                .put((byte) 90).putShort((short) 600).put((byte) 1)
                .put((byte) energy).putShort((short) (energy * 6)).put((byte) 0).putShort((short) 0);
        return data.array();
    }

    private int seconds() {
        return (int) ((System.currentTimeMillis() + clockOffset) / 1000L);
    }

    private void send(int kind, byte[] value, long delay) {
        final Link to = link;
        handler.postDelayed(() -> deliver(to, kind, value, 0), delay);
    }

    private void deliver(Link to, int kind, byte[] value, int connectedRssi) {
        synchronized (this) {
            if (to == null || link != to) {
                return;
            }
        }
        if (kind < 0) {
            to.onConnected(connectedRssi);
        } else {
            to.onFrame(kind, value);
        }
    }
}
