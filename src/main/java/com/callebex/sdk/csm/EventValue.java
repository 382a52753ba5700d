package com.callebex.sdk.csm;

import java.util.ArrayList;
import java.util.List;

/**
 * An event with the id of the action it answers. On the wire: the action id as 4 bytes
 * big-endian, then the EventByte (1 byte basic, 3 bytes extended).
 */
public final class EventValue {

    private final EventByte eventByte;
    private final Long actionId;

    public EventValue(EventByte eventByte, Long actionId) {
        this.eventByte = eventByte;
        this.actionId = actionId;
    }

    /**
     * Reads the events one after another. Stops at the first malformed one, so the list holds only
     * the events read before it.
     */
    public static List<EventValue> read(byte[] data) {
        List<EventValue> events = new ArrayList<>();
        int offset = 0;
        while (data != null && data.length >= offset + 5) {
            long id = ((data[offset] & 0xFFL) << 24) | ((data[offset + 1] & 0xFF) << 16)
                    | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
            EventByte eventByte = EventByte.read(data, offset + 4);
            if (eventByte == null) {
                break;
            }
            events.add(new EventValue(eventByte, id));
            offset += eventByte.getOperation() != null ? 5 : 7;
        }
        return events;
    }

    public EventByte getEventByte() {
        return eventByte;
    }

    public Long getActionId() {
        return actionId;
    }
}
