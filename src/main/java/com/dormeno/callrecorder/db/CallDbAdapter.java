/*
 * Stores metadata about call recordings in one SQLite table and returns Cursors for reads. On
 * insert and update it maps CallRecordInfo fields to columns. A caller builds the adapter with a
 * Context and must call open() before anything else, because open() creates the helper and the
 * writable database that every other method uses; close() releases them. The nested helper creates
 * the table on first use. On a schema version change it either adds the star column or drops and
 * recreates the table. Every fetch method returns its Cursor already moved to the first row.
 */
package com.dormeno.callrecorder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.dormeno.callrecorder.Global;
import com.dormeno.callrecorder.info.CallRecordInfo;

public class CallDbAdapter {

	/**
	 * Column names serve as ContentValues keys on write and as Cursor column names on read, so
	 * callers can look up result columns with these constants.
	 */
	public static final String KEY_ROWID = "_id";

	public static final String KEY_PHONE_NUMBER = "phoneNumber";

	public static final String KEY_START_TIME = "startTime";

	public static final String KEY_END_TIME = "endTime";

	public static final String KEY_CALL_TYPE = "callType";

	public static final String KEY_FILE_PATH = "filePath";

	public static final String KEY_MEMO = "memo";

	public static final String KEY_STAR = "star";

	private static String LOG_TAG = "CallDbAdapter";

	private static final String DATABASE_CALL_TABLE = "call";

	/**
	 * Schema for the current version: rows get _id from AUTOINCREMENT, and times and flags are
	 * stored as integers; star has no default in this statement, and createRecord always supplies
	 * it.
	 */
	private static final String DATABASE_CALL_TABLE_CREATE = "create table "
			+ DATABASE_CALL_TABLE +" ("
			+ KEY_ROWID + " integer primary key autoincrement, "
			+ KEY_PHONE_NUMBER + " text, "
			+ KEY_START_TIME + " integer, "
			+ KEY_END_TIME + " integer, "
			+ KEY_CALL_TYPE + " integer, "
			+ KEY_FILE_PATH + " text, "
			+ KEY_MEMO + " text, "
			+ KEY_STAR + " integer);";

	private static final String DATABASE_NAME = "call_recorder";

	/**
	 * Raising this number makes the helper run onUpgrade on an existing database at its next open,
	 * so keep it in step with the create statement and the upgrade branches.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Built from a fixed authority followed by the table name, so it ends in /call.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.dormeno.callrecorder/"+DATABASE_CALL_TABLE);

	/**
	 * Set only by open(); until then it is null and any method that uses it throws
	 * NullPointerException.
	 */
	private DatabaseHelper mDbHelper;

	private SQLiteDatabase mDb;

	private final Context mCtx;

	public CallDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Returns this so construction and opening can be chained; getWritableDatabase creates or
	 * upgrades the file through DatabaseHelper and throws if the database cannot be opened for
	 * writing.
	 */
	public CallDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();

