package com.callebex.sdk.csm;

/**
 * One event of the CSM, in one of two forms. The basic form is one byte: the operation in the high
 * nibble and the status in the low nibble, each as the ordinal of Operation and Status. The
 * extended form is 0xFF followed by one byte each for the OperationExtended and StatusExtended
 * ordinals. An event holds only the enums of its own form; the others stay null.
 */
public final class EventByte {

    public enum Operation { LOCK, UNLOCK, ENGINE_READY, ENGINE_STARTED, ENGINE_STOPED }

    public enum Status { OK, INVALID_KEY, REVOKED_KEY, NOT_AVAILABLE, OPERATION_DONE, DEVICE_OUT_OFF_RANGE }

    public enum OperationExtended {
        LOCK, UNLOCK, ENGINE_READY, ENGINE_STARTED, ENGINE_STOPED,
        UNNAMED_ACTION_ONE, UNNAMED_ACTION_TWO, UNNAMED_ACTION_THREE,
        UNNAMED_ACTION_FOUR, UNNAMED_ACTION_FIVE, UNNAMED_ACTION_SIX
    }

    public enum StatusExtended {
        OK, NO_STATUS, NO_KEY, INVALID_KEY, REVOKED, NOT_AVAILABLE, OPERATION_DONE, OUT_OF_RANGE,
        TOO_EARLY, TOO_LATE, BAD_COUNTER, INCORRECT_MILEAGE, NO_TIME_SET, BAD_VIN, GRACE_PERIOD,
        INTERNAL_ERROR, TOKENS_NOT_MATCHING
    }

    /** First byte of an extended event. */
    static final int EXTENDED = 0xFF;

    private Operation operation;
    private Status status;
    private OperationExtended operationExtended;
    private StatusExtended statusExtended;

    public EventByte(OperationExtended operationExtended, StatusExtended statusExtended) {
        this.operationExtended = operationExtended;
        this.statusExtended = statusExtended;
    }

    private EventByte(Operation operation, Status status) {
        this.operation = operation;
        this.status = status;
    }

    /**
     * Reads the event starting at offset. Returns null when the bytes are missing or a code is
     * outside its enum.
     */
    static EventByte read(byte[] data, int offset) {
        if (data == null || data.length <= offset) {
            return null;
        }
        int first = data[offset] & 0xFF;
        if (first != EXTENDED) {
            Operation operation = item(Operation.values(), first >> 4);
            Status status = item(Status.values(), first & 0x0F);
            return operation == null || status == null ? null : new EventByte(operation, status);
        }
        if (data.length < offset + 3) {
            return null;
        }
        OperationExtended operation = item(OperationExtended.values(), data[offset + 1] & 0xFF);
        StatusExtended status = item(StatusExtended.values(), data[offset + 2] & 0xFF);
        return operation == null || status == null ? null : new EventByte(operation, status);
    }

    private static <T> T item(T[] values, int index) {
        return index < values.length ? values[index] : null;
    }

    public Operation getOperation() {
        return operation;
    }

    public Status getStatus() {
        return status;
    }

    public OperationExtended getOperationExtended() {
        return operationExtended;
    }

    public StatusExtended getStatusExtended() {
        return statusExtended;
    }

    @Override
    public String toString() {
        return operation != null
                ? "EventByte[" + operation + ", " + status + "]"
                : "EventByte[" + operationExtended + ", " + statusExtended + "]";
    }
}
