package no.obvelor.common;

import com.facebook.react.bridge.PromiseImpl;

import no.obvelor.common.kaas.AppBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The example (not a test: the test command leaves it out). It starts the app as React Native
 * would, then plays the JS calls given in -Dcalls, separated by ';':
 * Module.method(JSON arguments) waits for the promise (-Dwait ms, 15000 by default) and prints it;
 * host.resume, host.pause and host.destroy drive the activity, host.advertise(name) has a device of
 * that name advertise to LE scans; every event is printed as it comes.
 * The app's backend for the KAAS jobs: backend.respond(requestToken) gives the KAAS backend's session
 * response for the example's user, backend.grant(keyId, bluetoothName) grants the user a key and
 * parks its vehicle in reach. "$" in arguments stands for the last result.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private static final Pattern CALL = Pattern.compile("\\s*(\\w+)\\.(\\w+)(?:\\((.*)\\))?\\s*");

    @Test
    public void run() throws Exception {
        ReactHost host = new ReactHost(true);
        System.out.println("modules " + host.modules.keySet() + ", view managers " + host.viewManagers.keySet());
        host.resume();
        long wait = Long.getLong("wait", 15_000);
        AppBackend backend = new AppBackend();
        Object last = null;
        for (String call : System.getProperty("calls", "host.pause;host.resume").split(";")) {
            Matcher matcher = CALL.matcher(call);
            if (!matcher.matches()) throw new IllegalArgumentException("not a call: " + call);
            String arguments = (matcher.group(3) == null ? "" : matcher.group(3)).replace("$", JSONObject.quote(String.valueOf(last)));
            JSONArray args = new JSONArray("[" + arguments + "]");
            if (matcher.group(1).equals("host")) {
                System.out.println("host " + matcher.group(2) + " " + args);
                if (matcher.group(2).equals("resume")) host.resume();
                if (matcher.group(2).equals("pause")) host.pause();
                if (matcher.group(2).equals("destroy")) host.destroy();
                if (matcher.group(2).equals("advertise")) host.advertise(args.getString(0));
                continue;
            }
            if (matcher.group(1).equals("backend")) {
                last = matcher.group(2).equals("respond") ? backend.respond(args.getString(0)) : backend.grant(args.getString(0), args.getString(1)).bluetoothName;
                System.out.println("backend " + matcher.group(2) + " " + args + " -> " + last);
                continue;
            }
            PromiseImpl promise = host.await(host.call(matcher.group(1), matcher.group(2), arguments), wait);
            if (promise != null) last = promise.getValue();
        }
        host.runUntil(() -> false, 500);
    }
}
