/*
 * Checks how RestKeyMapper turns server key data into stored keys. It covers how virtual-key
 * tokens are sorted and applied, when a changed validity window deactivates a key, and how a
 * server vehicle synthesis is merged into the stored one group by group by capture date. restKey
 * and token build minimal REST objects around the fixed time T.
 */
package com.callebex.sdk.core.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callebex.sdk.api.dto.rest.RestGpsCoordinates;
import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.api.dto.rest.RestVehicle;
import com.callebex.sdk.api.dto.rest.RestVehicleSynthesis;
import com.callebex.sdk.api.dto.rest.RestVirtualKey;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LastVehicleSynthesis;
import com.callebex.sdk.database.Vehicle;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.service.object.DoorsState;

import org.joda.time.DateTime;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RestKeyMapperTest {

    /**
     * T's time is 10:15:30, so adding 29 s stays within the same minute and adding 30 s crosses
     * into the next.
     */
    private static final DateTime T = new DateTime(2026, 3, 1, 10, 15, 30);

    private static RestKey restKey(DateTime begin) {
        RestKey k = new RestKey();
        k.otaId = 7L;
        k.beginDate = begin;
        k.endDate = T.plusDays(1);
        return k;
    }

    private static RestVirtualKey token(int index) {
        RestVirtualKey t = new RestVirtualKey();
        t.index = index;
        t.tokenPart1 = "a" + index;
        t.tokenPart2 = "b" + index;
        return t;
    }

    @Test
    public void tokensAreSortedByIndexInTheCallersListAndTheResult() {
        // The list is mutable because convertVirtualKeys sorts the caller's list in place, and the
        // assertions read that list back.
        List<RestVirtualKey> tokens = new ArrayList<>(Arrays.asList(token(3), token(1), token(2)));
        List<VirtualKey> result = RestKeyMapper.convertVirtualKeys(new Key(), tokens);
        assertEquals(Integer.valueOf(1), tokens.get(0).getIndex());
        assertEquals(Integer.valueOf(3), tokens.get(2).getIndex());
        // Key data joins four semicolon-separated values, ending with the token's two parts; here
        // the leading two print as null.
        assertEquals("null;null;a1;b1", result.get(0).getKeyData());
        assertEquals("null;null;a3;b3", result.get(2).getKeyData());
    }

    @Test
    public void oneTokenReplacesTheKeysTokenAndSeveralOnlyActivateIt() {
        RestKey one = restKey(T);
        one.virtualKey = token(1);
        one.virtualKeys = Arrays.asList(token(1));
        // With exactly one token, the key's virtual key is built from it; with two, the key is
        // only marked active and holds no virtual key.
        Key key = RestKeyMapper.toKey(one, true);
        assertTrue(key.isVirtualKeyActive());
        assertEquals("null;null;a1;b1", key.getVirtualKey().getKeyData());

        RestKey several = restKey(T);
        several.virtualKey = token(2);
        several.virtualKeys = Arrays.asList(token(2), token(3));
        key = RestKeyMapper.toKey(several, true);
        assertTrue(key.isVirtualKeyActive());
        assertNull(key.getVirtualKey());

        // updateKey returns null when given no REST key.
        assertNull(RestKeyMapper.updateKey(key, null, true));
    }

    @Test
    public void withoutTokensOnlyAWindowMovedByAMinuteDeactivatesTheKey() {
        Key key = RestKeyMapper.toKey(restKey(T), false);
        key.setVirtualKeyActive(true);
        // Begin dates are compared to the minute: 10:15:59 matches 10:15:30, so the key stays
        // active; 10:16:00 does not, which deactivates the key and stores the new begin date.
        RestKeyMapper.updateKey(key, restKey(T.plusSeconds(29)), false);
        assertTrue("seconds are ignored", key.isVirtualKeyActive());

        RestKeyMapper.updateKey(key, restKey(T.plusSeconds(30)), false);
        assertFalse("10:15:59 -> 10:16:00 is another minute", key.isVirtualKeyActive());
        assertEquals(T.plusSeconds(30).toDate(), key.getBeginDate());
    }

    @Test
    public void serverSynthesisGroupsAreTakenOnlyWhenStrictlyNewer() {
        LastVehicleSynthesis stored = new LastVehicleSynthesis();
        stored.setLastCaptureDate(T.toDate());
        stored.setDoorsState(DoorsState.ALL_UNLOCKED);
        stored.setMileage(100f);
        stored.setLastMileageCaptureDate(T.toDate());
        stored.setEnergyLevel(50f);
        stored.setLastEnergyCaptureDate(T.plusMinutes(10).toDate());
        Vehicle vehicle = new Vehicle();
        vehicle.setLastVehicleSynthesis(stored);
        Key key = new Key();
        key.setVehicle(vehicle);

        // Each group has its own capture date: doors at T equals the stored T and is kept, mileage
        // at T+1 min is newer and taken, and energy at T+5 min is older than the stored T+10 min
        // and ignored.
        RestVehicleSynthesis incoming = new RestVehicleSynthesis();
        incoming.lastCaptureDate = T;
        incoming.doorsState = DoorsState.LOCKED;
        incoming.mileage = 200f;
        incoming.lastMileageCaptureDate = T.plusMinutes(1);
        incoming.energyLevel = 80f;
        incoming.lastEnergyCaptureDate = T.plusMinutes(5);
        incoming.gpsCoordinates = new RestGpsCoordinates();
        // The GPS coordinates are taken, while the SDK's own GPS capture date stays null.
        incoming.gpsCoordinates.lastCaptureDate = T;
        incoming.gpsCoordinates.latitude = 59.9;
        RestKey rest = restKey(T);
        rest.vehicle = new RestVehicle();
        rest.vehicleSynthesis = incoming;

        RestKeyMapper.updateKey(key, rest, false);
        assertEquals("the stored vehicle is kept", stored, key.getVehicle().getLastVehicleSynthesis());
        assertEquals("equal capture date keeps the stored group", DoorsState.ALL_UNLOCKED, stored.getDoorsState());
        assertEquals(200f, stored.getMileage(), 0);
        assertEquals("older energy capture is ignored", 50f, stored.getEnergyLevel(), 0);
        assertEquals(59.9, stored.getGpsLatitude(), 0);
        assertNull(stored.getSdkGpsCaptureDate());

        Key fresh = new Key();
        fresh.setVehicle(new Vehicle());
        // A vehicle with no last synthesis gets one built from all the incoming groups.
        RestKeyMapper.updateKey(fresh, rest, false);
        LastVehicleSynthesis created = fresh.getVehicle().getLastVehicleSynthesis();
        assertEquals(DoorsState.LOCKED, created.getDoorsState());
        assertEquals(80f, created.getEnergyLevel(), 0);
    }

    @Test
    public void aServerSynthesisWithoutAVehicleDoesNotAbortTheKeyUpdate() {
        RestKey rest = restKey(T);
        // The synthesis has no vehicle to attach to, yet the key is still returned with its otaId.
        rest.vehicleSynthesis = new RestVehicleSynthesis();
        assertEquals(Long.valueOf(7), RestKeyMapper.toKey(rest, false).getOtaId());
    }
}
