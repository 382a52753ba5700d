// Stands in for New Relic's Android agent (telemetry service): its SQLite instrumentation hands the
// statement on to the database.
package com.newrelic.agent.android.instrumentation;

import android.database.sqlite.SQLiteDatabase;

public class SQLiteInstrumentation {
    public static void execSQL(SQLiteDatabase database, String sql) {
        database.execSQL(sql);
    }
}
