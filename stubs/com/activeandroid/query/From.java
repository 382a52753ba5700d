// Stand-in for ActiveAndroid's query.From (ORM, not served): builds the SELECT or DELETE and runs
// it on the SQLite database; where values are bound as `?` parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class From {

    private final Class<? extends Model> table;
    private final boolean delete;
    private String where;
    private String[] args = new String[0];
    private String orderBy;

    From(Class<? extends Model> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    public From where(String clause, Object... values) {
        where = clause;
        args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (v instanceof Model) {
                v = ((Model) v).getId();
            } else if (v instanceof Date) {
                v = ((Date) v).getTime();
            } else if (v instanceof Boolean) {
                v = (Boolean) v ? 1 : 0;
            } else if (v instanceof Enum) {
                v = ((Enum<?>) v).name();
            }
            args[i] = v == null ? null : v.toString();
        }
        return this;
    }

    public From orderBy(String order) {
        orderBy = order;
        return this;
    }

    /** The rows as models (a Delete deletes them and returns null). */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        synchronized (ActiveAndroid.class) {
            SQLiteDatabase db = ActiveAndroid.getDatabase(table);
            String name = '"' + table.getSimpleName() + '"';
            if (delete) {
                db.delete(name, where, args);
                Model.forget(table);
                return null;
            }
            List<T> result = new ArrayList<>();
            try (Cursor c = db.rawQuery("SELECT * FROM " + name + (where == null ? "" : " WHERE " + where)
                    + (orderBy == null ? "" : " ORDER BY " + orderBy), args)) {
                while (c.moveToNext()) {
                    result.add((T) Model.load(table, c));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return result;
        }
    }

    /**
     * Reads every matching row and keeps the first, where ActiveAndroid's From adds LIMIT 1 to the
     * query, so every row past the first is still loaded into the cache.
     */
    public <T extends Model> T executeSingle() {
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
