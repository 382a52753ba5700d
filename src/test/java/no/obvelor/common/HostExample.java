package no.obvelor.common;

import com.callebex.csm.box.CsmBox;
import com.callebex.sdk.api.Api;
import com.facebook.react.bridge.PromiseImpl;

import org.joda.time.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.obvelor.common.otasdk.OtaSDKModule;

/**
 * The example (not a test: the test command leaves it out). It starts the app as React Native
 * would, then plays the JS calls given in -Dcalls, separated by ';':
 * Module.method(JSON arguments) waits for the promise (-Dwait ms, 15000 by default) and prints it;
 * host.resume, host.pause and host.destroy drive the activity, host.wait(ms) runs the main looper;
 * host.vehicle puts a vehicle in range and has the backend grant this phone key 7 on it, and $token
 * in arguments is the CalleBex SDK's device token; every event is printed as it comes.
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
        for (String call : System.getProperty("calls", "host.pause;host.resume").split(";")) {
            Matcher matcher = CALL.matcher(call);
            if (!matcher.matches()) throw new IllegalArgumentException("not a call: " + call);
            if (matcher.group(1).equals("host")) {
                System.out.println("host " + matcher.group(2));
                if (matcher.group(2).equals("resume")) host.resume();
                if (matcher.group(2).equals("pause")) host.pause();
                if (matcher.group(2).equals("destroy")) host.destroy();
                if (matcher.group(2).equals("wait")) host.runUntil(() -> false, Long.parseLong(matcher.group(3)));
                if (matcher.group(2).equals("vehicle")) vehicle();
                continue;
            }
            String arguments = matcher.group(3) == null ? "" : matcher.group(3);
            if (arguments.contains("$token")) arguments = arguments.replace("$token", token());
            PromiseImpl promise = host.call(matcher.group(1), matcher.group(2), arguments);
            host.await(promise, wait);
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
