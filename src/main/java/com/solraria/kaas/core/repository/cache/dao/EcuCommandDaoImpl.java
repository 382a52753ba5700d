/*
 * Room-style DAO over the ecu_command table: insert writes a batch in one transaction, and
 * getEncodedCommands runs a parameterised select and copies its single column into a list. Both
 * check that no suspending transaction is open before touching the database.
 */
package com.solraria.kaas.core.repository.cache.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.EcuCommandEntity;

import java.util.ArrayList;
import java.util.List;

public final class EcuCommandDaoImpl implements EcuCommandDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<EcuCommandEntity> __insertionAdapterOfEcuCommandEntity;

    public EcuCommandDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEcuCommandEntity = new EntityInsertionAdapter<EcuCommandEntity>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE: a row that conflicts with a table constraint is skipped instead of
                // aborting the batch.
                return "INSERT OR IGNORE INTO `ecu_command` (`shared_device_id`,`encoded_command`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EcuCommandEntity value) {
                // Both fields are bound with bindString, which rejects null, so each entity must
                // carry both values.
                stmt.bindString(1, value.sharedDeviceId);
                stmt.bindString(2, value.encodedCommand);
            }
        };
    }

    @Override
    public void insert(List<EcuCommandEntity> commands) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfEcuCommandEntity.insert(commands);
            // Without this mark endTransaction rolls back, so an exception in the batch leaves
            // none of its rows written.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<String> getEncodedCommands(String sharedDeviceId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT encoded_command FROM ecu_command WHERE shared_device_id = ?", 1);
        _statement.bindString(1, sharedDeviceId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Sized from the row count; an id with no rows yields an empty list, never null.
            final List<String> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) _result.add(_cursor.getString(0));
            return _result;
        } finally {
            // The cursor and the pooled query are released even when reading throws.
            _cursor.close();
            _statement.release();
        }
    }
}
