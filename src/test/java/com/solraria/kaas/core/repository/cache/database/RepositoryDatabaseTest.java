/*
 * Tests the repository database's schema under Robolectric. The first test builds version 7 tables
 * with a plain SQLite helper, then reopens the same file at version 9, so onUpgrade runs the SDK's
 * migrations and the old rows must survive. The second test opens through Room, drops Room's
 * identity table and reopens, so Room has to validate the tables against its entities, and it
 * shows that a reordered primary key fails that check.
 */
package com.solraria.kaas.core.repository.cache.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class RepositoryDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A plain SQLite helper at version, creating with onCreate, upgrading with the SDK's migrations. */
    private SupportSQLiteOpenHelper helper(int version, Consumer<SupportSQLiteDatabase> onCreate) {
        // helper and room both open "repository.db", so the file one writes is the file the other
        // reads.
        return new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration.builder(context)
            .name("repository.db").callback(new SupportSQLiteOpenHelper.Callback(version) {
                @Override
                public void onCreate(SupportSQLiteDatabase db) {
                    onCreate.accept(db);
                }

                @Override
                public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    for (Migration migration : new Migration[]{RepositoryDatabase.Migration7To8, RepositoryDatabase.Migration8To9}) {
                        // A migration runs when its whole step lies inside the upgrade: from 7 to
                        // 9 both run in array order, and from 8 to 9 only Migration8To9 runs.
                        if (migration.startVersion >= oldVersion && migration.endVersion <= newVersion) migration.migrate(db);
                    }
                }
            }).build());
    }

    private RepositoryDatabase room() {
        // Main-thread queries are allowed because the tests open the database on the test thread.
        return Room.databaseBuilder(context, RepositoryDatabase.class, "repository.db").allowMainThreadQueries().build();
    }

    @Test
    public void migrations7To8And8To9KeepRows() {
        SupportSQLiteOpenHelper version7 = helper(7, db -> {
            db.execSQL("CREATE TABLE ecu_message (id INTEGER PRIMARY KEY, shared_device_id TEXT, serial_number INTEGER NOT NULL, encoded_message TEXT, sent INTEGER)");
            db.execSQL("CREATE TABLE virtual_key (id TEXT NOT NULL PRIMARY KEY, bluetooth_name TEXT)");
            db.execSQL("INSERT INTO ecu_message VALUES (?, ?, ?, ?, ?)", new Object[]{3, "device-1", 7, "message", 1});
            db.execSQL("INSERT INTO virtual_key VALUES (?, ?)", new Object[]{"K1", "ACCM0001"});
        });
        // Opening creates the file at version 7 through onCreate, and closing it lets the next
        // helper reopen it at a new version.
        version7.getWritableDatabase();
        version7.close();

        // The file already exists at version 7, so only onUpgrade runs, and the null onCreate is
        // never called.
        SupportSQLiteDatabase db = helper(9, null).getWritableDatabase();
        try (Cursor message = db.query("SELECT id, shared_device_id, serial_number, encoded_message FROM ecu_message")) {
            assertTrue(message.moveToFirst());
            assertEquals("3 device-1 7 message", message.getLong(0) + " " + message.getString(1) + " " + message.getInt(2) + " " + message.getString(3));
        }
        // The interval columns are added by the migrations, so this query itself fails if they did
        // not run.
        try (Cursor key = db.query("SELECT id, bluetooth_name, interval_start_date, interval_end_date FROM virtual_key")) {
            assertTrue(key.moveToFirst());
            assertEquals("K1 ACCM0001", key.getString(0) + " " + key.getString(1));
            assertTrue(key.isNull(2) && key.isNull(3));
        }
    }

    @Test
    public void openingADatabaseWithoutRoomsIdentityValidatesItsTables() {
        // The tables as the SDK creates them pass, once Room's identity table is gone
        RepositoryDatabase database = room();
        database.getOpenHelper().getWritableDatabase().execSQL("DROP TABLE room_master_table");
        database.close();
        database = room();
        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();

        // ecu_command with its key columns the other way round does not
        db.execSQL("DROP TABLE room_master_table");
        db.execSQL("DROP TABLE ecu_command");
        // These are the same columns, but the primary key lists encoded_command first.
        db.execSQL("CREATE TABLE ecu_command (shared_device_id TEXT NOT NULL, encoded_command TEXT NOT NULL, PRIMARY KEY(encoded_command, shared_device_id))");
        database.close();
        RepositoryDatabase changed = room();
        // The open, and with it the validation, happens lazily at getWritableDatabase, not at
        // build.
        IllegalStateException invalid = assertThrows(IllegalStateException.class, () -> changed.getOpenHelper().getWritableDatabase());
        assertTrue(invalid.getMessage(), invalid.getMessage().contains("ecu_command(com.solraria.kaas.core.repository.entity.EcuCommandEntity)"));
    }
}
