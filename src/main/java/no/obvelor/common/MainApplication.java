package no.obvelor.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.logging.Plop;

import no.obvelor.common.kaas.HyreLogger;
import no.obvelor.common.kaas.HyreTree;
import no.obvelor.common.location.FusedLocationModule;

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
        // Location updates stop while the activity is paused and start again when it resumes.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) { FusedLocationModule.onResume(); }
            @Override public void onActivityPaused(Activity activity) { FusedLocationModule.onPause(); }
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }
}
