/*
 * Implements VirtualKeyDao on a Room database with hand-written SQL against the virtual_key table.
 * Reads go through the private query helper, which maps each cursor row into a VirtualKeyEntity
 * column by column. Writes use one insertion adapter and two reusable shared statements, all
 * created once in the constructor and tied to the same database. replaceAll and deleteById each
 * wrap their statements in a transaction, and every entry point first asserts it is not inside a
 * suspending transaction.
 */
package com.solraria.kaas.core.repository.cache.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import java.util.ArrayList;
import java.util.List;

public final class VirtualKeyDaoImpl implements VirtualKeyDao {
    private final RoomDatabase __db;

    /**
     * Writes each entity with INSERT OR REPLACE, so a row that conflicts with a stored one on a
     * unique constraint replaces it instead of aborting the insert.
     */
    private final EntityInsertionAdapter<VirtualKeyEntity> __insertionAdapterOfVirtualKeyEntity;

    /**
     * Empties the whole table; only replaceAll uses it, just before inserting the new set.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Has one bind slot for the id; deleteById binds it, runs it and releases it back to this
     * holder so the prepared statement can be reused.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    public VirtualKeyDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfVirtualKeyEntity = new EntityInsertionAdapter<VirtualKeyEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `virtual_key` (`id`,`shared_device_id`,`bluetooth_name`,`ecu_message_version`,`vk_version`,`serial_number`,`validity_start_date`,`validity_end_date`,`flag_client_device_public_key_online`,`client_device_number_of_actions_allowed`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VirtualKeyEntity value) {
                // Unlike columns 2 and 3, the id has no null branch, so callers must give every
                // entity a non-null id.
                stmt.bindString(1, value.id);
                bindText(stmt, 2, value.sharedDeviceId);
                bindText(stmt, 3, value.bluetoothName);
                // The int fields widen to long for bindLong; columns 4 to 6 and 10 are never bound
                // as NULL.
                stmt.bindLong(4, value.ecuMessageVersion);
                stmt.bindLong(5, value.vkVersion);
                stmt.bindLong(6, value.serialNumber);
                // A null date is bound as SQL NULL, so query can read it back as null through
                // isNull instead of as a number.
                if (value.validityStartDate == null) stmt.bindNull(7); else stmt.bindLong(7, value.validityStartDate);
                if (value.validityEndDate == null) stmt.bindNull(8); else stmt.bindLong(8, value.validityEndDate);
                // SQLite has no boolean type: true is stored as 1 and false as 0, and query turns
                // any non-zero value back into true.
                stmt.bindLong(9, value.flagClientDevicePublicKeyOnline ? 1 : 0);
                stmt.bindLong(10, value.clientDeviceNumberOfActionsAllowed);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM virtual_key";
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM virtual_key WHERE id = ?";
            }
        };
    }

    /**
     * Null-aware binder for optional text columns: null becomes SQL NULL, anything else is bound
     * as a string at the 1-based index.
     */
    static void bindText(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) stmt.bindNull(index); else stmt.bindString(index, value);
    }

    @Override
    public List<VirtualKeyEntity> getAll() {
        // Has no arguments, so zero bind slots are acquired; query releases the statement. An
        // empty table gives an empty list, never null.
        return query(RoomSQLiteQuery.acquire("SELECT * FROM virtual_key", 0));
    }

    @Override
    public VirtualKeyEntity getById(String id) {
        // LIMIT 1 caps the list at one row; the single bind slot is filled just below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM virtual_key WHERE id = ? LIMIT 1", 1);
        // The id must not be null here; KAAS.key checks for null before calling.
        _statement.bindString(1, id);
        List<VirtualKeyEntity> keys = query(_statement);
        // No matching row gives null rather than an exception; KAAS.key turns that null into
        // VirtualKeyNotFoundException.
        return keys.isEmpty() ? null : keys.get(0);
    }

    @Override
    public void replaceAll(List<VirtualKeyEntity> keys) {
        // Throws if the caller is inside a suspending transaction, where this blocking transaction
        // must not start.
        __db.assertNotSuspendingTransaction();
        // The delete and the insert share one transaction, so a failed insert rolls back the
        // delete and the old keys stay. When KAAS.getVirtualKeys calls this inside
        // runInTransaction, it nests in that outer transaction.
        __db.beginTransaction();
        try {
            __preparedStmtOfDeleteAll.acquire().executeUpdateDelete();
            // Example: with three keys stored and two passed in, exactly those two rows remain; an
            // empty list leaves the table empty.
            __insertionAdapterOfVirtualKeyEntity.insert(keys);
            // Reached only after both steps succeed; without it, endTransaction rolls everything
            // back.
            __db.setTransactionSuccessful();
        } finally {
            // Ends the transaction on every path, committing or rolling back, even when a step
            // throws.
            __db.endTransaction();
        }
    }

    @Override
    public int deleteById(String id) {
        __db.assertNotSuspendingTransaction();
        // Acquired and bound before the transaction begins; the finally below releases it whatever
        // the outcome.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        _stmt.bindString(1, id);
        __db.beginTransaction();
        try {
            // Number of rows removed: 0 when no key has this id, which is not treated as an error.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    /**
     * Shared reader for getAll and getById. It runs the statement, maps each row, then closes the
     * cursor and releases the statement in every case, so callers must pass a freshly acquired
     * statement and not reuse it afterwards.
     */
    private List<VirtualKeyEntity> query(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        // false and null: the cursor is not copied into memory first, and the query takes no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<VirtualKeyEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VirtualKeyEntity _item = new VirtualKeyEntity();
                // Each column is looked up by name, so the mapping does not depend on the column
                // order of SELECT *; a missing column throws.
                _item.id = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "id"));
                _item.sharedDeviceId = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_id"));
                _item.bluetoothName = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "bluetooth_name"));
                _item.ecuMessageVersion = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "ecu_message_version"));
                _item.vkVersion = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "vk_version"));
                _item.serialNumber = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number"));
                final int _start = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_start_date");
                // Nullable dates are checked with isNull first, because getLong cannot report a
                // NULL cell.
                _item.validityStartDate = _cursor.isNull(_start) ? null : _cursor.getLong(_start);
                final int _end = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_end_date");
                _item.validityEndDate = _cursor.isNull(_end) ? null : _cursor.getLong(_end);
                // The inverse of the 1/0 binding: any non-zero integer reads as true.
                _item.flagClientDevicePublicKeyOnline = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "flag_client_device_public_key_online")) != 0;
                _item.clientDeviceNumberOfActionsAllowed = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_number_of_actions_allowed"));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released, both on success and when
            // mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}
