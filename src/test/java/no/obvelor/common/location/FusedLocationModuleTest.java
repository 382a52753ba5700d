/*
 * Starts FusedLocation updates through the host and feeds fixes with host.location, counting
 * fusedLocationDidChange events. Fixes are passed on only while the activity is resumed, and a
 * module constructed later that starts observing takes the updates away from the first. Both tests
 * pause at the end, as the existing comment explains.
 */
package no.obvelor.common.location;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import no.obvelor.common.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FusedLocationModuleTest {

    @Test
    public void emitsFixesWhileTheActivityIsResumed() throws Exception {
        ReactHost host = new ReactHost(false);
        host.resume();
        host.call("FusedLocation", "startObserving");
        host.location(59.91, 10.75);
        assertEquals(1, host.events("fusedLocationDidChange").size());
        Map<?, ?> fix = (Map<?, ?>) host.events("fusedLocationDidChange").get(0).data;
        assertEquals(59.91, fix.get("latitude"));
        assertEquals(10.75, fix.get("longitude"));
        // Fixes fed through the host arrive with the "network" provider.
        assertEquals("network", fix.get("provider"));

        host.pause();
        host.location(59.92, 10.76);
        // The fix sent while paused is dropped, so the count stays at one.
        assertEquals(1, host.events("fusedLocationDidChange").size());

        host.resume();
        host.location(59.93, 10.77);
        // Resuming restarts delivery without calling startObserving again.
        assertEquals(2, host.events("fusedLocationDidChange").size());
        // stops the updates, leaving the module's static state idle for the other tests
        host.pause();
    }

    @Test
    public void aModuleConstructedAgainTakesOverTheUpdates() throws Exception {
        ReactHost first = new ReactHost(false);
        first.resume();
        first.call("FusedLocation", "startObserving");
        ReactHost second = new ReactHost(false);
        second.resume();
        second.call("FusedLocation", "startObserving");
        second.location(59.91, 10.75);
        // Only the later module hears the fix; the first host receives nothing even though it was
        // never paused.
        assertEquals(0, first.events("fusedLocationDidChange").size());
        assertEquals(1, second.events("fusedLocationDidChange").size());
        second.pause();
    }
}
