package com.callebex.sdk.action;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.callebex.sdk.core.tool.OtaLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the BLE callbacks: timeouts by id on the main looper, and the step being read. Starting
 * an id again restarts its timer; reaching a step stops the timer of that step's id.
 */
abstract class LoggedCallback {

    private final String tag;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Runnable> timeOuts = new HashMap<>();

    LoggedCallback(String tag) {
        this.tag = tag;
    }

    final synchronized void startTimeOut(final int id, int millis) {
        cancelTimeOut(id);
        Runnable timeOut = new Runnable() {
            @Override
            public void run() {
                synchronized (LoggedCallback.this) {
                    if (timeOuts.get(id) != this) {
                        return;
                    }
                    timeOuts.remove(id);
                }
                OtaLogger.log(Log.DEBUG, tag, "time out #" + id + " reached");
                onTimeOutReached(id);
            }
        };
        timeOuts.put(id, timeOut);
        handler.postDelayed(timeOut, millis);
    }

    final synchronized void cancelTimeOut(int id) {
        Runnable timeOut = timeOuts.remove(id);
        if (timeOut != null) {
            handler.removeCallbacks(timeOut);
        }
    }

    final synchronized void cancelAllTimeOuts() {
        for (Runnable timeOut : timeOuts.values()) {
            handler.removeCallbacks(timeOut);
        }
        timeOuts.clear();
    }

    /**
     * The data of this step has arrived, so its timeout (same id) stops.
     */
    final void setStep(int step) {
        OtaLogger.log(Log.VERBOSE, tag, "step " + step);
        cancelTimeOut(step);
    }

    public abstract void onTimeOutReached(int id);
}
