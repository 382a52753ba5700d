package no.obvelor.common;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.callebex.sdk.OtaNotificationInterface;
import com.callebex.sdk.service.CalleBexService;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.logging.Plop;

import no.obvelor.common.kaas.HyreLogger;
import no.obvelor.common.kaas.HyreTree;
import no.obvelor.common.location.FusedLocationModule;
import no.obvelor.common.otasdk.BTReceiver;
import no.obvelor.common.otasdk.OtaSDKModule;

/**
 * The app: sets up what the native modules need before React Native creates them.
 */
public class MainApplication extends Application implements OtaNotificationInterface {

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
        // CalleBex SDK: its service goes to HyreOTAManager, its BLE events to BTReceiver (OTA_DEBUG_BT_LOG)
        bindService(new Intent(this, CalleBexService.class), new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder binder) {
                CalleBexService service = ((CalleBexService.LocalBinder) binder).getService();
                OtaSDKModule.setOtaSdk(service);
                service.registerBleEvents(1, new BTReceiver());
            }
            @Override public void onServiceDisconnected(ComponentName name) { OtaSDKModule.setOtaSdk(null); }
        }, BIND_AUTO_CREATE);
    }

    /** The notification the CalleBex service shows while it keeps the vehicle link in the foreground. */
    @Override
    public Notification getNotification() {
        return new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name)).build();
    }
}
