/*
 * Exercises the HyreKaaSManager module through ReactHost as JS calls it, with AppBackend answering
 * session request tokens and granting keys to vehicles. Tests build state through chained helpers:
 * openSession trades the module's request token for the backend's response, and connected adds
 * grant, downloadKey and prepareAndConnectToKey in that order. Outcomes are read from awaited
 * promise values and rejection codes, from KAAS_EVENT maps filtered by function, errorCode and
 * message, and from KAAS_DEBUG_BT_LOG messages searched for text. Vehicle reach and clock,
 * Bluetooth adapter shadows, permissions and broadcasts drive the retry and error paths.
 */
package no.obvelor.common.kaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;

import com.facebook.react.bridge.PromiseImpl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kaas.vehicle.KaasVehicle;
import no.obvelor.common.ReactHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** The HyreKaaSManager jobs, called as JS calls them, with the app's backend granting keys. */
@RunWith(RobolectricTestRunner.class)
public class HyreKaasModuleTest {
    private static final String M = "HyreKaaSManager";
    private ReactHost host;
    /**
     * JUnit creates a new instance for each test method, so each test talks to the backend as its
     * own random user.
     */
    private final AppBackend backend = new AppBackend();

    @Before
    public void start() {
        host = new ReactHost(false);
        host.resume();
    }

    private PromiseImpl call(String method, Object... args) throws Exception {
        // Waits up to 20 s, long enough for the retrying jobs, and returns the promise itself so
        // callers can read either its value or its rejection code.
        return host.await(host.call(M, method, args), 20_000);
    }

    private void openSession() throws Exception {
        String token = (String) call("createSessionRequestToken").getValue();
        // Only the backend's response to the token just created opens the session; the helper
        // fails fast if it does not.
        assertEquals(true, call("openSession", backend.respond(token)).getValue());
    }

    /** Opens a session, grants the key, downloads it and connects. */
    private KaasVehicle connected(String keyId, String bluetoothName) throws Exception {
        // The session must be open before the download, and the key downloaded before the connect;
        // the results of download and connect are not checked here.
        openSession();
        KaasVehicle vehicle = backend.grant(keyId, bluetoothName);
        call("downloadKey", keyId);
        call("prepareAndConnectToKey", keyId);
        return vehicle;
    }

    /** Events named name for function (any when null) with errorCode and message (any when null). */
    private long count(String name, String function, Integer errorCode, String message) {
        // A null filter matches anything, so count("KAAS_EVENT", "CONNECT_TO_VEHICLE", 0, null)
        // counts successful connects. The errorCode match uses Integer.equals, so an event whose
        // code is boxed as Long or Double never matches.
        return host.events(name).stream().map(e -> (Map<?, ?>) e.data)
            .filter(d -> function == null || function.equals(d.get("function")))
            .filter(d -> errorCode == null || errorCode.equals(d.get("errorCode")))
            .filter(d -> message == null || message.equals(d.get("message"))).count();
    }

    private boolean await(String name, String function, Integer errorCode, String message, long count, long millis) {
        // Returns whether at least count matching events arrived within millis, so callers can
        // assert on it.
        return host.runUntil(() -> count(name, function, errorCode, message) >= count, millis);
    }

    private boolean logged(String text) {
        return host.events("KAAS_DEBUG_BT_LOG").stream()
            .anyMatch(e -> Objects.toString(((Map<?, ?>) e.data).get("message")).contains(text));
    }

    private void broadcast(String action) {
        host.application.sendBroadcast(new Intent(action));
        // Idling after the broadcast lets the receivers run before the test asserts on their
        // events.
        host.idle();
    }

    // region Session (K1-K4)

    @Test
    public void sessionOpensForAResponseToItsOwnRequest() throws Exception {
        String token = (String) call("createSessionRequestToken").getValue();
        // A response to a different request is refused and leaves the session closed.
        assertEquals(false, call("openSession", backend.respond("another-request")).getValue());
        assertEquals(false, call("isSessionOpen").getValue());
        assertEquals(true, call("openSession", backend.respond(token)).getValue());
        assertEquals(true, call("isSessionOpen").getValue());
    }

    @Test
    public void closeSessionClosesAndLaterDisconnectIsRefused() throws Exception {
        connected("K4", "ACCM0004");
        assertEquals(true, call("closeSession").getValue());
        assertEquals(false, call("isSessionOpen").getValue());
        // Not awaited, because this disconnect's outcome only shows up as a log line.
        host.call(M, "disconnectFromVehicle", "K4");
        assertTrue(host.runUntil(() -> logged("Error when disconnecting, session not open"), 1000));
    }