		return this;
	}

	/**
	 * Closing the helper also closes the database it handed out, so mDb must not be used again
	 * until open() runs.
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * To group several writes, call beginTransaction, then setTransactionSuccessful after the last
	 * write succeeds, then endTransaction in a finally block; ending without the success mark
	 * rolls all of them back.
	 */
	public void beginTransaction() {
		mDb.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDb.endTransaction();
	}

	/**
	 * Copies the stored fields of record into a new row and returns its _id, or -1 when SQLite
	 * reports an error. rawId is not written, so the database assigns the id. contactName,
	 * phoneType and deleteChecked are not stored.
	 */
	public long createRecord(CallRecordInfo record) {
		ContentValues values = new ContentValues();
		
		values.put(KEY_PHONE_NUMBER, record.phoneNumber);
		values.put(KEY_START_TIME, record.startTime);
		values.put(KEY_END_TIME, record.endTime);
		values.put(KEY_CALL_TYPE, record.callType);
		values.put(KEY_FILE_PATH, record.filePath);
		values.put(KEY_MEMO, record.memo);
		values.put(KEY_STAR, record.starChecked);

		return mDb.insert(DATABASE_CALL_TABLE, null, values);

	}

	/**
	 * Returns true only if a row with that _id was removed; an unknown id gives false.
	 */
	public boolean deleteRecord(int rowIndex) {
		return mDb.delete(DATABASE_CALL_TABLE, KEY_ROWID + "=" + rowIndex, null) > 0;
	}

	/**
	 * Removes each row whose startTime is strictly below time: with time 1000, a row at 999 goes
	 * and a row at 1000 stays. Returns true if at least one row was deleted.
	 */
	public boolean deleteOldRecord(long time) {
		return mDb.delete(DATABASE_CALL_TABLE, KEY_START_TIME + "<" + time, null) > 0;
	}

	/**
	 * All columns of every row, newest startTime first.
	 */
	public Cursor fetchAllRecord() {
		Cursor c = mDb.query(DATABASE_CALL_TABLE, new String[] { KEY_ROWID, KEY_PHONE_NUMBER, KEY_START_TIME, KEY_END_TIME, KEY_CALL_TYPE, KEY_FILE_PATH, KEY_MEMO, KEY_STAR}, null, null,
				null, null, KEY_START_TIME + " DESC");
		// Moving to the first row lets callers read it at once; on an empty result moveToFirst
		// returns false, so callers must check getCount() before reading.
		if (c != null) {
			c.moveToFirst();
		}
		return c;

	}

	/**
	 * Same columns ordered by phoneNumber as text, ascending; rows with equal numbers have no
	 * defined order among themselves.
	 */
	public Cursor fetchAllRecordSortPhoneNumber() {
		Cursor c = mDb.query(DATABASE_CALL_TABLE, new String[] { KEY_ROWID, KEY_PHONE_NUMBER, KEY_START_TIME, KEY_END_TIME, KEY_CALL_TYPE, KEY_FILE_PATH, KEY_MEMO, KEY_STAR}, null, null,
				null, null, KEY_PHONE_NUMBER + " ASC");
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Matches phoneNumber exactly through a bound argument; String.valueOf turns a null argument
	 * into the text "null", which then matches only rows holding that text.
	 */
	public Cursor fetchRecordByPhoneNumber(String phoneNumber) {
		Cursor c = mDb.query(DATABASE_CALL_TABLE, new String[] { KEY_ROWID, KEY_PHONE_NUMBER, KEY_START_TIME, KEY_END_TIME, KEY_CALL_TYPE, KEY_FILE_PATH, KEY_MEMO, KEY_STAR}, KEY_PHONE_NUMBER + "=?", new String[] { String.valueOf(phoneNumber) }, null, null,
				KEY_START_TIME + " DESC");
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * The whole stored path must equal filePath, unlike CallRecordInfo.hasFileName, which compares
	 * only the name after the last slash.
	 */
	public Cursor fetchRecordByFilePath(String filePath) {
		Cursor c = mDb.query(DATABASE_CALL_TABLE, new String[] { KEY_ROWID, KEY_PHONE_NUMBER, KEY_START_TIME, KEY_END_TIME, KEY_CALL_TYPE, KEY_FILE_PATH, KEY_MEMO, KEY_STAR}, KEY_FILE_PATH + "=?", new String[] { String.valueOf(filePath) }, null, null,
				KEY_START_TIME + " DESC");
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * Rewrites every stored column of the row whose _id equals record.rawId, so record must carry
	 * the id read from the database; returns false if no row has that id.
	 */
	public boolean updateRecord(CallRecordInfo record) {
		ContentValues values = new ContentValues();
		values.put(KEY_PHONE_NUMBER, record.phoneNumber);
		values.put(KEY_START_TIME, record.startTime);
		values.put(KEY_END_TIME, record.endTime);
		values.put(KEY_CALL_TYPE, record.callType);
		values.put(KEY_FILE_PATH, record.filePath);
		values.put(KEY_MEMO, record.memo);
		values.put(KEY_STAR, record.starChecked);

		return mDb.update(DATABASE_CALL_TABLE, values, KEY_ROWID + "=" + record.rawId, null) > 0;
	}

	/**
	 * SQLiteOpenHelper calls onCreate when the file has no schema yet and onUpgrade when the
	 * stored version is lower than DATABASE_VERSION.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CALL_TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			if (Global.Debug) Log.w(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

			// Version 2 only lacks the star column, so keep its data
			if ((oldVersion == 2) && (newVersion > 2)) {
				// The ALTER runs in a transaction: if it throws, the success mark is never set,
				// endTransaction rolls it back, and the method still returns without recreating
				// the table.
				db.beginTransaction();
				try {
					db.execSQL("ALTER TABLE call ADD COLUMN star INTEGER DEFAULT 0;");
					db.setTransactionSuccessful();
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
				return;
			}

			// Any other old version, such as 1, loses all its rows: the table is dropped and
			// onCreate rebuilds it with the current schema.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_CALL_TABLE);
			onCreate(db);
		}
	}
}
