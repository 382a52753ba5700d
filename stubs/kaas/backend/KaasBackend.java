// Stands in for the KAAS backend (the key server the KAAS SDK talks to): it turns session request
// tokens into response tokens for a user, holds the virtual keys granted to each user with their
// validity window, and revokes them. Kept in memory.
package kaas.backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class KaasBackend {

    /** A virtual key as the backend hands it out, with the messages it encodes for the vehicle. */
    public static final class Key {
        public final String id, bluetoothName, sharedDeviceId;
        public final long validFrom, validTo;
        public final int version, serialNumber;
        /** Read by the vehicle: "deviceId;keyId;validFrom;validTo", Base64. */
        public final String ecuMessage;
        /** One per action the key allows: "deviceId:ACTION", Base64. */
        public final List<String> encodedCommands = new ArrayList<>();

        Key(String id, String bluetoothName, String sharedDeviceId, long validFrom, long validTo, int version, int serialNumber, String[] actions) {
            this.id = id;
            this.bluetoothName = bluetoothName;
            this.sharedDeviceId = sharedDeviceId;
            this.validFrom = validFrom;
            this.validTo = validTo;
            this.version = version;
            this.serialNumber = serialNumber;
            ecuMessage = encode(sharedDeviceId + ";" + id + ";" + validFrom + ";" + validTo);
            for (String action : actions) encodedCommands.add(encode(sharedDeviceId + ":" + action));
        }
    }

    private static final KaasBackend server = new KaasBackend();

    public static KaasBackend server() {
        return server;
    }

    private final Map<String, String> sessionUsers = new HashMap<>();
    private final Map<String, Map<String, Key>> userKeys = new HashMap<>();
    /** Numbers every key issued, over all users. */
    private int serials;

    /** The app's backend asks for a session of userId for the SDK's request token. */
    public synchronized String respond(String requestToken, String userId) {
        String responseToken = requestToken + ":" + UUID.randomUUID();
        sessionUsers.put(responseToken, userId);
        return responseToken;
    }

    public synchronized boolean hasSession(String responseToken) {
        return sessionUsers.containsKey(responseToken);
    }

    /** The app's backend grants userId a key to the vehicle, valid from validFrom to validTo. */
    public synchronized void grant(String userId, String keyId, String bluetoothName, String sharedDeviceId,
                                   long validFrom, long validTo, String... actions) {
        Map<String, Key> keys = userKeys.computeIfAbsent(userId, u -> new LinkedHashMap<>());
        Key old = keys.get(keyId);
        keys.put(keyId, new Key(keyId, bluetoothName, sharedDeviceId, validFrom, validTo, old == null ? 1 : old.version + 1, ++serials, actions));
    }

    public synchronized List<Key> keys(String responseToken) {
        return new ArrayList<>(keysOf(responseToken).values());
    }

    public synchronized boolean revoke(String responseToken, String keyId) {
        return keysOf(responseToken).remove(keyId) != null;
    }

    private Map<String, Key> keysOf(String responseToken) {
        String user = sessionUsers.get(responseToken);
        if (user == null) throw new SecurityException("Unknown session");
        return userKeys.computeIfAbsent(user, u -> new LinkedHashMap<>());
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes());
    }
}