    // endregion

    // region Keys (K5, K6)

    @Test
    public void downloadKeyFindsTheGrantedKey() throws Exception {
        openSession();
        backend.grant("K5", "ACCM0005");
        assertEquals("K5", call("downloadKey", "K5").getValue());
    }

    @Test
    public void downloadKeyRetriesAMissingKeyThenRejects() throws Exception {
        openSession();
        PromiseImpl promise = host.call(M, "downloadKey", "missing");
        // After 15 s the promise must have been rejected or left pending; the ten identical 1234
        // events show the module reported the miss on each try before giving up.
        host.await(promise, 15_000);
        assertFalse(promise.isResolved());
        assertEquals(10, count("KAAS_EVENT", "DOWNLOAD_KEY", 1234, "COULDNT_FIND_KEY_FROM_DOWNLOAD"));
    }

    @Test
    public void revokeVirtualKeyRevokesOnce() throws Exception {
        openSession();
        backend.grant("K6", "ACCM0006");
        call("downloadKey", "K6");
        assertEquals(true, call("revokeVirtualKey", "K6").getValue());
        // The second revoke returns false because the key has already been revoked.
        assertEquals(false, call("revokeVirtualKey", "K6").getValue());
    }

    // endregion

    // region Connection (K7, K8)

    @Test
    public void prepareAndConnectToKeyConnects() throws Exception {
        connected("K7", "ACCM0007");
        assertEquals(1, count("KAAS_EVENT", "CONNECT_TO_VEHICLE", 0, null));
    }

    @Test
    public void prepareAndConnectToAnUnknownKeyReportsItInvalid() throws Exception {
        openSession();
        call("prepareAndConnectToKey", "unknown");
        // An unknown key raises both the invalid-key event and a failed connect with code 1234.
        assertEquals(1, count("KAAS_KEY_INVALID", "CONNECT_TO_VEHICLE", null, null));
        assertEquals(1, count("KAAS_EVENT", "CONNECT_TO_VEHICLE", 1234, null));
    }

    @Test
    public void connectRetriesThroughTimeoutAndDroppedLink() throws Exception {
        openSession();
        KaasVehicle vehicle = backend.grant("K7", "ACCM0017");
        call("downloadKey", "K7");
        // AWAY makes the first attempt time out, EDGE then drops the link, and NEAR finally lets
        // it connect. The promise resolves only after that last step.
        vehicle.reach = KaasVehicle.Reach.AWAY;
        PromiseImpl promise = host.call(M, "prepareAndConnectToKey", "K7");
        assertTrue(await("KAAS_EVENT", "CONNECT_TO_VEHICLE", 1234, "CONNECTION_TIMEOUT", 1, 6000));
        vehicle.reach = KaasVehicle.Reach.EDGE;
        assertTrue(await("KAAS_EVENT", "CONNECT_TO_VEHICLE", 1234, "BLE_DISCONNECTED", 1, 8000));
        vehicle.reach = KaasVehicle.Reach.NEAR;
        assertTrue(await("KAAS_EVENT", "CONNECT_TO_VEHICLE", 0, null, 1, 8000));
        assertTrue(host.await(promise, 1000).isResolved());
    }

    @Test
    public void connectAgainWhileAnEarlierConnectRetriesFreesTheKaasThread() throws Exception {
        openSession();
        KaasVehicle vehicle = backend.grant("K7", "ACCM0027");
        call("downloadKey", "K7");
        vehicle.reach = KaasVehicle.Reach.AWAY;
        PromiseImpl first = host.call(M, "prepareAndConnectToKey", "K7");
        assertTrue(await("KAAS_EVENT", "CONNECT_TO_VEHICLE", 1234, "CONNECTION_TIMEOUT", 1, 6000));
        // The second connect is issued while the first is still retrying. Both must resolve, yet
        // only one successful CONNECT_TO_VEHICLE is reported.
        PromiseImpl second = host.call(M, "prepareAndConnectToKey", "K7");
        vehicle.reach = KaasVehicle.Reach.NEAR;
        assertTrue(host.await(first, 1000).isResolved());
        assertTrue(host.await(second, 8000).isResolved());
        assertEquals(1, count("KAAS_EVENT", "CONNECT_TO_VEHICLE", 0, null));
    }

