/*
 * Tracks one vehicle action request over BLE, turning the stream of incoming events into a single
 * sequence of callbacks to a subclass. The constructor maps the action to an operation and starts
 * timeout 0. handleEvent filters events for that operation, stores the first matching one as
 * pendingEvent and, for door operations, waits under timeout 1 for a COMPLETED event stored as
 * completedEvent. setSynthesis and handleEvent can arrive in either order; whichever comes second
 * applies the pending event to the synthesis. Timeouts are dispatched to the main looper before
 * any failure or finish callback runs.
 */
package com.callebex.sdk.action;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.callebex.sdk.core.convert.OtaEventConverter;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventByte;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

public abstract class ActionCallback extends LoggedCallback {

    /**
     * Operation that incoming events must match; UNKNOWN when built with the no-argument
     * constructor or an unmapped action.
     */
    private final OtaOperation operation;

    private final boolean needsConfirmation;

    /**
     * Set from outside through setSynthesis and updated in place by updateSynthesis once a pending
     * event exists.
     */
    private VehicleSynthesis synthesis;

    /**
     * First accepted event for the operation; once set, later matching events can only fill
     * completedEvent or are logged as duplicates.
     */
    private EventValue pendingEvent;

    private EventValue completedEvent;

    /**
     * Starts no timeout, so nothing here reports a failure if no event ever arrives.
     */
    public ActionCallback() {
        super("SdkBleActionCallback");
        operation = OtaOperation.UNKNOWN;
        needsConfirmation = false;
    }

    public ActionCallback(boolean needsConfirmation, VehicleAction action) {
        super("SdkBleActionCallback");

        this.needsConfirmation = needsConfirmation;

        // Door and engine actions keep this value, and the unnamed actions double it to 12000; an
        // unmapped action falls to default with UNKNOWN and still uses 6000.
        int timeOutTime = 6000;

        switch (action) {
            case UNLOCK_DOORS:
            case UNLOCK_DOORS_NO_AUTH_START:
                operation = OtaOperation.UNLOCK_DOORS;
                timeOutTime = 6000;
                break;
            case LOCK_DOORS:
                operation = OtaOperation.LOCK_DOORS;
                timeOutTime = 6000;
                break;
            case DISABLE_ENGINE:
                operation = OtaOperation.DISABLE_ENGINE;
                timeOutTime = 6000;
                break;
            case ENABLE_ENGINE:
                operation = OtaOperation.ENABLE_ENGINE;
                timeOutTime = 6000;
                break;
            case UNNAMED_ACTION_ONE:
                operation = OtaOperation.UNNAMED_ACTION_ONE;
                timeOutTime= 12000;
                break;
            case UNNAMED_ACTION_TWO:
                operation = OtaOperation.UNNAMED_ACTION_TWO;
                timeOutTime = 12000;
                break;
            case UNNAMED_ACTION_THREE:
                operation = OtaOperation.UNNAMED_ACTION_THREE;
                timeOutTime= 12000;
                break;
            case UNNAMED_ACTION_FOUR:
                operation = OtaOperation.UNNAMED_ACTION_FOUR;
                timeOutTime= 12000;
                break;
            case UNNAMED_ACTION_FIVE:
                operation = OtaOperation.UNNAMED_ACTION_FIVE;
                timeOutTime= 12000;
                break;
            case UNNAMED_ACTION_SIX:
                operation = OtaOperation.UNNAMED_ACTION_SIX;
                timeOutTime= 12000;
                break;
            default:
                operation = OtaOperation.UNKNOWN;
        }

        OtaLogger.log(
                Log.DEBUG,
                "SdkBleActionCallback",
                "callback listening for action: " + operation
        );

        // Timeout id 0 covers the wait for the first matching event and is cancelled in
        // handleEvent when that event is accepted.
        startTimeOut(0, timeOutTime);
    }

    public final void onError(BleError error) {
        // Cancelling both timeout ids first means a timeout cannot deliver a second failure or
        // finish after this error is reported.
        cancelAllTimeOuts();
        onFailure(error, false);
    }

    /**
     * Id 0 reports a failed action and id 1 reports an unfinished one, matching the ids this class
     * passes to startTimeOut.
     */
    @Override
    public final void onTimeOutReached(final int timeoutId) {
        final ActionCallback self = this;
        Runnable timeOutRunnable = new Runnable() {
            @Override
            public void run() {
                switch (timeoutId) {
                    case 0:
                        OtaLogger.log(
                                Log.ERROR,
                                "Action",
                                "Time out for action"
                        );
                        self.onFailure(BleError.TIME_OUT_ACTION, false);
                        break;
                    case 1:
                        OtaLogger.log(
                                Log.ERROR,
                                "Action",
                                "Time out for confirmation"
                        );
                        self.onActionFinished(false, false);
                        break;
                    default:
                        OtaLogger.log(
                                Log.ERROR,
                                "Action",
                                "onTimeOutReached ID#"+timeoutId
                        );
                }
            }
        };
        // Posting to the main looper makes the subclass callbacks run on the main thread, whatever
        // thread reached the timeout.
        new Handler(Looper.getMainLooper()).post(timeOutRunnable);
    }

    public abstract void onEventUpdate(EventValue eventValue);

    public abstract void onSynthesisReady(VehicleSynthesis synthesis, boolean isComplete);

    public abstract void onActionFinished(boolean isSuccess, boolean isComplete);

    public abstract void onConfirmed(boolean isComplete);

    public abstract void onFailure(BleError error, boolean isComplete);

    /**
     * A null synthesis is stored without callbacks; a non-null one is updated and reported right
     * away only if an event was already accepted, otherwise handleEvent does it later.
     */
    public final void setSynthesis(VehicleSynthesis synthesis) {
        this.synthesis = synthesis;
        if (synthesis != null && pendingEvent != null) {
            updateSynthesis();
            onSynthesisReady(this.synthesis, isComplete());
        }
    }

