package no.obvelor.common;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.callebex.sdk.OtaNotificationInterface;
import com.callebex.sdk.service.CalleBexService;

import no.obvelor.common.otasdk.BTReceiver;
import no.obvelor.common.otasdk.OtaSDKModule;

/**
 * The app: sets up what the native modules need before React Native creates them.
 */
public class MainApplication extends Application implements OtaNotificationInterface {

    @Override
    public void onCreate() {
        super.onCreate();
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
