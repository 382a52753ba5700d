/*
 * Room-style DAO over the ecu_message table: insert upserts one message in a transaction, and
 * getById selects a row by id and maps its four columns by name into a new entity. The two text
 * columns are bound through VirtualKeyDaoImpl.bindText.
 */
package com.solraria.kaas.core.repository.cache.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

public final class EcuMessageDaoImpl implements EcuMessageDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<EcuMessageEntity> __insertionAdapterOfEcuMessageEntity;

    public EcuMessageDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEcuMessageEntity = new EntityInsertionAdapter<EcuMessageEntity>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE: a message with an existing id overwrites the stored row, so
                // inserting it again updates it.
                return "INSERT OR REPLACE INTO `ecu_message` (`id`,`shared_device_id`,`serial_number`,`encoded_message`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EcuMessageEntity value) {
                // The id is bound as given, so the caller chooses the row key, and no generated id
                // is read back.
                stmt.bindLong(1, value.id);
                VirtualKeyDaoImpl.bindText(stmt, 2, value.sharedDeviceId);
                stmt.bindLong(3, value.serialNumber);
                VirtualKeyDaoImpl.bindText(stmt, 4, value.encodedMessage);
            }
        };
    }

    @Override
    public void insert(EcuMessageEntity message) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfEcuMessageEntity.insert(message);
            // Without this mark endTransaction rolls the insert back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public EcuMessageEntity getById(long id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ecu_message WHERE id = ?", 1);
        _statement.bindLong(1, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // No row with this id returns null, not an empty entity.
            if (!_cursor.moveToFirst()) return null;
            final EcuMessageEntity _result = new EcuMessageEntity();
            // Columns are looked up by name, so SELECT * does not depend on column order; a
            // missing column throws.
            _result.id = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id"));
            _result.sharedDeviceId = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_id"));
            _result.serialNumber = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number"));
            _result.encodedMessage = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "encoded_message"));
            return _result;
        } finally {
            // Runs on both the null and the mapped return, releasing the cursor and the pooled
            // statement.
            _cursor.close();
            _statement.release();
        }
    }
}
