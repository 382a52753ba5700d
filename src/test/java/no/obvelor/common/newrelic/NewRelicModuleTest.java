/*
 * Calls NewRelicModule.logSend with argument text as JS would pass it and inspects the newest
 * event in NewRelic.recordedEvents(). The checks cover how level, name, message and stack map into
 * an RNError event tagged with platform "android", and the defaults used for empty or null fields.
 */
package no.obvelor.common.newrelic;

import static org.junit.Assert.assertEquals;

import com.newrelic.agent.android.NewRelic;

import java.util.List;
import java.util.Map;

import no.obvelor.common.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewRelicModuleTest {

    private static Map<String, Object> logSend(String jsArguments) throws Exception {
        // The host is not resumed; logSend is called on a fresh host each time.
        ReactHost host = new ReactHost(false);
        host.call("NewRelicModule", "logSend", jsArguments);
        List<Map<String, Object>> events = NewRelic.recordedEvents();
        // Recorded events can build up across calls, so the last one is the event this call added.
        return events.get(events.size() - 1);
    }

    @Test
    public void recordsAnRNErrorEvent() throws Exception {
        Map<String, Object> event = logSend("\"error\", \"TypeError\", \"x is undefined\", \"at App.js:3\"");
        assertEquals("RNError", event.get("eventType"));
        assertEquals("error", event.get("logLevel"));
        assertEquals("TypeError", event.get("name"));
        assertEquals("x is undefined", event.get("message"));
        assertEquals("at App.js:3", event.get("stack"));
        assertEquals("android", event.get("platform"));
    }

    @Test
    public void emptyFieldsTakeTheirDefaults() throws Exception {
        // An empty string and null are both replaced: an empty name becomes "No Name", a null
        // message "No Message" and an empty stack "No Trace".
        Map<String, Object> event = logSend("\"warn\", \"\", null, \"\"");
        assertEquals("No Name", event.get("name"));
        assertEquals("No Message", event.get("message"));
        assertEquals("No Trace", event.get("stack"));
    }
}
