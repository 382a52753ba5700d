/*
 * Runs CalleBexService under Robolectric with keys granted through the Api class. Before each test
 * a device token is granted key 7, a session is opened and key 7 is switched to. The asynchronous
 * SDK calls report through callbacks that fill an AtomicReference, and await drives the main
 * looper until one is set. tap builds a 34-byte synthesis and passes it with a lock event to
 * onNfcAction; the stored last synthesis of key 7's vehicle is then read back.
 */
package com.callebex.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.callebex.sdk.api.Api;
import com.callebex.sdk.core.convert.OtaEventConverter;
import com.callebex.sdk.csm.EventByte;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.provider.KeyProvider;
import com.callebex.sdk.database.service.KeyService;
import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.callback.GetKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.ble.callback.BleReadRssiCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.request.OtaSessionRequest;
import com.callebex.sdk.service.object.response.OtaKey;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * saveSynthesis, reached through onNfcAction (what the NFC receiver calls), merging vehicle
 * syntheses into the used key's vehicle's last synthesis; switching keys; RSSI without a virtual key.
 */
@RunWith(RobolectricTestRunner.class)
public class CalleBexServiceTest {

    /**
     * Seventeen characters, written byte for byte into each synthesis that tap builds, and shared
     * by keys 7 and 8.
     */
    private static final String VIN = "VF1TESTVIN0000042";
    private CalleBexService service;

    @Before
    public void keyInUse() {
        Api.reset();
        // Robolectric creates the service and runs its onCreate before any call is made.
        service = Robolectric.buildService(CalleBexService.class).create().get();
        // The parity every call below runs through without reaching a crash statement (issue 6).
        CalleBexService2.opIndex = 0;
        CalleBexService2.opCounter = 1;
        // The same device token is used both to grant keys and to open the session.
        String device = service.getAccessDeviceToken(false);
        // The key is valid from an hour ago to two hours ahead, so it stays current for the whole
        // test.
        Api.grantKey(device, 7L, VIN, "CSM-7", "00:11:22:33:44:07", DateTime.now().minusHours(1), DateTime.now().plusHours(2));
        final AtomicReference<Object> done = new AtomicReference<>();
        service.openSession(new OtaSessionRequest.AccessDeviceBuilder(device).create(), new AuthenticateCallback() {
            @Override
            public void onAuthenticated() {
                done.set(true);
            }

            @Override
            public void onApiError(HttpStatus httpStatus, ApiCode apiCode) {
                done.set(apiCode);
            }
        });
        // Comparing with true fails the setup if the session answered with an ApiCode or never
        // answered.
        assertEquals(true, await(done));
        switchTo(key(7L));
    }

    private OtaKey key(long otaId) {
        final AtomicReference<Object> key = new AtomicReference<>();
        service.getKey(new OtaKeyRequest.GetKeyBuilder().setOtaId(otaId).create(), new GetKeyCallback() {
            @Override
            public void onGetKey(OtaKey otaKey) {
                key.set(otaKey);
            }

            @Override
            public void onApiError(HttpStatus httpStatus, ApiCode apiCode) {
                key.set(apiCode);
            }
        });
        // The cast throws if the answer was an ApiCode; a missing answer returns null.
        return (OtaKey) await(key);
    }

    private Object switchTo(OtaKey otaKey) {
        final AtomicReference<Object> switched = new AtomicReference<>();
        service.switchToKey(otaKey, new SwitchToKeyCallback() {
            @Override
            public void onKeySwitched(OtaKey otaKey) {
                switched.set(otaKey);
            }

            @Override
            public void onError(CoreException e) {
                switched.set(e);
            }
        });
        // Returns either the switched OtaKey or the CoreException, and leaves the cast to the
        // caller.
        return await(switched);
    }

