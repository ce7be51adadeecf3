/*
 * Exposes a single SQLite table of outgoing SMS and MMS records through a ContentProvider at
 * CONTENT_URI. onCreate opens one writable database through the inner DbHelper, and every later
 * call shares that handle. DbHelper creates the messages table on first use and drops and
 * recreates it on upgrade. Query, update and delete pass the caller's selection straight to the
 * table. Insert returns the new row's URI. Insert, update and delete notify observers, and query
 * registers its cursor for those notifications.
 */
package net.sylelin.lab.soda.outbox;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import app.mms.util.SodaLogger;
import ib.soda.Soda;
import net.sylelin.lab.soda.core.UriConstants;

/**
 * 
 * OutboxProvider는 sms, mms의 content사이에서 sms,mms 정보에 대하여 개방하는데 사용된다.
 * 
 **/
public class OutboxProvider extends ContentProvider implements UriConstants {

	public static final Uri CONTENT_URI;

	private SQLiteDatabase database = null;

	/**
	 * Code 1 is the whole collection and code 2 is a single row by id; only getType consults these
	 * codes.
	 */
	private static UriMatcher uriMatcher;

	static {
		CONTENT_URI = Uri.parse("content://ib.soda.provider.Outbox/messages");
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("ib.soda.provider.Outbox", "messages", 1);
		uriMatcher.addURI("ib.soda.provider.Outbox", "messages/#", 2);
	}

	@Override
	public boolean onCreate() {

		if (Soda.LOG_MODE) {
			SodaLogger.verbose("onCreate()");
		}

		Context context = getContext();
		DbHelper helper = new DbHelper(context);
		// Opening the database here runs DbHelper.onCreate or onUpgrade when the file is new or
		// has an older version.
		database = helper.getWritableDatabase();

		if (database != null) {
			if (Soda.LOG_MODE) {
				SodaLogger.verbose("onCreate() SUCCESS");
			}
		} else {
			SodaLogger.error("onCreate() FAIL");
		}

		// Returning false tells the platform that the provider failed to start.
		return database != null;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;

		// Any URI outside the two registered patterns is rejected here rather than given a null
		// type.
		switch (uriMatcher.match(uri)) {
			case 1:
				type = "vnd.android.cursor.dir/vnd.soda.outbox.messages";
				break;

			case 2:
				type = "vnd.android.cursor.item/vnd.soda.outbox.messages";
				break;

			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		return type;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (Soda.LOG_MODE) {
			SodaLogger.verbose("query()");
		}

		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		sqLiteQueryBuilder.setTables("messages");

		// The URI is not matched or parsed, so an item URI such as messages/3 still returns every
		// row that fits the selection.
		Cursor c = sqLiteQueryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);

		// register for Interest Content Provider URI changes
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (Soda.LOG_MODE) {
			SodaLogger.verbose("insert()" + values.toString());
		}

		// SQLiteDatabase.insert returns -1 on failure, and autoincrement ids start at 1, so the
		// check below separates success from failure.
		long rowID = database.insert("messages", null, values);

		if (Soda.LOG_MODE) {
			SodaLogger.verbose("insert() rowID: " + rowID);
		}

		if (0 < rowID) {
			uri = ContentUris.withAppendedId(CONTENT_URI, rowID);

			// notify content observers
			getContext().getContentResolver().notifyChange(uri, null);

			return uri;
		}

		throw new SQLException("Fail to insert row into" + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		if (Soda.LOG_MODE) {
			SodaLogger.verbose("update(): " + values.toString());
		}

		// As with delete, a row id in the URI is ignored, and observers are notified even when no
		// row changed.
		int count = database.update("messages", values, selection, selectionArgs);
		if (Soda.LOG_MODE) {
			SodaLogger.verbose("update() count: " + count);
		}

		// notify content observers
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (Soda.LOG_MODE) {
			SodaLogger.verbose("delete()");
		}

		// A null selection deletes every row in the table.
		int count = database.delete("messages", selection, selectionArgs);

		// notify content observers
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	final class DbHelper extends SQLiteOpenHelper {
		public DbHelper(Context context) {
			// Raising the version from 1 makes onUpgrade drop the table, losing all stored
			// messages.
			super(context, "outbox.db", null, 1);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			if (Soda.LOG_MODE) {
				SodaLogger.verbose("onCreate()");
			}

			db.execSQL("create table messages ("
			+ "_id integer primary key autoincrement, "
			+ "recipient text, "
			+ "message text, "
			+ "attachments text, "
			+ "type text, "
			+ "status text, "
			+ "device_msg_id integer, "
			+ "timestamp integer );");
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (Soda.LOG_MODE) {
				SodaLogger.verbose("onUpgrade()");
			}

			// Existing rows are not migrated; the table is rebuilt empty with the current schema.
			db.execSQL("DROP TABLE IF EXISTS messages");

			onCreate(db);
		}
	}
}
