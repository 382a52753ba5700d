/*
 * Drives the HyreOTAManager module through ReactHost with JSON-encoded argument strings, against
 * the CalleBex Api key server and CsmBox vehicle boxes. Before each test both are reset, a device
 * token is fetched, a box is installed for VIN holding key 7, and key 7 is granted to that token;
 * after each test the connect loop for key 7 is stopped. The helpers chain: enabledKey7 opens the
 * session and enables the key, and connected7 adds a connect and waits for the first
 * ConnectToVehicle event. Outcomes are read from promise values and codes, from OTA_EVENT maps
 * filtered by function and errorCode, and from OTA_DEBUG_BT_LOG messages searched for text.
 */
package no.obvelor.common.otasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.callebex.csm.box.CsmBox;
import com.callebex.sdk.api.Api;
import com.callebex.sdk.database.service.KeyService;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.CalleBexService;
import com.callebex.sdk.service.ble.callback.BleConnectionCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.object.response.OtaKey;
import com.facebook.react.bridge.PromiseImpl;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import no.obvelor.common.ReactHost;

/**
 * HyreOTAManager's jobs from the React Native package, through the CalleBex service that
 * MainApplication binds, with the key server and the vehicle's box stand-ins answering.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaSDKModuleTest {

    private static final String VIN = "VF1TESTVIN0000042";
    private ReactHost host;
    private CsmBox box;
    /**
     * The device token from keyGranted; it is quoted into openSession calls and used for every key
     * grant.
     */
    private String token;

    /** The backend granted this phone key 7 on the vehicle, whose box knows the key. */
    @Before
    public void keyGranted() throws Exception {
        // Both the key server and the box registry are static, so they are reset to keep one
        // test's keys and boxes out of the next.
        Api.reset();
        CsmBox.removeAll();
        host = new ReactHost(false);
        host.resume();
        // The argument is the JSON text false: the existing token is not forced to change.
        token = (String) js("getAccessDeviceToken", "false").getValue();
        box = CsmBox.install(VIN, "CSM-7", 3.1f, 1.2f, 1000f);
        box.giveKey(7L);
        grant(7L, VIN, "CSM-7");
    }

    /** No retry or reconnect of this test reaches the next one. */
    @After
    public void stopConnecting() throws Exception {
        // Key ids go over as quoted JSON strings, here "\"7\"".
        js("stopConnectLoopAndDisconnect", "\"7\"");
    }

    // region One test a job

    @Test
    public void openSessionWithTheDeviceTokenSucceeds() throws Exception {
        assertEquals("Success", js("openSession", quote(token)).getValue());
        // Opening a second session with the same token also reports Success.
        assertEquals("Success", js("openSession", quote(token)).getValue());
    }

    @Test
    public void getAccessDeviceTokenKeepsItsTokenUnlessForcedWhichResetsTheSdk() throws Exception {
        enabledKey7();
        assertEquals(token, js("getAccessDeviceToken", "false").getValue());

        // A forced token differs from the old one, and key 7 is gone from KeyService afterwards.
        assertNotEquals(token, js("getAccessDeviceToken", "true").getValue());
        assertNull(KeyService.findKey(7L, null));
    }

    @Test
    public void remoteAndLocalKeysAreLoggedWithTheirVin() throws Exception {
        js("openSession", quote(token));
        js("getRemoteKeys", "");
        // Remote keys reach the log asynchronously, so the test waits for the entry before
        // enabling the key.
        host.runUntil(() -> logged("remote key: 7 "), 10_000);
        enabledKey7();
        js("getLocalKeys", "");

        // The flag before the VIN is false in the remote key's line and true in the local line
        // written after getAndEnableKey; logged is checked first because lastLog returns an empty
        // string when nothing matches.
        assertTrue(logged("remote key: 7 ") && lastLog("remote key: 7 ").endsWith(" false " + VIN));
        assertTrue(lastLog("local key: 7 ").endsWith(" true " + VIN));
    }

    @Test
    public void getAndEnableKeyResolvesTheEnabledKeysId() throws Exception {
        js("openSession", quote(token));
        assertEquals("7", js("getAndEnableKey", "\"7\"").getValue());
    }

    @Test
    public void endKeyReportsErrorCodeZeroWhenEnded() throws Exception {
        connected7();
        js("endKey", "\"7\"");
        // lastEvent returns a placeholder with an empty function when there are no events, so this
        // poll can start before anything has been emitted.
        host.runUntil(() -> lastEvent().get("function").equals("EndKeyError"), 10_000);

        assertEvent("EndKeyError", 0);
    }

    @Test
    public void connectToVehicleWithKeySwitchesToTheKeyAndConnects() throws Exception {
        connected7();

        assertEvent("ConnectToVehicle", 0);
        assertEquals("7", Long.toString(OtaSDKModule.getOtaSdk().getUsedKey().getOtaId()));
        // The SDK's BLE events reach JS through BTReceiver
        assertTrue(logged("onBluetoothStateChanged(bluetoothState: CONNECTED, previousState: CONNECTING)"));
    }

    /** getConstants gives JS the numbers it clicks with; each button is answered by the vehicle. */
    @Test
    public void clickButtonSendsEachButtonsAction() throws Exception {
        // getConstants is called on the module instance directly, giving the numbers for LOCK,
        // UNLOCK, BUTTON3, BUTTON4 and UNLOCK_WITHOUT_ENGINE_START.
        Map<String, Object> buttons = ((OtaSDKModule) host.modules.get("HyreOTAManager")).getConstants();
        connected7();

        // The last argument is how many onActionPerformed lines to wait for: two for each door
        // action, one for buttons 3 and 4.
        click(buttons.get("LOCK"), 2);
        assertEvent("LockError", 0);
        assertTrue(box.isLocked());
        click(buttons.get("UNLOCK"), 2);
        assertEvent("UnlockError", 0);
        assertTrue(!box.isLocked() && box.isEngineAllowed());
        click(buttons.get("BUTTON3"), 1);
        assertEvent("Button3Error", 0);
        click(buttons.get("BUTTON4"), 1);
        assertEvent("Button4Error", 0);
        // Locking first means the unlock-without-engine-start check starts from a locked box.
        click(buttons.get("LOCK"), 2);
        click(buttons.get("UNLOCK_WITHOUT_ENGINE_START"), 2);
        assertEvent("UnlockError", 0);
        assertFalse(box.isLocked());
        // Number 6 is no button: it only logs "clickButton error!" and adds no OTA_EVENT, so click
        // waits for zero performed actions.
        int reported = host.events("OTA_EVENT").size();
        click(6, 0);
        assertTrue(logged("clickButton error!"));
        assertEquals(reported, host.events("OTA_EVENT").size());
    }

    @Test
    public void scanForVehicleResolvesTrueWhenTheVehicleIsFound() throws Exception {
        connected7();
        assertEquals(true, js("scanForVehicle", "").getValue());
    }

    @Test
    public void scanForDevicesCountsTheLeScanResults() throws Exception {
        connected7();
        PromiseImpl result = host.call("HyreOTAManager", "scanForDevices", "");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Waits until the scan has registered its LE callbacks; results injected earlier would
        // have no callback to reach.
        host.runUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 5000);
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            // Address 07 is reported twice but counts as one device, so there are three devices.
            // The two VIN-like names are the two vehicles, the headphones are only a device, and
            // the found vin is VIN.
            scan.onLeScan(device("00:11:22:33:44:07", VIN), -60, new byte[0]);
            scan.onLeScan(device("00:11:22:33:44:07", VIN), -58, new byte[0]);
            scan.onLeScan(device("00:11:22:33:44:09", "WVWZZZ1JZXW000001"), -70, new byte[0]);
            scan.onLeScan(device("00:11:22:33:44:0A", "Headphones"), -80, new byte[0]);
        }
        // The 11 s wait outlasts the scan's ten-second window.
        Map<?, ?> map = ((com.facebook.react.bridge.ReadableMap) host.await(result, 11_000).getValue()).toHashMap();

        assertEquals(3, ((Number) map.get("devices")).intValue());
        assertEquals(2, ((Number) map.get("vehicle_count")).intValue());
        assertEquals(true, map.get("found"));
        assertEquals(VIN, map.get("vin"));
    }

    @Test
    public void stopConnectLoopAndDisconnectDisconnectsForGood() throws Exception {
        connected7();
        // After the loop is stopped, a pause and resume does not reconnect: the module logs that
        // wantConnect is false, and only the first ConnectToVehicle event exists.
        js("stopConnectLoopAndDisconnect", "\"7\"");
        host.runUntil(() -> logged("disconnectFromVehicle success"), 5000);
        host.pause();
        host.resume();
        host.runUntil(() -> logged("prepareAndConnectToKey - wantConnect is false - aborting"), 5000);

        assertTrue(logged("bluetoothState: DISCONNECTED, previousState: DISCONNECTING"));
        assertTrue(logged("prepareAndConnectToKey - wantConnect is false - aborting"));
        assertEquals(1, events("ConnectToVehicle").size());
    }

    @Test
    public void closeSessionEndsTheSessionAndItsDeviceToken() throws Exception {
        enabledKey7();
        js("closeSession", "");
        // Waits until key 7 is dropped, then pumps 500 ms more so the rest of the teardown
        // finishes before the checks.
        host.runUntil(() -> KeyService.findKey(7L, null) == null, 5000);
        host.runUntil(() -> false, 500);

        assertNotEquals(token, js("getAccessDeviceToken", "false").getValue());
        // With the session closed, reading local keys from the SDK throws CoreException.
        assertThrows(CoreException.class, () -> OtaSDKModule.getOtaSdk().getLocalKeys());
    }

    @Test
    public void checkBluetoothOnFollowsTheAdapter() throws Exception {
        assertEquals(true, js("checkBluetoothOn", "").getValue());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(false, js("checkBluetoothOn", "").getValue());
    }

    @Test
    public void pauseAndDestroyDisconnectAndResumeReconnects() throws Exception {
        connected7();
        host.pause();
        assertTrue(host.runUntil(() -> logged("disconnectFromVehicle success"), 5000));
        host.resume();
        assertTrue(host.runUntil(() -> events("ConnectToVehicle").size() == 2, 10_000));
        // The pause already logged one disconnect, so destroy is checked by the count rising above
        // the value taken just before it.
        int disconnects = count("disconnectFromVehicle success");
        host.destroy();
        assertTrue(host.runUntil(() -> count("disconnectFromVehicle success") > disconnects, 5000));
    }

    // endregion

    // region Rules and error paths under the jobs

    @Test
    public void openSessionRejectsATokenTheServerRefuses() throws Exception {
        PromiseImpl promise = js("openSession", "\"not-a-device-of-ours\"");
        // Settled but not resolved means the promise was rejected.
        assertTrue(promise.isSettled() && !promise.isResolved());
    }

    @Test
    public void anUnknownOrNonNumericKeyRejectsAndReportsGetKeyError() throws Exception {
        js("openSession", quote(token));
        // Both an unknown id (99) and a non-numeric id (x) reject and are logged with code 1004
        // for GetKeyError.
        assertFalse(js("getAndEnableKey", "\"99\"").isResolved());
        assertFalse(js("getAndEnableKey", "\"x\"").isResolved());

        assertTrue(logged("handleOtaAction(otaError:1004, function: GetKeyError keyId:99"));
        assertTrue(logged("handleOtaAction(otaError:1004, function: GetKeyError keyId:x"));
    }

    /** The server's refusal is reported with its ApiCode value, never as a BleError ordinal or success. */
    @Test
    public void endingAKeyTheServerNoLongerHoldsReportsItsApiCode() throws Exception {
        connected7();
        js("endKey", "\"7\"");
        // The first endKey succeeds; the second finds the key gone on the server, and the last
        // event carries ApiCode.KEY_NOT_FOUND's return code.
        host.runUntil(() -> events("EndKeyError").size() == 1, 10_000);
        js("endKey", "\"7\"");
        host.runUntil(() -> events("EndKeyError").size() == 2, 10_000);

        assertEvent("EndKeyError", ApiCode.KEY_NOT_FOUND.getReturnCode());
    }

    /** The timeout of a scan that found the vehicle early does not end the next scan. */
    @Test
    public void aSecondScanForVehicleSettlesAfterAnEarlyFind() throws Exception {
        connected7();
        assertEquals(true, js("scanForVehicle", "").getValue());
        box.setInRange(false);

        // With the box out of range, the second scan must resolve false within 12 s rather than
        // being cut short.
        assertEquals(false, host.await(host.call("HyreOTAManager", "scanForVehicle", ""), 12_000).getValue());
    }

    /** Calls made while a scan holds the module thread all run once it is done. */
    @Test
    public void promisesQueuedBehindAScanAllSettle() throws Exception {
        connected7();
        box.setInRange(false);
        // The scan holds the module thread for its full window, and two getAndEnableKey calls
        // queue behind it. Awaiting the second call for up to 15 s therefore implies the scan and
        // the first call have settled.
        PromiseImpl scan = host.call("HyreOTAManager", "scanForVehicle", "");
        PromiseImpl first = host.call("HyreOTAManager", "getAndEnableKey", "\"7\"");

        assertEquals("7", js("getAndEnableKey", "\"7\"").getValue());
        assertTrue(scan.isSettled() && first.isSettled());
    }

    /** A key the SDK does not hold: switchToKey fails with 1342 and nothing is connected. */
    @Test
    public void connectingWithAKeyTheSdkDoesNotHoldStopsAtTheSwitch() throws Exception {
        enabledKey7();
        js("connectToVehicleWithKey", "\"55\"");
        host.runUntil(() -> logged("Returning since switchtokey is false"), 5000);

        // Key 55 fails at switchToKey with 1342, raises one OTA_KEY_INVALIDATED_FAILURE, and no
        // connection is attempted.
        assertTrue(logged("handleOtaAction(otaError:1342, function: SwitchToKey keyId:55"));
        assertEquals(1, host.events("OTA_KEY_INVALIDATED_FAILURE").size());
        assertFalse(logged("Connecting to vehicle"));
    }

    /** A connection error is reported with its BleError and retried after 1 s while the key is wanted. */
    @Test
    public void aConnectionErrorIsRetriedUntilTheVehicleAnswers() throws Exception {
        enabledKey7();
        // With the box out of range, two failed ConnectToVehicle events are awaited before it
        // comes back; then a later event must report 0.
        box.setInRange(false);
        js("connectToVehicleWithKey", "\"7\"");
        assertTrue(host.runUntil(() -> events("ConnectToVehicle").size() == 2, 30_000));
        box.setInRange(true);
        assertTrue(host.runUntil(() -> ((Number) lastEvent().get("errorCode")).intValue() == 0, 30_000));

        // Connection error codes here are BleError ordinals, so reordering that enum changes the
        // expected numbers.
        assertEquals(Arrays.asList(BleError.DEVICE_NOT_FOUND.ordinal(), BleError.DEVICE_NOT_FOUND.ordinal()),
                codes(events("ConnectToVehicle")).subList(0, 2));
    }

    /** A key error is no reason to retry: JS hears OTA_KEY_INVALIDATED_FAILURE only. */
    @Test
    public void aKeyErrorInvalidatesTheKeyWithoutRetry() throws Exception {
        // This box never receives giveKey, so it does not know key 8, and the lock ends in
        // KEY_INVALID.
        CsmBox.install("VF1TESTVIN0000043", "CSM-8", 3.1f, 1.2f, 500f);
        grant(8L, "VF1TESTVIN0000043", "CSM-8");
        js("openSession", quote(token));
        js("getAndEnableKey", "\"8\"");
        js("connectToVehicleWithKey", "\"8\"");
        host.runUntil(() -> events("ConnectToVehicle").size() == 1, 10_000);
        click(1, "8", 1);
        // Pumps 3 s so any retry would have time to show up as a second ConnectToVehicle event.
        host.runUntil(() -> false, 3000);

        assertEquals(1, host.events("OTA_KEY_INVALIDATED_FAILURE").size());
        assertTrue(logged("otaError:" + BleError.KEY_INVALID.ordinal() + ", function: LockError"));
        assertTrue(events("LockError").isEmpty());
        assertEquals(1, events("ConnectToVehicle").size());
        // The @After method stops only key 7's loop, so key 8's loop is stopped here.
        js("stopConnectLoopAndDisconnect", "\"8\"");
    }

    /** Bluetooth off is a failure of the connect, not a connection. */
    @Test
    public void connectingWithBluetoothOffReportsBleNotAvailable() throws Exception {
        enabledKey7();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        js("connectToVehicleWithKey", "\"7\"");
        host.runUntil(() -> !events("ConnectToVehicle").isEmpty(), 10_000);

        // With the adapter off, the connect reports BLE_NOT_AVAILABLE's ordinal as its error code.
        assertEvent("ConnectToVehicle", BleError.BLE_NOT_AVAILABLE.ordinal());
    }

    /** The SDK already connected (before the module ever connected): JS hears success, errorCode 0. */
    @Test
    public void alreadyConnectedIsReportedAsSuccess() throws Exception {
        enabledKey7();
        final CalleBexService sdk = OtaSDKModule.getOtaSdk();
        final List<Object> done = new ArrayList<>();
        // Connects through the SDK directly, without the module; done records true on connect or
        // the BleError on failure.
        sdk.switchToKey(sdk.getOtaKey(7L, null), new SwitchToKeyCallback() {
            @Override
            public void onKeySwitched(OtaKey key) {
                sdk.connect(false, new BleConnectionCallback() {
                    @Override
                    public void onConnected() {
                        done.add(true);
                    }

                    @Override
                    public void onBleError(BleError error) {
                        done.add(error);
                    }
                });
            }
        });
        host.runUntil(() -> !done.isEmpty(), 10_000);
        js("connectToVehicleWithKey", "\"7\"");
        host.runUntil(() -> !events("ConnectToVehicle").isEmpty(), 10_000);

        assertEquals(Arrays.asList(true), done);
        assertEvent("ConnectToVehicle", 0);
        // The module's later connect is then reported as a success, with the message
        // ALREADY_CONNECTED.
        assertEquals("ALREADY_CONNECTED", lastEvent().get("message"));
    }

    /**
     * The first event of an unlock finds the BLE manager busy with the door action: its synthesis
     * read waits on a thread of its own. A disconnect meanwhile ends that read as one without a
     * connection: the event is still passed on.
     */
    @Test
    public void aDisconnectWhileASynthesisReadWaitsEndsTheRead() throws Exception {
        connected7();
        assertEquals(List.of(), ReactHost.uncaught(() -> {
            js("clickButton", "2,\"7\"");
            host.runUntil(() -> !events("UnlockError").isEmpty(), 10_000);
            js("stopConnectLoopAndDisconnect", "\"7\"");
            host.runUntil(() -> logged("otaState: OK)"), 10_000);
        }));
        assertTrue(logged("onActionPerformed(otaOperation: UNLOCK_DOORS, otaState: OK)"));
    }

    @Test
    public void scanForVehicleResolvesFalseAfterTenSecondsWithoutTheVehicle() throws Exception {
        connected7();
        box.setInRange(false);
        PromiseImpl promise = host.call("HyreOTAManager", "scanForVehicle", "");

        // Not settled within 9 s but false within the next 2 s, which brackets the scan's
        // ten-second window.
        assertFalse(host.runUntil(promise::isSettled, 9_000));
        assertEquals(false, host.await(promise, 2_000).getValue());
    }

    @Test
    public void scanForVehicleRejectsOnABleError() throws Exception {
        connected7();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        PromiseImpl promise = js("scanForVehicle", "");

        // A BLE error makes the scan reject with this code instead of resolving false.
        assertEquals("ScanForVehicleError", promise.getCode());
    }

    // endregion

    private void grant(long keyId, String vin, String bluetoothName) {
        // The address ends in "0" followed by the key id, so key 7 gets 00:11:22:33:44:07, the
        // address the scan test reports. Only single-digit ids give a two-digit last octet. The
        // key is valid from an hour ago until two hours ahead.
        Api.grantKey(token, keyId, vin, bluetoothName, "00:11:22:33:44:0" + keyId, DateTime.now().minusHours(1),
                DateTime.now().plusHours(2));
    }

    private void enabledKey7() throws Exception {
        js("openSession", quote(token));
        js("getAndEnableKey", "\"7\"");
    }

    private void connected7() throws Exception {
        enabledKey7();
        js("connectToVehicleWithKey", "\"7\"");
        // Waits for the first ConnectToVehicle event only; its error code is left to the caller to
        // check.
        host.runUntil(() -> !events("ConnectToVehicle").isEmpty(), 10_000);
    }

    private void click(Object number, int events) throws Exception {
        click(number, "7", events);
    }

    /**
     * One button, until the SDK has passed on the vehicle's events for it (a door action's two wait
     * for synthesis reads, retried on a thread of the SDK's own while the vehicle is busy).
     */
    private void click(Object number, String keyId, int events) throws Exception {
        // Counts are taken before the call so the waits below look only at new lines: first a
        // handled action or a click error, then at least events new onActionPerformed lines; for a
        // LOCK with 2 that is performed plus 2.
        int handled = count("handleOtaAction(") + count("clickButton error!");
        int performed = count("onActionPerformed(");
        // The arguments form JSON list text, for example 2,"7".
        js("clickButton", number + "," + quote(keyId));
        host.runUntil(() -> count("handleOtaAction(") + count("clickButton error!") > handled, 10_000);
        host.runUntil(() -> count("onActionPerformed(") >= performed + events, 10_000);
    }

    private PromiseImpl js(String method, String jsonArguments) throws Exception {
        return host.await(host.call("HyreOTAManager", method, jsonArguments), 15_000);
    }

    private static String quote(String text) {
        return "\"" + text + "\"";
    }

    private BluetoothDevice device(String address, String name) {
        // The shadow name is what the scan callbacks see as the device's name.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private List<Map<?, ?>> events(String function) {
        List<Map<?, ?>> found = new ArrayList<>();
        for (ReactHost.Event event : host.events("OTA_EVENT")) {
            // Every OTA_EVENT is expected to carry a function; one without it would make this
            // equals call throw.
            if (((Map<?, ?>) event.data).get("function").equals(function)) found.add((Map<?, ?>) event.data);
        }
        return found;
    }

    private Map<?, ?> lastEvent() {
        List<ReactHost.Event> all = host.events("OTA_EVENT");
        // The placeholder map lets callers read "function" and call equals on it even before any
        // event exists.
        return all.isEmpty() ? java.util.Collections.singletonMap("function", "") : (Map<?, ?>) all.get(all.size() - 1).data;
    }

    private void assertEvent(String function, int errorCode) {
        assertEquals(function, lastEvent().get("function"));
        // Reading the code through Number lets Integer, Long and Double codes all compare as ints.
        assertEquals(errorCode, ((Number) lastEvent().get("errorCode")).intValue());
    }

    private static List<Integer> codes(List<Map<?, ?>> events) {
        List<Integer> codes = new ArrayList<>();
        for (Map<?, ?> event : events) codes.add(((Number) event.get("errorCode")).intValue());
        return codes;
    }

    private int count(String text) {
        int count = 0;
        for (ReactHost.Event event : host.events("OTA_DEBUG_BT_LOG")) {
            // String.valueOf turns an absent message into "null", so it is searched rather than
            // throwing.
            if (String.valueOf(((Map<?, ?>) event.data).get("message")).contains(text)) count++;
        }
        return count;
    }

    private boolean logged(String text) {
        return count(text) > 0;
    }

    private String lastLog(String text) {
        // Returns the last matching message, or an empty string when none matches, so an endsWith
        // check on it then fails.
        String last = "";
        for (ReactHost.Event event : host.events("OTA_DEBUG_BT_LOG")) {
            String message = String.valueOf(((Map<?, ?>) event.data).get("message"));
            if (message.contains(text)) last = message;
        }
        return last;
    }
}
