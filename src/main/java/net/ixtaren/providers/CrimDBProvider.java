/*
 * Exposes the people and field_config tables through a ContentProvider under one authority, using
 * a UriMatcher to turn each table URI into a code. onCreate opens one writable database, and every
 * later call reuses it. query, insert, update and delete each choose the table from the matched
 * code and pass their arguments to SQLiteDatabase unchanged. Writes notify observers of the URI,
 * and query registers its cursor on it, so those cursors learn of later changes. URIs that match
 * neither table give null or -1 rather than an exception.
 */
package net.ixtaren.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class CrimDBProvider extends ContentProvider {
	public final static String TAG = "CrimDBProvider";
	public final static String AUTHORITY = "net.ixtaren";
	
	public final static Uri CONTENT_PEOPLE_URI = Uri.parse("content://" + AUTHORITY + "/" + CrimDBOpenHelper.TABLE_PEOPLE);
	public final static Uri CONTENT_FIELD_CONFIG_URI = Uri.parse("content://" + AUTHORITY + "/" + CrimDBOpenHelper.TABLE_FIELD_CONFIG);
	
	/**
	 * Built with NO_MATCH as the root code, so any URI not registered below falls to the default
	 * branches.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int TABLE_PEOPLE = 1;
	private static final int TABLE_FIELD_CONFIG = 2;
	static {
		// Only the bare table paths are registered. A URI with a row id appended, such as the one
		// insert returns, matches neither table and is handled as unknown.
		uriMatcher.addURI(AUTHORITY, CrimDBOpenHelper.TABLE_PEOPLE, TABLE_PEOPLE);
		uriMatcher.addURI(AUTHORITY, CrimDBOpenHelper.TABLE_FIELD_CONFIG, TABLE_FIELD_CONFIG);
	}
	private SQLiteDatabase db = null;
	
	@Override
	public boolean onCreate() {
		Context context = getContext();
		CrimDBOpenHelper dbHelper
			= new CrimDBOpenHelper(context, CrimDBOpenHelper.DATABASE_NAME, null
									, CrimDBOpenHelper.DATABASE_VERSION);
		// The database is opened here when the provider starts, so the helper's onCreate or
		// onUpgrade runs at that point rather than on the first query.
		db = dbHelper.getWritableDatabase();
		return db != null;
	}

	@Override
	public String getType(Uri uri) {
		String mime_type = null;
		switch(uriMatcher.match(uri)) {
			case TABLE_PEOPLE :
				mime_type = "net.sylelin." + CrimDBOpenHelper.TABLE_PEOPLE;
				break;
			case TABLE_FIELD_CONFIG :
				mime_type = "net.sylelin." + CrimDBOpenHelper.TABLE_FIELD_CONFIG;
				break;
		}
		return mime_type;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch(uriMatcher.match(uri)) {
			case TABLE_PEOPLE :
				qb.setTables(CrimDBOpenHelper.TABLE_PEOPLE);
				break;
			case TABLE_FIELD_CONFIG :
				qb.setTables(CrimDBOpenHelper.TABLE_FIELD_CONFIG);
				break;
			default :
				return c;
		}
		c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Ties the cursor to the requested URI so that notifyChange calls from the write methods
		// on that URI tell the cursor's observers the data changed.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri _uri = null;
		switch(uriMatcher.match(uri)) {
			case TABLE_PEOPLE :
				long _id1 = db.insert(CrimDBOpenHelper.TABLE_PEOPLE, null, values);
				// SQLiteDatabase.insert returns -1 on failure, and autoincrement ids start at 1. A
				// positive id therefore means success; otherwise null is returned and no change is
				// announced.
				if(0 < _id1) {
					_uri = ContentUris.withAppendedId(CONTENT_PEOPLE_URI, _id1);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
				break;
			case TABLE_FIELD_CONFIG :
				long _id2 = db.insert(CrimDBOpenHelper.TABLE_FIELD_CONFIG, null, values);
				if(0 < _id2) {
					_uri = ContentUris.withAppendedId(CONTENT_FIELD_CONFIG_URI, _id2);
					getContext().getContentResolver().notifyChange(_uri, null);
				}
				break;
			default :
				return _uri;
		}

		return _uri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Starts at -1 so an unmatched URI can be told apart from a matched one that updated 0
		// rows.
		int count = -1;
		switch(uriMatcher.match(uri)) {
			case TABLE_PEOPLE :
				count = db.update(CrimDBOpenHelper.TABLE_PEOPLE, values, selection, selectionArgs);
				
				break;
			case TABLE_FIELD_CONFIG :
				count = db.update(CrimDBOpenHelper.TABLE_FIELD_CONFIG, values, selection, selectionArgs);
				
				break;
			default :
				return count;
		}
		// Observers are notified after every matched update, even one that changed no rows.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = -1;
		switch(uriMatcher.match(uri)) {
			case TABLE_PEOPLE :
				// A null where clause makes SQLiteDatabase delete every row in the table, which is
				// how CrimDBUtils.removeAllDB clears it.
				count = db.delete(CrimDBOpenHelper.TABLE_PEOPLE, where, whereArgs);
				
				break;
			case TABLE_FIELD_CONFIG :
				count = db.delete(CrimDBOpenHelper.TABLE_FIELD_CONFIG, where, whereArgs);
				
				break;
			default :
				return count;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
