package com.callebex.sdk.service;

import android.app.Notification;
import android.app.Service;
import android.os.Build;
import com.activeandroid.query.Select;
import com.google.android.gms.common.api.GoogleApiClient;
import com.callebex.sdk.OtaNotificationInterface;
import com.callebex.sdk.R;
import com.callebex.sdk.action.BleManager;
import com.callebex.sdk.action.callback.RssiCallback;
import com.callebex.sdk.action.callback.RtcCallback;
import com.callebex.sdk.core.convert.KeyMapper;
import com.callebex.sdk.core.listener.SdkListener;
import com.callebex.sdk.core.listener.SdkStateListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.RtcTime;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.provider.KeyProvider;
import com.callebex.sdk.database.service.KeyService;
import com.callebex.sdk.service.ble.callback.BleErrorCallback;
import com.callebex.sdk.service.ble.callback.BleReadRssiCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.core.exception.CoreException;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.response.OtaKey;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Bound service that owns the BLE session for the used key and writes SDK logs. It takes Google
 * API client callbacks and SDK events.
 */
public class CalleBexService2 extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SdkListener, SdkStateListener {

    /**
     * Guards lazy creation of mBleManager so that concurrent callers share a single BleManager.
     */
    private final Object locker = new Object();
    // SDK CORE ELEMENTS
    Key mUsedKey;
    BleManager mBleManager;
    // Google api client
    private GoogleApiClient googleApiClient;
    /**
     * While true, getBleManager throws, so every BLE command in this class is refused.
     */
    boolean endingBooking = false;
    /**
     * One worker thread, so log and sync-state writes run in submission order and never on the
     * caller's thread.
     */
    Executor databaseExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set to true only by onRtcConfigured in this class. While it is true, configureCsmTime does
     * not configure the RTC again.
     */
    private boolean isTimeSet = false;

    /**
     * A callback to specify what to do after a BLE command
     */
    public static abstract class Callback2 {
        /**
         * Called after a BLE command has executed
         */
        public abstract void execute2();
    }

    // Control flow state counters
    static int flowState, flowNext;