    /**
     * Events for other operations go to onEventUpdate; for example, while waiting for LOCK_DOORS
     * an UNLOCK_DOORS event is only forwarded.
     */
    public final void handleEvent(EventValue eventValue) {
        // an ENABLE_ENGINE event is still handled while waiting for DISABLE_ENGINE
        if (
                operation != OtaEventConverter.toOtaOperation(eventValue.getEventByte())
                        && !(operation == OtaOperation.DISABLE_ENGINE
                        && OtaEventConverter.toOtaOperation(eventValue.getEventByte()) == OtaOperation.ENABLE_ENGINE)
                ) {
            onEventUpdate(eventValue);
            return;
        }

        if (pendingEvent == null) {

            // An OPERATION_DONE event is stored as an OK event with the same operation and action
            // id, so isComplete and updateSynthesis see OK; the next check is then skipped because
            // pendingEvent is set.
            if (eventValue.getEventByte().getStatusExtended() == EventByte.StatusExtended.OPERATION_DONE) {
                cancelTimeOut(0);
                pendingEvent = new EventValue(
                                new EventByte(
                                        eventValue.getEventByte().getOperationExtended(),
                                        EventByte.StatusExtended.OK
                                ),
                                eventValue.getActionId()
                );

                if (synthesis != null) {
                    updateSynthesis();
                    onSynthesisReady(synthesis, isComplete());
                }

                onConfirmed(isComplete());
            }
        }

        // Reached with pendingEvent still null only when the event was not OPERATION_DONE.
        if (pendingEvent == null) {
            cancelTimeOut(0);
            pendingEvent = eventValue;

            if (synthesis != null && eventValue != null) {
                updateSynthesis();
                onSynthesisReady(synthesis, isComplete());
            }

            // Success is an OK state, or an ENABLE_ENGINE event in REVOKED state; for example,
            // ENABLE_ENGINE with REVOKED confirms, while any other state goes to onFailure.
            boolean isSuccess = OtaEventConverter.toOtaState(eventValue.getEventByte()) == OtaState.OK
                    || (OtaEventConverter.toOtaOperation(eventValue.getEventByte()) == OtaOperation.ENABLE_ENGINE
                    && OtaEventConverter.toOtaState(eventValue.getEventByte()) == OtaState.REVOKED);

            if (isSuccess) {
                onConfirmed(isComplete());

                // doors operations wait for a completion event
                if (operation == OtaOperation.UNLOCK_DOORS || operation == OtaOperation.LOCK_DOORS) {
                    // Only door operations start timeout 1; engine and unnamed actions end at
                    // confirmation unless a COMPLETED event follows.
                    startTimeOut(1, 6000);
                }
                return;
            }

            // The error is derived from the stored event's state, which here is the event just
            // received.
            onFailure(
                    OtaEventConverter.toBleError(OtaEventConverter.toOtaState(pendingEvent.getEventByte())),
                    isComplete()
            );
            return;
        }

        // Only a COMPLETED state fills completedEvent; any other event after the pending one is
        // logged as a duplicate.
        if (completedEvent == null) {
            if (OtaEventConverter.toOtaState(eventValue.getEventByte()) == OtaState.COMPLETED) {
                // Stops the confirmation timeout so it cannot also call onActionFinished with
                // false.
                cancelTimeOut(1);

                completedEvent = eventValue;

                onActionFinished(true, isComplete());

                return;
            }
        }

        OtaLogger.log(
                Log.WARN,
                "SdkBleActionCallback",
                "duplicated EventByte: " + eventValue.getEventByte().toString()
        );
    }

    /**
     * Returns without change until both the event and the synthesis are present, so calling it
     * early is harmless.
     */
    private void updateSynthesis() {
        if (pendingEvent == null || synthesis == null) {
            return;
        }

        synthesis.setActionId(pendingEvent.getActionId().intValue());

        // Without raw synthesis data the doors state is derived from the event byte alone, with a
        // null snapshot.
        Synthesis copy = null;
        if (synthesis != null && synthesis.getRawSynthesis() != null) {
            copy = synthesis.toSynthesis();
        }

        synthesis.setDoorsState(OtaEventConverter.getDoorsState(
                copy,
                pendingEvent.getEventByte()
        ));
        synthesis.setLastOperation(OtaEventConverter.toOtaOperation(pendingEvent.getEventByte()));
        synthesis.setLastOperationState(OtaEventConverter.toOtaState(pendingEvent.getEventByte()));
    }

    /**
     * With confirmation required and no synthesis, the result is true. Otherwise, with an OK or
     * GRACE_PERIOD event for LOCK or UNLOCK, it is true before completedEvent is set and false
     * after. Any other status or operation gives false.
     */
    private boolean isComplete() {
        if (needsConfirmation && synthesis == null) {
            return true;
        }

        // No event yet counts as complete, which is the case when onFailure comes from timeout 0
        // or onError.
        if (pendingEvent == null) {
            return true;
        }

        if (pendingEvent.getEventByte().getStatusExtended() != EventByte.StatusExtended.OK
                && pendingEvent.getEventByte().getStatusExtended() != EventByte.StatusExtended.GRACE_PERIOD) {
            return false;
        }

        if (pendingEvent.getEventByte().getOperationExtended() != EventByte.OperationExtended.LOCK
                && pendingEvent.getEventByte().getOperationExtended() != EventByte.OperationExtended.UNLOCK) {
            return false;
        }

        if (completedEvent == null) {
            return true;
        }

        // For example, an OK UNLOCK event with completedEvent set ends here, so onActionFinished
        // after a COMPLETED event gets false.
        return false;
    }
}
