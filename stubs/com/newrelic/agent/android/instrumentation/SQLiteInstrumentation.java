/* Stand-in for New Relic (telemetry service, not served): the SQLite call its instrumentation routes through; the SQL runs on the database given. */
package com.newrelic.agent.android.instrumentation;

import android.database.sqlite.SQLiteDatabase;

public class SQLiteInstrumentation {
    public static void execSQL(SQLiteDatabase database, String sql) {
        database.execSQL(sql);
    }
}
