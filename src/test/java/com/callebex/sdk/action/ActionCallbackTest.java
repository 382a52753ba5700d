/*
 * Checks how ActionCallback turns a vehicle action's events, errors, synthesis and timers into its
 * callbacks. Each test builds a callback whose overrides log every call as a string, feeds it
 * events or errors, and advances the Robolectric main looper clock with waitMs so posted timers
 * fire. It then compares the log with assertCalls, which also clears it. The traced timings are a
 * 12 s wait for the first event and a 6 s wait for the completion event.
 */
package com.callebex.sdk.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callebex.sdk.core.convert.HexUtils;
import com.callebex.sdk.csm.EventByte;
import com.callebex.sdk.csm.EventByte.OperationExtended;
import com.callebex.sdk.csm.EventByte.StatusExtended;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionCallbackTest {

    /**
     * Log of callback calls in the order they happened; assertCalls empties it, so each check only
     * sees the calls made since the previous one.
     */
    private final List<String> calls = new ArrayList<>();

    private ActionCallback callback(boolean needsConfirmation, VehicleAction action) {
        return new ActionCallback(needsConfirmation, action) {
            @Override
            public void onEventUpdate(EventValue eventValue) {
                calls.add("update " + eventValue.getEventByte().getOperationExtended());
            }

            @Override
            public void onSynthesisReady(VehicleSynthesis synthesis, boolean isComplete) {
                calls.add("synthesis " + synthesis.getDoorsState());
            }

            @Override
            public void onActionFinished(boolean isSuccess, boolean isComplete) {
                calls.add("finished " + isSuccess);
            }

            @Override
            public void onConfirmed(boolean isComplete) {
                calls.add("confirmed");
            }

            @Override
            public void onFailure(BleError error, boolean isComplete) {
                calls.add("failure " + error);
            }
        };
    }

    private static EventValue event(OperationExtended operation, StatusExtended status) {
        return new EventValue(new EventByte(operation, status), 7L);
    }

    /**
     * Advances the main looper's clock and runs what falls due, so the callback's timers fire
     * without real waiting.
     */
    private static void waitMs(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void assertCalls(String... expected) {
        assertEquals(Arrays.asList(expected), calls);
        calls.clear();
    }

    @Test
    public void doorActionIsConfirmedThenFinishedByItsCompletionEventAndNoTimerFiresAfter() {
        ActionCallback lock = callback(false, VehicleAction.LOCK_DOORS);
        lock.handleEvent(event(OperationExtended.LOCK, StatusExtended.OK));
        lock.handleEvent(event(OperationExtended.LOCK, StatusExtended.OPERATION_DONE));
        // A repeated OPERATION_DONE adds no second finished call, and the 20 s wait afterwards
        // shows that no timer fires once the action has finished.
        lock.handleEvent(event(OperationExtended.LOCK, StatusExtended.OPERATION_DONE));
        waitMs(20000);
        assertCalls("confirmed", "finished true");

        // OPERATION_DONE as the first event: confirmed and finished at once
        ActionCallback unlock = callback(false, VehicleAction.UNLOCK_DOORS_NO_AUTH_START);
        unlock.handleEvent(event(OperationExtended.UNLOCK, StatusExtended.OPERATION_DONE));
        waitMs(20000);
        assertCalls("confirmed", "finished true");
    }

    @Test
    public void timersReportAMissingFirstEventAsFailureAndAMissingCompletionAsUnfinished() {
        callback(false, VehicleAction.UNNAMED_ACTION_ONE);
        // 12 s is the first-event wait: nothing at 11999 ms, then the failure exactly one
        // millisecond later.
        waitMs(11999);
        assertCalls();
        waitMs(1);
        assertCalls("failure TIME_OUT_ACTION");

        callback(false, VehicleAction.UNLOCK_DOORS).handleEvent(event(OperationExtended.UNLOCK, StatusExtended.OK));
        // Confirmed comes at once from the OK event; with no OPERATION_DONE, 6 s later the action
        // is reported as finished false, not as a failure.
        waitMs(6000);
        assertCalls("confirmed", "finished false");
    }

    @Test
    public void refusedEventFailsWithItsErrorAndErrorsStopEveryTimer() {
        callback(false, VehicleAction.LOCK_DOORS).handleEvent(event(OperationExtended.LOCK, StatusExtended.TOO_LATE));
        waitMs(20000);
        assertCalls("failure KEY_TOO_LATE");

        // The error is reported once and the 12 s first-event timer is stopped, so no
        // TIME_OUT_ACTION follows during the 20 s wait.
        callback(false, VehicleAction.ENABLE_ENGINE).onError(BleError.NOT_CONNECTED);
        waitMs(20000);
        assertCalls("failure NOT_CONNECTED");
    }

    @Test
    public void otherOperationsOnlyUpdateWhileEngineReadyRevokedAnswersDisableEngine() {
        ActionCallback disable = callback(false, VehicleAction.DISABLE_ENGINE);
        // UNLOCK is not this action's operation, so it only yields onEventUpdate; ENGINE_READY
        // with REVOKED confirms DISABLE_ENGINE, and no finished or failure call follows within 20
        // s.
        disable.handleEvent(event(OperationExtended.UNLOCK, StatusExtended.OK));
        disable.handleEvent(event(OperationExtended.ENGINE_READY, StatusExtended.REVOKED));
        waitMs(20000);
        assertCalls("update UNLOCK", "confirmed");
    }

    @Test
    public void synthesisAndFirstEventMeetInEitherOrderAndTheEventSetsTheDoors() {
        ActionCallback lock = callback(true, VehicleAction.LOCK_DOORS);
        // With confirmation needed, the synthesis is held until the first event; the event then
        // releases it ahead of onConfirmed, and the LOCK event sets the doors to LOCKED although
        // byte 22 says unlocked.
        lock.setSynthesis(synthesis(false));
        assertCalls();
        lock.handleEvent(event(OperationExtended.LOCK, StatusExtended.OK));
        assertCalls("synthesis LOCKED", "confirmed");

        ActionCallback unlock = callback(true, VehicleAction.UNLOCK_DOORS);
        // In the other order onConfirmed comes first, and the synthesis follows when it is set,
        // with ALL_UNLOCKED taken from the UNLOCK event.
        unlock.handleEvent(event(OperationExtended.UNLOCK, StatusExtended.OK));
        unlock.setSynthesis(synthesis(true));
        assertCalls("confirmed", "synthesis ALL_UNLOCKED");
    }

    /**
     * A 34-byte raw synthesis in hex whose byte 22 holds the doors flag, the byte that
     * OtaEventConverterTest reads as the lock state.
     */
    private static VehicleSynthesis synthesis(boolean doorsLocked) {
        byte[] data = new byte[34];
        data[0] = 1;
        data[22] = (byte) (doorsLocked ? 1 : 0);
        VehicleSynthesis synthesis = new VehicleSynthesis();
        synthesis.setRawSynthesis(HexUtils.toHexString(data));
        return synthesis;
    }
}
