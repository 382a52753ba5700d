// Stand-in for ActiveAndroid (the ORM, not served): initialize opens the app's SQLite database;
// tables are made on first use from the models' fields.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {

    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> tables = new HashSet<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context ctx, boolean loggingEnabled) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (app == context && database != null && database.isOpen()) {
            return;
        }
        context = app;
        database = app.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
        tables.clear();
        Model.clearCache();
    }

    /** The database, with the table of type made if it is not there yet. */
    public static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        if (database == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                    .append(type.getSimpleName()).append("\" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (java.lang.reflect.Field f : Model.columns(type)) {
                Class<?> t = f.getType();
                boolean real = t == float.class || t == Float.class || t == double.class || t == Double.class;
                boolean integer = t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class
                        || t == java.util.Date.class || Model.class.isAssignableFrom(t);
                // The declared type gives the column its affinity, so a `?` bound as text compares
                // as a number.
                sql.append(", \"").append(Model.column(f)).append(real ? "\" REAL" : integer ? "\" INTEGER" : "\" TEXT");
            }
            database.execSQL(sql.append(')').toString());
        }
        return database;
    }
}
