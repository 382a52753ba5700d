/* Stand-in for New Relic (telemetry service, not served): custom events are kept in memory and logged; nothing is sent. */
package com.newrelic.agent.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewRelic {
    private static final List<Map<String, Object>> events = new ArrayList<>();

    /** Keeps a copy of the attributes with the event type and a timestamp added. */
    public static synchronized boolean recordCustomEvent(String eventType, Map<String, Object> attributes) {
        Map<String, Object> event = new HashMap<>(attributes);
        event.put("eventType", eventType);
        event.put("timestamp", System.currentTimeMillis());
        events.add(event);
        Log.i("NewRelic", "custom event " + event);
        return true;
    }

    /** The events recorded so far, oldest first. */
    public static synchronized List<Map<String, Object>> recordedEvents() {
        return new ArrayList<>(events);
    }
}
