// Stands in for a vehicle with the KAAS key module, as the phone reaches it over Bluetooth LE: it
// loads the key's ECU message on connect, keeps its own clock (set by a connect with time sync) and
// answers commands, checking the key's validity window against that clock. Out of reach it gives no
// answer (AWAY) or drops the link (EDGE: RxAndroidBle's BleDisconnectedException).
package kaas.vehicle;

import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class KaasVehicle {
    public enum Reach { NEAR, EDGE, AWAY }

    // Answers of the key module
    public static final int OK = 0, KEY_REJECTED = 1, NO_KEY = 2, START_TIME_ERROR = 3, END_TIME_ERROR = 4;

    private static final Map<String, KaasVehicle> parked = new HashMap<>();

    /** Parks a vehicle, in reach, under its Bluetooth name (replacing one parked under it before). */
    public static synchronized KaasVehicle park(String bluetoothName, String deviceId) {
        KaasVehicle vehicle = new KaasVehicle(bluetoothName, deviceId);
        parked.put(bluetoothName, vehicle);
        return vehicle;
    }

    public static synchronized KaasVehicle find(String bluetoothName) {
        return parked.get(bluetoothName);
    }

    public final String bluetoothName, deviceId;
    public volatile Reach reach = Reach.NEAR;
    /** Actions done, in order. */
    public final List<String> actions = new ArrayList<>();
    private long clockOffset;
    private String[] key;

    private KaasVehicle(String bluetoothName, String deviceId) {
        this.bluetoothName = bluetoothName;
        this.deviceId = deviceId;
    }

    public synchronized long clock() {
        return System.currentTimeMillis() + clockOffset;
    }

    public synchronized void setClock(long millis) {
        clockOffset = millis - System.currentTimeMillis();
    }

    /** Loads the key's ECU message; a non-null time sets the clock. Null: no answer. */
    public synchronized Integer connect(String ecuMessage, Long time) {
        if (!answers()) return null;
        String[] message = decode(ecuMessage).split(";");
        if (!message[0].equals(deviceId)) return KEY_REJECTED;
        key = message;
        if (time != null) setClock(time);
        return OK;
    }

    /** Does an encoded command of the loaded key. Null: no answer. */
    public synchronized Integer command(String encodedCommand) {
        if (!answers()) return null;
        String[] command = decode(encodedCommand).split(":");
        if (key == null) return NO_KEY;
        if (!command[0].equals(deviceId)) return KEY_REJECTED;
        if (clock() < Long.parseLong(key[2])) return START_TIME_ERROR;
        if (clock() > Long.parseLong(key[3])) return END_TIME_ERROR;
        actions.add(command[1]);
        return OK;
    }

    public synchronized void disconnect() {
        key = null;
    }

    private boolean answers() {
        if (reach == Reach.EDGE) {
            key = null;
            throw new BleDisconnectedException(bluetoothName, BleDisconnectedException.UNKNOWN_STATUS);
        }
        return reach == Reach.NEAR;
    }

    private static String decode(String text) {
        return new String(Base64.getDecoder().decode(text));
    }
}
