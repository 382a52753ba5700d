package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.callebex.sdk.service.object.SyncState;

import java.util.Date;

/**
 * One line of the SDK's action log: who asked for what, what came back, and whether it went well.
 */
public class LogAction extends Model {

    private Date date;
    private String origin;
    private String caller;
    private String source;
    private String text;
    private String detail;
    private boolean success;
    private SyncState syncState;

    public LogAction() {
    }

    public LogAction(String origin, String caller, String source, String text, String detail, boolean success) {
        this.date = new Date();
        this.origin = origin;
        this.caller = caller;
        this.source = source;
        this.text = text;
        this.detail = detail;
        this.success = success;
        this.syncState = SyncState.NEW;
    }

    public void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }
}
