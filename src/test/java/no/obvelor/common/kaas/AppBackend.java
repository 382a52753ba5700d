package no.obvelor.common.kaas;

import com.solraria.kaas.library.external.Command;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kaas.backend.KaasBackend;
import kaas.vehicle.KaasVehicle;

/**
 * Plays the app's backend for the KAAS jobs (tests and the example): it asks the KAAS backend for
 * its user's session and grants the user keys, each to a vehicle it parks in reach.
 */
public class AppBackend {
    public static final long HOUR = 3_600_000;
    public final String user = "user-" + UUID.randomUUID();

    public String respond(String requestToken) {
        return KaasBackend.server().respond(requestToken, user);
    }

    /** A key valid from an hour ago for a day, allowing every command. */
    public KaasVehicle grant(String keyId, String bluetoothName) {
        List<String> actions = new ArrayList<>();
        for (Command command : Command.values()) actions.add(command.name());
        return grant(keyId, bluetoothName, System.currentTimeMillis() - HOUR, System.currentTimeMillis() + 24 * HOUR, actions.toArray(new String[0]));
    }

    public KaasVehicle grant(String keyId, String bluetoothName, long validFrom, long validTo, String... actions) {
        KaasBackend.server().grant(user, keyId, bluetoothName, "device-" + bluetoothName, validFrom, validTo, actions);
        KaasVehicle vehicle = KaasVehicle.find(bluetoothName);
        return vehicle != null ? vehicle : KaasVehicle.park(bluetoothName, "device-" + bluetoothName);
    }
}
