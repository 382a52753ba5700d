package no.obvelor.common.safearea;

import static org.junit.Assert.assertEquals;

import android.view.View;

import no.obvelor.common.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SafeAreaModuleTest {

    @Test
    public void emitsOnBindAndOnNavigationBarChange() {
        ReactHost host = new ReactHost(false);
        host.resume();
        host.runUntil(() -> !host.events("safeAreaChange").isEmpty(), 1000);
        assertEquals(1, host.events("safeAreaChange").size());

        host.activity().getWindow().getDecorView().dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        host.idle();
        Map<?, ?> area = (Map<?, ?>) host.events("safeAreaChange").get(1).data;
        assertEquals(0.0, area.get("bottom"));
    }
}
