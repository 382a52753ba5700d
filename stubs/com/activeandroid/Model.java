// Stand-in for ActiveAndroid's Model (ORM, not served): each non-static, non-transient field of a
// subclass is a column named after the field (first letter upper case); a Model field holds the
// related row's _id, a Date its epoch milliseconds, an enum its name. Loaded rows are cached by
// table and id, as ActiveAndroid does, so a row is one object.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Model {

    private static final Map<String, Model> cache = new HashMap<>();

    private Long mId;

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        synchronized (ActiveAndroid.class) {
            ContentValues values = new ContentValues();
            try {
                for (Field f : columns(getClass())) {
                    Object v = f.get(this);
                    String name = column(f);
                    if (v == null) {
                        values.putNull(name);
                    } else if (v instanceof Model) {
                        values.put(name, ((Model) v).getId());
                    } else if (v instanceof Date) {
                        values.put(name, ((Date) v).getTime());
                    } else if (v instanceof Boolean) {
                        values.put(name, (Boolean) v ? 1 : 0);
                    } else if (v instanceof Number) {
                        if (v instanceof Float || v instanceof Double) {
                            values.put(name, ((Number) v).doubleValue());
                        } else {
                            values.put(name, ((Number) v).longValue());
                        }
                    } else {
                        values.put(name, v instanceof Enum ? ((Enum<?>) v).name() : v.toString());
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            String table = getClass().getSimpleName();
            if (mId == null) {
                // Insert uses insertOrThrow, so a failed insert throws SQLException here, where
                // ActiveAndroid's insert gives an id of -1 instead.
                mId = ActiveAndroid.getDatabase(getClass()).insertOrThrow('"' + table + '"', null, values);
            } else {
                ActiveAndroid.getDatabase(getClass()).update('"' + table + '"', values, "_id = ?", new String[]{mId.toString()});
            }
            cache.put(table + mId, this);
            return mId;
        }
    }

    public final void delete() {
        synchronized (ActiveAndroid.class) {
            if (mId == null) {
                return;
            }
            String table = getClass().getSimpleName();
            ActiveAndroid.getDatabase(getClass()).delete('"' + table + '"', "_id = ?", new String[]{mId.toString()});
            cache.remove(table + mId);
            mId = null;
        }
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    static String column(Field f) {
        return Character.toUpperCase(f.getName().charAt(0)) + f.getName().substring(1);
    }

    static void clearCache() {
        cache.clear();
    }

    /**
     * Not part of ActiveAndroid's Model: drops every cached row of the type. Keys are the simple
     * name followed by the id (for example "Car12"), and matches() must match the whole key, so
     * forgetting Car leaves "Carpet12" in the cache.
     */
    public static void forget(Class<?> type) {
        cache.keySet().removeIf(k -> k.matches(type.getSimpleName() + "\\d+"));
    }

    /** The row under the cursor as the cached object of its table and id, its fields read again. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Model> T load(Class<T> type, Cursor cursor) throws ReflectiveOperationException {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        T entity = (T) cache.get(type.getSimpleName() + id);
        if (entity == null) {
            java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            entity = ctor.newInstance();
            ((Model) entity).mId = id;
            cache.put(type.getSimpleName() + id, entity);
        }
        for (Field f : columns(type)) {
            int i = cursor.getColumnIndexOrThrow(column(f));
            Class<?> t = f.getType();
            Object v;
            if (cursor.isNull(i)) {
                v = t.isPrimitive() ? f.get(entity) : null;
            } else if (Model.class.isAssignableFrom(t)) {
                v = byId((Class<? extends Model>) t, cursor.getLong(i));
            } else if (t == Date.class) {
                v = new Date(cursor.getLong(i));
            } else if (t == boolean.class || t == Boolean.class) {
                v = cursor.getLong(i) != 0;
            } else if (t == long.class || t == Long.class) {
                v = cursor.getLong(i);
            } else if (t == int.class || t == Integer.class) {
                v = cursor.getInt(i);
            } else if (t == float.class || t == Float.class) {
                v = cursor.getFloat(i);
            } else if (t == double.class || t == Double.class) {
                v = cursor.getDouble(i);
            } else if (t.isEnum()) {
                v = Enum.valueOf((Class<Enum>) t, cursor.getString(i));
            } else {
                v = cursor.getString(i);
            }
            f.set(entity, v);
        }
        return entity;
    }

    private static <T extends Model> T byId(Class<T> type, long id) {
        T cached = type.cast(cache.get(type.getSimpleName() + id));
        return cached != null ? cached : new com.activeandroid.query.Select().from(type).where("_id = ?", id).executeSingle();
    }
}
