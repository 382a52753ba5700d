package com.callebex.sdk.service;
import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.action.BleManager;
import com.callebex.sdk.api.Api;
import com.callebex.sdk.core.receiver.BleStateReceiver;
import com.callebex.sdk.core.receiver.NfcReceiver;
import com.callebex.sdk.core.receiver.SdkListener;
import com.callebex.sdk.core.receiver.SdkStateListener;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.service.ApiKeyService;
import com.callebex.sdk.database.service.KeyService;
import com.callebex.sdk.database.service.LastVehicleSynthesisService;
import com.callebex.sdk.database.service.LogActionService;
import com.callebex.sdk.database.service.VehicleSynthesisService;
import com.callebex.sdk.security.SecurityManager;
import com.callebex.sdk.service.ble.callback.BleListener;
import com.callebex.sdk.service.nfc.callback.NfcEventCallback;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CalleBexService2 extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SdkListener, SdkStateListener {
    static int opCounter;
    private static final int LOADER_OTA_KEYS_ID;
    static int opIndex;
    protected static Context mContext;
    private final Object locker = new Object();
    private GoogleApiClient googleApiClient;
    BleManager mBleManager;
    Api mApi;
    private HashMap<Integer, BleListener> mBleEventCallback = new HashMap<>();
    Key mUsedKey;
    boolean endingBooking = false;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
     */
    Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so database tasks run one at a time in the order they are submitted.
     */
    Executor databaseExecutor = Executors.newSingleThreadExecutor();
    private HashMap<Integer, NfcEventCallback> mNfcEventCallback = new HashMap<>();
    private boolean isTimeSet = false;
    final LogActionService logActionService = new LogActionService();
    final ApiKeyService apiKeyService = new ApiKeyService();
    final KeyService keyService = new KeyService();
    final VehicleSynthesisService vehicleSynthesisService = new VehicleSynthesisService();
    private final LastVehicleSynthesisService lastVehicleSynthesisService = new LastVehicleSynthesisService();
    private BleStateReceiver bleStateReceiver;
    private NfcReceiver nfcReceiver;
    private Float bleVersion;
    Float csmVersion;
    private SecurityManager mOtaSecurityManager;

    static {
        opIndex = 1;
        // Class does not override hashCode, so this identity hash can differ from one process run
        // to the next.
        LOADER_OTA_KEYS_ID = CalleBexService2.class.hashCode();
        // Counter bookkeeping; the null dereference branch is not taken while opCounter is 0
        int counter = opCounter;
        // With opCounter at its default 0, next is ((0 | 126) << 1) - (0 ^ 126) - 1 = 252 - 126 -
        // 1 = 125, so opIndex ends at 125, replacing the 1 set above.
        int next = ((counter | 0x7e) << 1) - (counter ^ 0x7e) + 0 - 1;
        opIndex = next % 128;
        if ((next % 2 == 0 ? 16 : 64) == 16) {
            int length = ((Object[]) null).length;
        }
    }

    enum LogSource {
        CSM,
        EXTERNAL,
        INTERNAL
    }

    public static abstract class Callback2 {
        public abstract void execute();
    }

}
