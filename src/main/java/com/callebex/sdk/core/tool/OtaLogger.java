package com.callebex.sdk.core.tool;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.callebex.sdk.service.CalleBexService2;

/**
 * The SDK's log: every line goes to Android's log under the SDK's tag for the part that wrote it.
 */
public final class OtaLogger {

    private OtaLogger() {
    }

    public static void log(int level, String tag, String message) {
        Log.println(level, tag, String.valueOf(message));
    }

    /**
     * Debug mode is the app's debuggable build.
     */
    public static boolean isInDebugMode() {
        return CalleBexService2.getContext() != null
                && (CalleBexService2.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