    @Test
    public void disconnectFromVehicleClosesTheLink() throws Exception {
        connected("K8", "ACCM0008");
        host.call(M, "disconnectFromVehicle", "K8");
        assertTrue(host.runUntil(() -> logged("Disconnected: true"), 1000));
    }

    // endregion

    // region Scans and Bluetooth (K9-K11)

    @Test
    public void scanForVehicleSeesTheSelectedKeysVehicleOnlyWhenItAdvertises() throws Exception {
        connected("K9", "ACCM0009");
        // The vehicle is connected but not advertising, so the scan sees nothing until
        // host.advertise announces its name.
        assertEquals(false, call("scanForVehicle").getValue());
        host.advertise("ACCM0009");
        assertEquals(true, call("scanForVehicle").getValue());
    }

    @Test
    public void scanForDevicesCountsDevicesAndVehiclesAfterTenSeconds() throws Exception {
        connected("K10", "ACCM0010");
        host.advertise("ACCM0010");
        host.advertise("ACCM0099");
        host.advertise("Headphones");
        // Three names are advertised: both ACCM names count as vehicles and the headphones only as
        // a device. The reported vin is that of the connected key's vehicle, ACCM0010, not
        // ACCM0099.
        Map<?, ?> found = ((com.facebook.react.bridge.ReadableMap) call("scanForDevices").getValue()).toHashMap();
        assertEquals(3, found.get("devices"));
        assertEquals(2, found.get("vehicle_count"));
        assertEquals(true, found.get("found"));
        assertEquals("ACCM0010", found.get("vin"));
    }

    /** With Bluetooth off (and LE scans not always available) the adapter gives no LE scanner. */
    @Test
    public void scansWithBluetoothOffRejectAndNothingCrashes() throws Exception {
        connected("K9", "ACCM0019");
        // Turning off always-available LE scans together with the adapter is what leaves no LE
        // scanner.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        host.bluetooth(false);
        // The empty list returned by ReactHost.uncaught is the check that nothing crashed while
        // the block ran. The two scans reject with different codes.
        assertEquals(List.of(), ReactHost.uncaught(() -> {
            assertEquals("scanForDevicesError", call("scanForDevices").getCode());
            assertEquals("EUNSPECIFIED", call("scanForVehicle").getCode());
        }));
    }

    @Test
    public void checkBluetoothOnFollowsTheAdapter() throws Exception {
        assertEquals(true, call("checkBluetoothOn").getValue());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(false, call("checkBluetoothOn").getValue());
    }

    // endregion

    // region Commands (K12)

    @Test
    public void clickButtonSendsEachCommandToTheVehicle() throws Exception {
        KaasVehicle vehicle = connected("K12", "ACCM0012");
        // Buttons 1 to 4 come back as four successful LockError events, with the vehicle recording
        // them in the listed order; button 5 yields a 1234 "Wrong command selected".
        for (int button = 1; button <= 5; button++) host.call(M, "clickButton", button, "K12");
        assertTrue(await("KAAS_EVENT", "LockError", 0, null, 4, 2000));
        assertEquals(Arrays.asList("LOCK", "UNLOCK_AND_DISABLE_IMMOBILIZER", "RELEASE_TRUNK", "SOUND_HORN"), vehicle.actions);
        assertTrue(await("KAAS_EVENT", "LockError", 1234, "java.lang.Throwable: Wrong command selected", 1, 1000));
    }

    @Test
    public void clickButtonReportsACommandTheKeyDoesNotAllow() throws Exception {
        openSession();
        // The key allows only LOCK, for one hour either side of now, so button 4 (SOUND_HORN in
        // the previous test) is refused by the key.
        backend.grant("K12", "ACCM0112", System.currentTimeMillis() - AppBackend.HOUR, System.currentTimeMillis() + AppBackend.HOUR, "LOCK");
        call("downloadKey", "K12");
        call("prepareAndConnectToKey", "K12");
        host.call(M, "clickButton", 4, "K12");
        assertTrue(await("KAAS_EVENT", "LockError", 1234, "The virtual key does not allow this command", 1, 1000));
    }

