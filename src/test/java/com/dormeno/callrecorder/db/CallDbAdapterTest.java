/*
 * Runs CallDbAdapter against Robolectric's SQLite. One test writes a version 2 database by hand
 * and expects the adapter to keep its row and expose an eighth column. The other test saves three
 * calls and works the fetch, update and delete methods over them. Both tests read cursors by index
 * (0 id, 1 number, 2 start time, 6 memo, 7 star flag) without moving them first, so they rely on
 * each fetch returning a cursor already on its first row.
 */
package com.dormeno.callrecorder.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormeno.callrecorder.info.CallRecordInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The call table. */
@RunWith(RobolectricTestRunner.class)
public class CallDbAdapterTest {
    private Context context;
    private CallDbAdapter db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // db is still null if a test failed before opening the adapter.
        if (db != null) db.close();
    }

    private long save(String number, long startTime, String path) {
        CallRecordInfo call = new CallRecordInfo();
        call.phoneNumber = number;
        call.startTime = startTime;
        call.filePath = path;
        return db.createRecord(call);
    }

    @Test
    public void versionTwoDatabaseKeepsRowsAndGetsStar() {
        // The file gets the name the adapter opens and holds the old seven-column table with no
        // star column, so the read of column 7 below only works if opening the adapter adds that
        // column.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("call_recorder"), null);
        old.execSQL("create table call (_id integer primary key autoincrement, phoneNumber text, startTime integer, "
                + "endTime integer, callType integer, filePath text, memo text);");
        old.execSQL("insert into call (phoneNumber, startTime, filePath) values ('0101234', 1000, 'CallRecorder/a.m4a');");
        old.setVersion(2);
        old.close();

        db = new CallDbAdapter(context).open();
        Cursor cursor = db.fetchAllRecord();
        assertEquals(1, cursor.getCount());
        assertEquals("0101234", cursor.getString(1));
        // The added star column reads 0 for a row written before the column existed.
        assertEquals(0, cursor.getInt(7));
        cursor.close();
    }

    @Test
    public void fetchUpdateAndDelete() {
        db = new CallDbAdapter(context).open();
        save("02", 1000L, "CallRecorder/a.m4a");
        long id = save("010", 2000L, "CallRecorder/b.m4a");
        save("02", 3000L, "CallRecorder/c.m4a");

        Cursor cursor = db.fetchRecordByPhoneNumber("02");
        assertEquals(2, cursor.getCount());
        assertEquals("newest first", 3000L, cursor.getLong(2));
        cursor.close();
        cursor = db.fetchRecordByFilePath("CallRecorder/b.m4a");
        assertEquals(1, cursor.getCount());
        assertEquals(id, cursor.getLong(0));
        cursor.close();
        cursor = db.fetchAllRecordSortPhoneNumber();
        // Numbers sort as text, so 010 comes before 02 because its second character, 1, is lower
        // than 2.
        assertEquals("010", cursor.getString(1));
        cursor.close();

        CallRecordInfo call = new CallRecordInfo();
        // The row to change is named by rawId; narrowing the id to int holds for these small
        // autoincrement ids.
        call.rawId = (int) id;
        call.phoneNumber = "010";
        call.memo = "memo";
        call.starChecked = 1;
        assertTrue(db.updateRecord(call));
        cursor = db.fetchRecordByPhoneNumber("010");
        assertEquals("memo", cursor.getString(6));
        assertEquals(1, cursor.getInt(7));
        cursor.close();

        assertTrue(db.deleteRecord((int) id));
        // A second delete of the same id finds no row and returns false.
        assertFalse(db.deleteRecord((int) id));
        // Only the rows at 1000 and 3000 are left at this point, so deleting rows older than 3000
        // removes the first one and returns true.
        assertTrue(db.deleteOldRecord(3000L));
        cursor = db.fetchAllRecord();
        assertEquals("a call exactly at the time stays", 1, cursor.getCount());
        assertEquals(3000L, cursor.getLong(2));
        cursor.close();
    }
}
