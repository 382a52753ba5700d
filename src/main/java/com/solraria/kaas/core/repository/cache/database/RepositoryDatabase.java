/*
 * Declares the Room database that exposes the three DAOs, plus hand-written schema migrations from
 * version 7 to 8 and from 8 to 9. Room runs each Migration against the open SupportSQLiteDatabase
 * when it upgrades a database from that migration's start version to its end version.
 */
package com.solraria.kaas.core.repository.cache.database;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.solraria.kaas.core.repository.cache.dao.EcuCommandDao;
import com.solraria.kaas.core.repository.cache.dao.EcuMessageDao;
import com.solraria.kaas.core.repository.cache.dao.VirtualKeyDao;

public abstract class RepositoryDatabase extends RoomDatabase {
    public abstract EcuCommandDao getEcuCommandDao();

    public abstract VirtualKeyDao getVirtualKeyDao();

    public abstract EcuMessageDao getEcuMessageDao();

    /**
     * Rebuilds ecu_message by rename, create, copy and drop. The rename must come first because
     * the new table reuses the name. Only the four listed columns carry over, and the copy fails
     * if any old row has a null serial_number.
     */
    public static final Migration Migration7To8 = new Migration(7, 8) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            // 1. Rename the original table
            database.execSQL("ALTER TABLE ecu_message RENAME TO temp_ecu_message");

            // 2. Create the new table
            database.execSQL("CREATE TABLE ecu_message(id INTEGER PRIMARY KEY NOT NULL, "
                    + "shared_device_id TEXT, "
                    + "serial_number INTEGER NOT NULL, "
                    + "encoded_message TEXT)");

            // 3. Copy data from the old table to the new table
            database.execSQL("INSERT INTO ecu_message(id, shared_device_id, "
                    + "serial_number, encoded_message) "
                    + "SELECT id, shared_device_id, serial_number, encoded_message FROM temp_ecu_message");

            // 4. Delete the old table
            database.execSQL("DROP TABLE temp_ecu_message");
        }
    };

    public static final Migration Migration8To9 = new Migration(8, 9) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            // Add the validity interval columns to virtual keys
            database.execSQL("ALTER TABLE virtual_key " +
                    "ADD COLUMN interval_start_date INTEGER");

            // SQLite adds one column per ALTER TABLE, so each new column needs its own statement,
            // and existing rows get NULL in both.
            database.execSQL("ALTER TABLE virtual_key " +
                    "ADD COLUMN interval_end_date INTEGER");
        }
    };
}