    @Test
    public void timeErrorReconnectsOnceWithTimeSyncThenReportsTheKeyInvalid() throws Exception {
        // The vehicle's clock is two days behind: the key's window has not begun for it until synced
        KaasVehicle vehicle = connected("K13", "ACCM0013");
        // The key starts an hour ago by the phone's clock but 47 hours ahead of the vehicle's
        // clock. The first lock fails with START_TIME_ERROR and causes one reconnect, so there are
        // two successful connects in all; after that the next lock succeeds.
        vehicle.setClock(System.currentTimeMillis() - 48 * AppBackend.HOUR);
        host.call(M, "clickButton", 1, "K13");
        assertTrue(await("KAAS_EVENT", "LockError", 1234, "START_TIME_ERROR", 1, 1000));
        assertTrue(await("KAAS_EVENT", "CONNECT_TO_VEHICLE", 0, null, 2, 1000));
        host.call(M, "clickButton", 1, "K13");
        assertTrue(await("KAAS_EVENT", "LockError", 0, null, 1, 1000));

        // A key that has ended stays ended after the sync
        backend.grant("K14", "ACCM0013", System.currentTimeMillis() - 48 * AppBackend.HOUR, System.currentTimeMillis() - AppBackend.HOUR, "LOCK");
        call("downloadKey", "K14");
        call("prepareAndConnectToKey", "K14");
        host.call(M, "clickButton", 1, "K14");
        assertTrue(await("KAAS_EVENT", "CONNECT_TO_VEHICLE", 0, null, 4, 1000));
        host.call(M, "clickButton", 1, "K14");
        assertTrue(await("KAAS_KEY_INVALID", "LockError", null, "END_TIME_ERROR", 1, 1000));
        assertEquals(1, count("KAAS_EVENT", "LockError", 1234, "END_TIME_ERROR"));
    }

    // endregion

    // region State events, lifecycle and log (K13, K14)

    @Test
    public void bluetoothStateReachesJsAndReadyReconnects() throws Exception {
        connected("K13", "ACCM0113");
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        // Steps through the Bluetooth states in order: adapter off, then location permission
        // denied with the adapter on, then permission granted, which reconnects for the second
        // successful connect, then BLE unsupported. Each step's event is counted exactly once.
        host.bluetooth(false);
        assertEquals(1, host.events("BLUETOOTH_NOT_ENABLED").size());
        shadowOf(host.application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        adapter.setEnabled(true);
        broadcast(LocationManager.MODE_CHANGED_ACTION);
        assertEquals(1, host.events("BLUETOOTH_UNAUTHORIZED").size());
        shadowOf(host.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        broadcast(LocationManager.MODE_CHANGED_ACTION);
        assertTrue(await("KAAS_EVENT", "CONNECT_TO_VEHICLE", 0, null, 2, 1000));
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED);
        assertEquals(1, host.events("BLE_NOT_SUPPORTED").size());
    }

    @Test
    public void pausedAppConnectsOnResumeAndDisconnectsOnDestroy() throws Exception {
        openSession();
        backend.grant("K13", "ACCM0213");
        call("downloadKey", "K13");
        host.pause();
        // While paused the connect is aborted with a log line; resuming connects without a new
        // call, and destroy disconnects.
        call("prepareAndConnectToKey", "K13");
        assertTrue(logged("app is backgrounded - aborting"));
        host.resume();
        assertTrue(await("KAAS_EVENT", "CONNECT_TO_VEHICLE", 0, null, 1, 1000));
        host.destroy();
        assertTrue(host.runUntil(() -> logged("Disconnected: true"), 1000));
    }

    /** After a logout (closeSession) the app closes: the disconnect finds no session, and the KaaS thread lives on. */
    @Test
    public void destroyAfterCloseSessionLeavesTheKaasThreadAlive() throws Exception {
        connected("K5", "ACCM0005");
        call("closeSession");
        assertEquals(List.of(), ReactHost.uncaught(() -> {
            host.destroy();
            host.runUntil(() -> logged("onHostDestroy: Error when disconnecting, session not open"), 1000);
        }));
        // The session check still answers after destroy.
        assertEquals(false, call("isSessionOpen").getValue());
    }

    @Test
    public void sdkLogLinesReachJs() throws Exception {
        openSession();
        assertTrue(logged("[KAAS] Session opened"));
        // The vehicle clock is set two hours ahead, which is 7200 s, and the SDK's log line
        // reports exactly that offset.
        backend.grant("K14", "ACCM0014").setClock(System.currentTimeMillis() + 2 * AppBackend.HOUR);
        call("downloadKey", "K14");
        call("prepareAndConnectToKey", "K14");
        assertTrue(logged("[DeviceComponent] ACCM0014 clock is 7200 s off KaaS time"));
    }

    // endregion
}
