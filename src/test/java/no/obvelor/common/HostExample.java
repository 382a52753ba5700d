package no.obvelor.common;

import com.callebex.csm.box.CsmBox;
import com.callebex.sdk.api.Api;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;

import no.obvelor.common.kaas.AppBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.obvelor.common.otasdk.OtaSDKModule;

/**
 * The example (not a test: the test command leaves it out). It starts the app as React Native
 * would, then plays the JS calls given in -Dcalls, separated by ';':
 * Module.method(JSON arguments) waits for the promise (-Dwait ms, 15000 by default) and prints it;
 * host.resume, host.pause and host.destroy drive the activity, host.advertise("name") has a device
 * of that name advertise to LE scans, host.bluetooth(off|on) turns the phone's Bluetooth off or on,
 * host.navigationBar(hidden|shown) hides or shows the navigation bar, host.location(lat,lon) feeds a
 * fix, host.pickContact(number) picks a contact in the open picker (no number: cancels), host.createView(manager),
 * host.viewProp(name,value), host.viewCommand(command,args...) and host.dropView play JS's view.
 * The app's backend for the KAAS jobs: backend.respond(requestToken) gives the KAAS backend's session
 * response for the example's user, backend.grant(keyId, bluetoothName) grants the user a key and
 * parks its vehicle in reach. "$" in arguments stands for the last result. host.wait(ms) runs the
 * main looper; host.vehicle puts a vehicle in range and has the backend grant this phone key 7 on it, and $token
 * in arguments is the CalleBex SDK's device token; every event is printed as it comes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real JPEG pictures from the camera stand-in
public class HostExample {
    private static final Pattern CALL = Pattern.compile("\\s*(\\w+)\\.(\\w+)(?:\\((.*)\\))?\\s*");

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out; // the app's log lines (e.g. New Relic's recorded events)
        ReactHost host = new ReactHost(true);
        System.out.println("modules " + host.modules.keySet() + ", view managers " + host.viewManagers.keySet());
        for (NativeModule module : host.modules.values()) {
            Map<String, Object> constants = ((BaseJavaModule) module).getConstants();
            if (constants != null && !constants.isEmpty()) System.out.println("constants " + module.getName() + " " + constants);
        }
        host.resume();
        host.runUntil(() -> false, 100); // SafeArea binds to the activity (it looks every 100 ms)
        long wait = Long.getLong("wait", 15_000);
        AppBackend backend = new AppBackend();
        Object last = null;
        PromiseImpl promise = null;
        for (String call : System.getProperty("calls", "host.pause;host.resume").split(";")) {
            Matcher matcher = CALL.matcher(call);
            if (!matcher.matches()) throw new IllegalArgumentException("not a call: " + call);
            String arguments = matcher.group(3) == null ? "" : matcher.group(3);
            if (arguments.contains("$token")) arguments = arguments.replace("$token", token());
            arguments = arguments.replace("$", JSONObject.quote(String.valueOf(last)));
            if (matcher.group(1).equals("host")) {
                System.out.println("host " + matcher.group(2) + (matcher.group(3) == null ? "" : "(" + matcher.group(3) + ")"));
                boolean pending = promise != null && !promise.isSettled();
                if (matcher.group(2).equals("resume")) host.resume();
                if (matcher.group(2).equals("pause")) host.pause();
                if (matcher.group(2).equals("destroy")) host.destroy();
                if (matcher.group(2).equals("wait")) host.runUntil(() -> false, Long.parseLong(matcher.group(3)));
                if (matcher.group(2).equals("vehicle")) vehicle();
                if (matcher.group(2).equals("bluetooth")) host.bluetooth(matcher.group(3).equals("on"));
                if (matcher.group(2).equals("navigationBar")) host.navigationBar(matcher.group(3).equals("hidden"));
                if (matcher.group(2).equals("advertise")) host.advertise(new JSONArray("[" + arguments + "]").getString(0));
                String[] values = matcher.group(3) == null ? new String[0] : matcher.group(3).split(",");
                if (matcher.group(2).equals("location")) host.location(Double.parseDouble(values[0]), Double.parseDouble(values[1]));
                if (matcher.group(2).equals("pickContact")) host.pickContact(matcher.group(3));
                if (matcher.group(2).equals("createView")) host.createView(values[0]);
                if (matcher.group(2).equals("viewProp")) host.viewProp(values[0], values[1]);
                if (matcher.group(2).equals("viewCommand")) host.viewCommand(values[0], (Object[]) Arrays.copyOfRange(values, 1, values.length));
                if (matcher.group(2).equals("dropView")) host.dropView();
                // a promise left pending (e.g. by the contact picker) settled by this host step
                if (pending && promise.isSettled()) System.out.println("  -> " + promise);
                continue;
            }
            if (matcher.group(1).equals("backend")) {
                JSONArray args = new JSONArray("[" + arguments + "]");
                last = matcher.group(2).equals("respond") ? backend.respond(args.getString(0)) : backend.grant(args.getString(0), args.getString(1)).bluetoothName;
                System.out.println("backend " + matcher.group(2) + " " + args + " -> " + last);
                continue;
            }
            promise = host.await(host.call(matcher.group(1), matcher.group(2), arguments), wait);
            if (promise != null) last = promise.getValue();
        }
        host.runUntil(() -> false, 500);
    }

    private static String token() {
        return OtaSDKModule.getOtaSdk().getAccessDeviceToken(false);
    }

    /** Box CSM-7 of vehicle VF1TESTVIN0000042, which knows key 7; the backend grants it for two hours. */
    private static void vehicle() {
        CsmBox.install("VF1TESTVIN0000042", "CSM-7", 3.1f, 1.2f, 1000f).giveKey(7L);
        Api.grantKey(token(), 7L, "VF1TESTVIN0000042", "CSM-7", "00:11:22:33:44:07", DateTime.now().minusHours(1),
                DateTime.now().plusHours(2));
    }
}