    @Test
    public void aKeySwitchedAwayFromStaysStoredToSwitchBackTo() {
        Api.grantKey(service.getAccessDeviceToken(false), 8L, VIN, "CSM-8", "00:11:22:33:44:08", DateTime.now().minusHours(1), DateTime.now().plusHours(2));
        OtaKey seven = service.getUsedKey();
        // Key 8 shares the VIN; after switching to it, switching back with the earlier OtaKey
        // object must still find key 7 stored and make it the used key again.
        switchTo(key(8L));

        assertEquals(Long.valueOf(7), ((OtaKey) switchTo(seven)).getOtaId());
        assertEquals(Long.valueOf(7), KeyProvider.getUsedKey().getOtaId());
    }

    @Test
    public void rssiOfAKeyNotEnabledIsTokensEmpty() {
        // Bluetooth LE is reported as available on the shadowed package manager.
        shadowOf(service.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        final AtomicReference<Object> error = new AtomicReference<>();
        // error is read right after readRssi returns, with no await, so the callback must run
        // before the call returns.
        service.readRssi(new BleReadRssiCallback() {
            @Override
            public void onRssiRead(int rssi, int status) {
                error.set(rssi);
            }

            @Override
            public void onBleError(BleError bleError) {
                error.set(bleError);
            }
        });
        assertEquals(BleError.TOKENS_EMPTY, error.get());
    }

    @Test
    public void firstSynthesisBecomesTheVehiclesLastSynthesis() {
        tap(1234.5f, 80);

        LastVehicleSynthesis last = storedLast();
        assertEquals(1234.5f, last.getMileage(), 0.01f);
        assertEquals(80f, last.getEnergyLevel(), 0.01f);
    }

    @Test
    public void mileageNeverGoesDownWhileEnergyFollowsEveryReading() {
        // 1200 is below the stored 1234.5 and -1 means no mileage, so mileage stays at 1234.5;
        // energy takes each reading in turn, 80, 65, then 70.
        tap(1234.5f, 80);
        tap(1200f, 65);
        tap(-1f, 70);

        LastVehicleSynthesis last = storedLast();
        assertEquals(1234.5f, last.getMileage(), 0.01f);
        assertEquals(70f, last.getEnergyLevel(), 0.01f);
    }

    private LastVehicleSynthesis storedLast() {
        // The key is looked up again through KeyService rather than taken from the service.
        return KeyService.findKey(7L, null).getVehicle().getLastVehicleSynthesis();
    }

    /** The phone reads the vehicle's NFC tag: a lock event and a synthesis (-1 km: no mileage). */
    private void tap(float km, int energyPercent) {
        ByteBuffer raw = ByteBuffer.allocate(34);
        // Layout: 1 + 17 VIN bytes + 4 seconds + 1 + 4 mileage + 1 + 1 energy + 1 + 1 + 2 + 1 = 34
        // bytes; mileage is in tenths, so 1234.5 km is written as 12345.
        raw.put((byte) 1).put(VIN.getBytes()).putInt((int) (System.currentTimeMillis() / 1000)).put((byte) 1)
                .putInt(km < 0 ? -1 : Math.round(km * 10)).put((byte) 0).put((byte) energyPercent)
                .put((byte) 0).put((byte) 0).putShort((short) 1240).put((byte) 0);
        StringBuilder hex = new StringBuilder();
        for (byte b : raw.array()) {
            // Uppercase hex with two digits per byte, the form passed to the Synthesis
            // constructor.
            hex.append(String.format("%02X", b));
        }
        VehicleSynthesis synthesis = OtaEventConverter.toVehicleSynthesis(new Synthesis(hex.toString()), null);
        service.onNfcAction(new EventValue(new EventByte(EventByte.OperationExtended.LOCK, EventByte.StatusExtended.OK), 1L), synthesis);
        // Runs whatever is pending on the main looper before the test reads the stored synthesis.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the server stand-in's answer has been posted to it. */
    private static Object await(AtomicReference<Object> result) {
        // At most 1000 rounds of idle plus a 10 ms sleep, about 10 s; the sleep gives other
        // threads time to post their answers, and null comes back if none did.
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return result.get();
    }
}