    /**
     * Configure the time of the CSM
     */
    final void configureCsmTime(final String origin, final BleErrorCallback callback, final BleError error, final Callback2 onPostConfigureRtc) {
        // The bit expression equals flowState + 0x6b. For example, 0 gives 107, which is odd. Only
        // the parity of the result chooses a branch below.
        int state = flowState;
        int common = state & 0x6b;
        int shifted = (state ^ 0x6b | common) << 1;
        int negated = -((state | 0x6b) & ~common);
        int sum = (shifted & negated) + (negated | shifted);
        flowNext = sum % 128;
        int parity = sum % 2;
        int noCallback = 0;
        int evenMarker = 81;
        timeCheck:
        {
            // Both branches test isTimeSet. The parity only decides which copy of the test runs.
            if ((parity == 0 ? 0 : 1) != 0) {
                if ((this.isTimeSet ? 39 : 86) == 39) {
                    break timeCheck;
                }
            } else {
                boolean timeSet = this.isTimeSet;
                int marker;
                try {
                    int length = ((Object[]) null).length;
                    marker = timeSet ? 80 : 31;
                } catch (Throwable e) {
                    throw e;
                }
                if (marker == 80) {
                    break timeCheck;
                }
            }
            errorCheck:
            {
                // The RTC is configured only for NO_TIME_SET, KEY_INVALID, KEY_TOO_EARLY and
                // KEY_TOO_LATE. Any other error is logged and passed to the callback without
                // touching the RTC.
                if ((error != BleError.NO_TIME_SET ? 1 : 0) == 1) {
                    int current = flowNext;
                    int low = current & 1;
                    int doubled = (current ^ 1 | low) << 1;
                    int offset = -((current | 1) & ~low);
                    int total = (doubled ^ offset) + ((offset & doubled) << 1);
                    flowState = total % 128;
                    if ((total % 2 != 0 ? 88 : 75) != 75) {
                        BleError invalid = BleError.KEY_INVALID;
                        int marker;
                        try {
                            ((CalleBexService2) null).superHashCode();
                            marker = error != invalid ? 94 : 1;
                        } catch (Throwable e) {
                            throw e;
                        }
                        if (marker != 94) {
                            break errorCheck;
                        }
                    } else if ((error != BleError.KEY_INVALID ? 1 : 0) != 1) {
                        break errorCheck;
                    }
                    if ((error != BleError.KEY_TOO_EARLY ? 1 : 0) != 0) {
                        int value = flowNext;
                        int mask = value & 0x3d;
                        int left = (value ^ 0x3d | mask) << 1;
                        int right = -((value | 0x3d) & ~mask);
                        int result = (left ^ right) + ((right & left) << 1);
                        flowState = result % 128;
                        int resultParity = result % 2;
                        if ((error != BleError.KEY_TOO_LATE ? 16 : 35) == 16) {
                            int before = flowNext;
                            int orBits = before | 0x55;
                            int leftShift = orBits << 1;
                            int complement = -(~(before & 0x55) & orBits);
                            int outcome = (leftShift ^ complement) + ((complement & leftShift) << 1);
                            flowState = outcome % 128;
                            int outcomeParity = outcome % 2;
                            // This path is not a time error. Passing it to the callback ends the
                            // command here.
                            log(origin, "configureCsmTime", LogSource.EXTERNAL, "onSdkBleError::" + error, "No need to set time for this error", true);
                            if ((callback != null ? 3 : 63) == 3) {
                                int entry = flowNext;
                                int mixed = ((entry | 0x69) << 1) - (entry ^ 0x69);
                                flowState = mixed % 128;
                                int mixedParity = mixed % 2;
                                callback.onBleError(error);
                                int after = flowState;
                                int andBits = after & 0x5d;
                                int combined = andBits - ~(after ^ 0x5d | andBits) - 1;
                                flowNext = combined % 128;
                                int combinedParity = combined % 2;
                            }
                            int exit = flowState;
                            int exitBits = exit & 0x1d;
                            int exitSum = exitBits + (exit ^ 0x1d | exitBits);
                            flowNext = exitSum % 128;
                            if ((exitSum % 2 != 0 ? 22 : evenMarker) != 22) {
                                try {
                                    int quotient = 71 / 0;
                                    return;
                                } catch (Throwable e) {
                                    throw e;
                                }
                            }
                            return;
                        }
                    }
                }
            }
            // getBleManager may throw (no BLE, booking ending, no used key) before any RtcCallback
            // method runs.
            getBleManager().configureRtc(new RtcCallback() {
                @Override
                public final void onRtcRevoked(RtcTime rtcTime) {
                    OtaLogger.log(3, "CalleBexService", "Rtc time revoked, Flag: " + rtcTime.getAction().toString() + ", random: " + rtcTime.getRandom() + ", time ok ? " + rtcTime.isTimeSet());
                    CalleBexService2.this.onRtcRevoked(rtcTime, this);
                }

                @Override
                public final void onRtcConfigured() {
                    OtaLogger.log(4, "CalleBexService", "rtc time configured");
                    CalleBexService2.this.log(origin + "::configureCsmTime", null, CalleBexService2.LogSource.INTERNAL, "onRtcConfigured", "RTC has been configured next will be blocked", true);
                    // The flag is set before onPostConfigureRtc runs. A configureCsmTime call made
                    // from it therefore takes the "Time already set" path.
                    CalleBexService2.this.isTimeSet = true;
                    if (onPostConfigureRtc != null) {
                        onPostConfigureRtc.execute2();
                    }
                }

                @Override
                public final void onBleError(BleError error) {
                    // A failed RTC setup leaves isTimeSet false, so the next time error tries
                    // again.
                    CalleBexService2.this.log(origin + "::configureCsmTime", null, CalleBexService2.LogSource.INTERNAL, "onSdkBleError::" + error, null, false);
                    OtaLogger.log(4, "CalleBexService", "Error during ask time validity ! " + error);
                    if (callback != null) {
                        callback.onBleError(error);
                    }
                }
            });
            int tail = flowState;
            int tailShift = (tail | 0x4d) << 1;
            int tailNegated = -(~tail & 0x4d | tail & ~0x4d);
            int tailSum = (tailShift ^ tailNegated) + ((tailNegated & tailShift) << 1);
            flowNext = tailSum % 128;
            if ((tailSum % 2 == 0 ? 52 : 26) != 26) {
                try {
                    int quotient = 97 / 0;
                    return;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return;
        }
        // The time is already set, so retrying cannot help. The original error goes straight to
        // the callback.
        log(origin, "configureCsmTime", LogSource.EXTERNAL, "onSdkBleError::" + error, "Time already set", true);
        // A null callback is allowed. The error is then only logged.
        if ((callback != null ? 1 : noCallback) != 0) {
            int entry = flowState;
            int andBits = entry & 0x73;
            int orBits = entry ^ 0x73 | andBits;
            int mixed = ((andBits | orBits) << 1) - (orBits ^ andBits);
            flowNext = mixed % 128;
            int mixedParity = mixed % 2;
            callback.onBleError(error);
            int after = flowNext;
            int combined = (after ^ 0x35) + ((after & 0x35) << 1);
            flowState = combined % 128;
            int combinedParity = combined % 2;
        }
        int exit = flowNext;
        int exitSum = (exit & 0x43) + (exit | 0x43);
        flowState = exitSum % 128;
        if ((exitSum % 2 != 0 ? 81 : 89) != 81) {
            return;
        }
        try {
            int length = ((Object[]) null).length;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Enable/Disable the NFC by changing the settings in the security manager
     * @param enable If true, the NFC will be enabled
     */
    protected void setNfcEnabled(boolean enable) {
        int state = flowState;
        int shifted = (state ^ 0x2d | state & 0x2d) << 1;
        int negated = -(~state & 0x2d | state & ~0x2d);
        int sum = (shifted & negated) + (negated | shifted);
        flowNext = sum % 128;
        int parity = sum % 2;
        // Only this call has an effect. The counter updates around it do not change NFC state.
        getSecurityManager().setNfcEnabled(enable);
        int next = flowState;
        int common = next & 0xf;
        int total = ((next | 0xf) & ~common) + (common << 1);
        flowNext = total % 128;
        if ((total % 2 == 0 ? 0 : 1) != 1) {
            try {
                int quotient = 95 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Read the rssi value of the Lock the key is connected to Register to {@link BleReadRssiCallback} to receive a callback regarding the operation
     * @param readRssiCallback The callback for the rssi reading
     */
    protected void readRssi(final BleReadRssiCallback readRssiCallback) {
        int state = flowNext;
        int sum = (state ^ 0x17) + ((state & 0x17) << 1);
        flowState = sum % 128;
        int parity = sum % 2;
        // Authentication is checked before getBleManager, so an unauthenticated call never creates
        // a BleManager.
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        getBleManager().readRssi(new RssiCallback() {
            @Override
            public final void onRssiRead(int rssi, int status) {
                // A null callback is tolerated. The RSSI result or error is then dropped.
                if (readRssiCallback != null) {
                    readRssiCallback.onRssiRead(rssi, status);
                }
            }

            @Override
            public final void onBleError(BleError error) {
                if (readRssiCallback != null) {
                    readRssiCallback.onBleError(error);
                }
            }
        });
        // This adds 27 to flowState. For example, 4 gives 31, which is odd, and the method returns
        // normally.
        int total = flowState + 29 - 1 - 0 - 1;
        flowNext = total % 128;
        if ((total % 2 != 0 ? 1 : 0) != 1) {
            try {
                int length = ((Object[]) null).length;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Tell the CSM to stop the read rssi operation
     */
    protected void stopReadRssi() {
        int state = flowState;
        int sum = (state & 0x5f) + (state | 0x5f);
        flowNext = sum % 128;
        int parity = sum % 2;
        // Same authentication rule as readRssi, checked before the BLE manager is resolved.
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        getBleManager().stopReadRssi();
        int next = flowState;
        int total = ((next | 2) << 1) - (next ^ 2) + 0 - 1;
        flowNext = total % 128;
        int totalParity = total % 2;
    }

    /**
     * Returns the shared BleManager and creates it on first use. It can return null when the used
     * key has no virtual key.
     */
    private BleManager getBleManager() {
        BleManager bleManager;
        synchronized (this.locker) {
            // The BLE check and the booking check run on every call, even when a manager already
            // exists.
            if (!isDeviceSupportBle()) {
                throw new RuntimeException("Trying to use a Bluetooth Low Energy feature on Android SDK API < 18");
            }
            if (this.endingBooking) {
                OtaLogger.log(6, "CalleBexService", "Key is being ended, please wait for response to this command before any further operations");
                throw new IllegalStateException("Key is being ended, please wait for response to this command before any further operations");
            }
            if (this.mBleManager == null) {
                // Falls back to the key stored as used and adopts it through setUsedKey. With no
                // such key it throws instead of building a manager.
                if (this.mUsedKey == null) {
                    Key key = KeyProvider.getUsedKey();
                    if (key == null) {
                        OtaLogger.log(6, "CalleBexService", "No enabled and used key found, create and enable a key first, or switch to an enabled key");
                        throw new IllegalStateException("No enabled and used key found, create and enable a key first, or switch to an enabled key");
                    }
                    setUsedKey(key);
                }
                VirtualKey virtualKey = KeyService.getVirtualKey(this.mUsedKey, false);
                // Without a virtual key nothing is cached, so the next call tries to create the
                // manager again.
                if (virtualKey != null) {
                    this.mBleManager = new BleManager(this, virtualKey.getKeyData(), this.googleApiClient);
                    // BLE event listening is registered once, together with the manager it belongs
                    // to.
                    listenBleEvent();
                } else {
                    OtaLogger.log(6, "CalleBexService", "The key used right now does not seems to be enabled");
                }
            }
            bleManager = this.mBleManager;
        }
        return bleManager;
    }

    /**
     * Start service in foreground
     */
    private void startKeepServiceAlive() {
        int state = flowState + 31;
        flowNext = state % 128;
        int parity = state % 2;
        int noMarker = 0;
        notificationSetup:
        {
            Notification notification;
            int marker;
            try {
                try {
                    // The Application must implement OtaNotificationInterface. Otherwise the
                    // ClassCastException path below uses a default notification.
                    notification = ((OtaNotificationInterface) getApplication()).getNotification();
                    marker = notification == null ? 81 : 39;
                } catch (ClassCastException e) {
                    OtaLogger.log(6, "CalleBexService", "The Application class from the project does not implement the OtaNotificationInterface class");
                    // Leaves the labelled block and continues at the default-notification code
                    // after it.
                    break notificationSetup;
                }
            } catch (Throwable e) {
                // Any other failure still posts a default notification before the exception is
                // rethrown, so the service is in the foreground either way.
                OtaLogger.log(5, "CalleBexService", "Notification was set to null, using Default notification object!");
                Notification fallback;
                // Notification.Builder is used above API 16. Older devices get a bare
                // Notification.
                if (Build.VERSION.SDK_INT > 16) {
                    fallback = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).build();
                    int current = flowState;
                    int doubled = ((current | 0x6a) << 1) - (current ^ 0x6a);
                    int sum = ~doubled + ((doubled & ~0) << 1);
                    flowNext = sum % 128;
                    int sumParity = sum % 2;
                } else {
                    fallback = new Notification();
                    int current = flowState;
                    int low = current & 1;
                    int mixed = current ^ 1 | low;
                    int sum = (low ^ mixed) + ((mixed & low) << 1);
                    flowNext = sum % 128;
                    int sumParity = sum % 2;
                }
                startForeground(5198913, fallback);
                throw e;
            }
            nullCheck:
            {
                // A null notification from the application is replaced by a default one built the
                // same way.
                if (marker == 81) {
                    int next = flowNext + 112 - 0 - 1;
                    flowState = next % 128;
                    builderCheck:
                    {
                        if ((next % 2 != 0 ? 20 : 37) != 37) {
                            OtaLogger.log(2, "CalleBexService", "Notification was set to null, using Default notification object!");
                            if (Build.VERSION.SDK_INT <= 93) {
                                break builderCheck;
                            }
                        } else {
                            OtaLogger.log(5, "CalleBexService", "Notification was set to null, using Default notification object!");
                            if (Build.VERSION.SDK_INT <= 16) {
                                break builderCheck;
                            }
                        }
                        notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).build();
                        int current = flowState;
                        int sum = (current & ~0x31 | ~current & 0x31) + ((current & 0x31) << 1);
                        flowNext = sum % 128;
                        int sumParity = sum % 2;
                        break nullCheck;
                    }
                    notification = new Notification();
                    int current = flowState;
                    int shifted = (current ^ 7 | current & 7) << 1;
                    int negated = -(~current & 7 | current & ~7);
                    int sum = (shifted ^ negated) + ((negated & shifted) << 1);
                    flowNext = sum % 128;
                    int sumParity = sum % 2;
                }
            }
            // The same notification id is used on every path, so a later startForeground call
            // replaces the earlier notification instead of adding one.
            startForeground(5198913, notification);
            int after = flowState + 17 - 1;
            int sum = ~after + ((after & ~0) << 1);
            flowNext = sum % 128;
            int sumParity = sum % 2;
            return;
        }
        // Reached only when the Application does not implement OtaNotificationInterface.
        OtaLogger.log(5, "CalleBexService", "Notification was set to null, using Default notification object!");
        Notification notification;
        if (Build.VERSION.SDK_INT > 16) {
            notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).build();
            int current = flowNext;
            int common = current & 0x17;
            int exclusive = (current | 0x17) & ~common;
            int doubled = -(-(common << 1));
            int sum = (exclusive & doubled) + (exclusive | doubled);
            flowState = sum % 128;
            int sumParity = sum % 2;
        } else {
            notification = new Notification();
            int current = flowState;
            int common = current & 0x49;
            int sum = common - ~-(-(current ^ 0x49 | common)) - 1;
            flowNext = sum % 128;
            int sumParity = sum % 2;
        }
        startForeground(5198913, notification);
        int after = flowState;
        int common = after & 0x63;
        int mixed = after ^ 0x63 | common;
        int sum = ((common | mixed) << 1) - (mixed ^ common);
        flowNext = sum % 128;
        if ((sum % 2 != 0 ? 1 : noMarker) != 1) {
            try {
                ((CalleBexService2) null).superHashCode();
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Stop service in foreground
     */
    private void stopKeepServiceAlive() {
        int state = flowState;
        int sum = (state ^ 0x2b) - ~-(-((state & 0x2b) << 1)) - 1;
        flowNext = sum % 128;
        // The parity of the counter decides whether the notification is removed (true) or kept
        // (false) when leaving the foreground.
        int marker = sum % 2 == 0 ? 45 : 31;
        try {
            if (marker != 45) {
                stopForeground(true);
            } else {
                stopForeground(false);
            }
        } catch (Exception e) {
            // A failure to leave the foreground is swallowed and the counter is not updated.
            return;
        }
        int next = flowState;
        int mixed = next & ~0x27 | ~next & 0x27;
        int carry = (next & 0x27) << 1;
        int total = (mixed & carry) + (carry | mixed);
        flowNext = total % 128;
        int parity = total % 2;
    }

    /**
     * Get the jsonKey specified by id
     * @param otaId The OTA identifier of the key
     * @param extId The external identifier of the key
     * @return The OTA key entity loaded from the application database
     * @see OtaKey
     */
    public OtaKey getOtaKey(Long otaId, String extId) {
        int state = flowNext + 98 - 1;
        flowState = state % 128;
        int parity = state % 2;
        // Authentication is checked before the identifiers are validated.
        if (!getSecurityManager().isAuthenticated()) {
            throw new CoreException("The SDK is not authenticated.");
        }
        // At least one identifier is needed. Only both being null is rejected.
        if ((otaId == null ? 37 : 26) != 26) {
            int current = flowNext;
            int common = current & 0x51;
            int positive = -(-(current | 0x51));
            int sum = (common & positive) + (positive | common);
            flowState = sum % 128;
            int sumParity = sum % 2;
            if (extId == null) {
                throw new IllegalArgumentException("otaId or extId should be present");
            }
        }
        // The lookup accepts either identifier. The mapper receives whatever findKey returns,
        // including a missing key.
        OtaKey key = KeyMapper.toOtaKey(KeyService.findKey(otaId, extId));
        int next = flowNext;
        int mask = next & 0x35;
        int positive = -(-(next | 0x35));
        int total = ((mask | positive) << 1) - (positive ^ mask);
        flowState = total % 128;
        int totalParity = total % 2;
        return key;
    }

    /**
     * Log an entry in the log SQLite database on the database thread. This method should be called for every log originated from the SDK
     * @param origin The origin of the log i.e the method where the log comes from
     * @param caller The caller of the method where the log comes from
     * @param source The source of the log. i.e the SDK
     * @param text   The short description of the log. i.e something like 'startSearch'
     * @param txt2   The full description of the log. i.e something like 'The callback was set to null and therefore not executed. Please provide an callback to this action'
     * @param txt3   Showing if the log has been executed and passed by the SDK
     * @see LogSource
     */
    final synchronized void log(final String origin, final String caller, final LogSource source, final String text, final String txt2, final boolean txt3) {
        // Arguments are captured as finals. The write happens later on the database thread, so the
        // caller never waits for it.
        this.databaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                getLogActionService().saveLog(origin, caller, source, text, txt2, txt3);
            }
        });
        int state = flowState;
        int sum = (state ^ 0x5b) + ((state & 0x5b) << 1);
        flowNext = sum % 128;
        if ((sum % 2 == 0 ? 1 : 0) != 1) {
            return;
        }
        try {
            int length = ((Object[]) null).length;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Reset the log state i.e change the state of the log in the database if state changes without SDK
     */
    private void resetLogState() {
        // Queued on the database executor, so it runs after any log writes already submitted.
        this.databaseExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    getLogActionService();
                    // Every LogAction row is selected, not only unsynced ones.
                    List list = new Select().from(LogAction.class).execute();
                    // An empty or null result leaves the database untouched. Any exception during
                    // the reset is swallowed.
                    if ((list != null) && (!list.isEmpty())) {
                        getLogActionService().setSyncState(list, SyncState.NEW);
                    }
                } catch (Exception e) {
                }
            }
        });
        int state = flowState;
        int sum = ((state | 0x43) << 1) - (state ^ 0x43);
        flowNext = sum % 128;
        int parity = sum % 2;
    }

    /**
     * Called if the bluetooth is off
     */
    @Override
    public void onBluetoothOff() {
        int state = flowState;
        int flipped = state ^ 0x65;
        int sum = ((state & 0x65 | flipped) << 1) - ~-flipped - 1;
        flowNext = sum % 128;
        int marker = sum % 2 == 0 ? 74 : 85;
        try {
            // Both branches do the same work, whichever way the parity goes.
            if (marker == 85) {
                getBleManager().handleBluetoothOff();
                stopKeepServiceAlive();
                return;
            }
            getBleManager().handleBluetoothOff();
            stopKeepServiceAlive();
        } catch (Exception e) {
            // Failures, including getBleManager refusing (no BLE, booking ending, no key), are
            // swallowed. The service may then stay in the foreground.
            return;
        }
        try {
            int quotient = 56 / 0;
        } catch (Exception e) {
        }
    }

    /**
     * The source written with each log entry.
     */
    enum LogSource {
        CSM, EXTERNAL, INTERNAL
    }
}
