package no.obvelor.common;

import android.app.Application;

import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.logging.Plop;

import no.obvelor.common.kaas.HyreLogger;
import no.obvelor.common.kaas.HyreTree;

/**
 * The app: sets up what the native modules need before React Native creates them.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // KAAS SDK: the app context, and its log lines to HyreLogger (KAAS_DEBUG_BT_LOG)
        KAAS.setup(this);
        Plop.plant(new HyreTree(HyreLogger.getInstance()));
    }
}
