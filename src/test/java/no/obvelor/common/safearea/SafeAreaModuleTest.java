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
        // the window is not attached yet: no insets, so the fallback values (bottom 0: this device's
        // framework config shows no navigation bar)
        assertEquals(Map.of("top", 24.0, "left", 0.0, "right", 0.0, "bottom", 0.0), host.events("safeAreaChange").get(0).data);

        host.activity().getWindow().getDecorView().dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        host.idle();
        Map<?, ?> area = (Map<?, ?>) host.events("safeAreaChange").get(1).data;
        assertEquals(0.0, area.get("bottom"));

        host.activity().getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);
        host.idle();
        assertEquals(3, host.events("safeAreaChange").size());
    }

    @Test
    public void readsTheInsetsOfAnAttachedWindow() {
        ReactHost host = new ReactHost(false);
        host.resume();
        host.activityController.visible();
        host.runUntil(() -> !host.events("safeAreaChange").isEmpty(), 1000);
        // this window has no system bars: every inset is 0, not the fallback top of 24
        assertEquals(Map.of("top", 0.0, "left", 0.0, "right", 0.0, "bottom", 0.0), host.events("safeAreaChange").get(0).data);
    }
}
