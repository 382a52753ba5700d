/*
 * Writes the SDK's action log rows: saveLog builds and saves one LogAction, and setSyncState
 * rewrites the sync state on each given row.
 */
package com.callebex.sdk.database.service;

import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.service.object.SyncState;

import java.util.List;

/**
 * Keeps the SDK's action log in the database.
 */
public class LogActionService {

    /**
     * A null source is stored as null; otherwise its enum constant name is stored.
     */
    public void saveLog(String origin, String caller, Enum<?> source, String text, String detail, boolean success) {
        new LogAction(origin, caller, source == null ? null : source.name(), text, detail, success).save();
    }

    public void setSyncState(List<LogAction> logs, SyncState syncState) {
        for (LogAction log : logs) {
            log.setSyncState(syncState);
            log.save();
        }
    }
}
