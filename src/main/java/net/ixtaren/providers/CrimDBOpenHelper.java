/*
 * Defines the schema of the app's SQLite database. It holds the column-name constants for a people
 * table and a field_config table, the CREATE statements built from them, and the SQLiteOpenHelper
 * callbacks that run those statements. On a fresh database onCreate creates both tables, and
 * onUpgrade drops and recreates both, so a version change discards every stored row.
 * CrimDBProvider opens the database through this class, and CrimDBUtils uses the constants as
 * ContentValues keys and selection columns.
 */
package net.ixtaren.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class CrimDBOpenHelper extends SQLiteOpenHelper {
	public final static String TAG = "TextoryDBOpenHelper";
	/**
	 * Taken from BaseColumns so the primary key is named _id, the column name Android cursor
	 * adapters expect.
	 */
	public final static String _ID = BaseColumns._ID;
	public final static String DATABASE_NAME = "textory_data.db";
	/**
	 * When this value is greater than the version stored on the device, SQLiteOpenHelper calls
	 * onUpgrade on the next open, which empties both tables.
	 */
	public final static int DATABASE_VERSION = 12;
	//people table
	public final static String TABLE_PEOPLE = "people";
	public final static String NAME = "name";
	public final static String BIRTHDAY = "birthday";
	public final static String NICKNAME = "nickname";
	public final static String PHONE_NUMBER = "phone_number";
	public final static String EMAIL = "email";
	public final static String GENDER = "gender";
	public final static String AGE = "age";
	public final static String JOBS = "jobs";
	public final static String ZIP_CODE = "zip_code";
	public final static String ADDRESS = "address";
	public final static String NOTE = "note";
	public final static String IS_FAVORITE = "is_favorite";
	public final static String PROFILE_IMAGE_PATH = "profile_image_path";
	public final static String PERSON_ID = "person_id";
	public final static String CONTACT_ID = "contact_id";
	public final static String TAGS = "tags";
	
	// field config
	public final static String TABLE_FIELD_CONFIG = "field_config";
	public final static String FIELD = "field";
	public final static String ENABLE = "enable";
	public final static String PRIORITY = "priority";
	public final static String FIELD_TYPE = "field_type";
	public Context mContext = null;
	
	public CrimDBOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}
	
	/**
	 * contact_id is declared text here, so readers such as CrimDBUtils.getContactID read it as a
	 * string and parse it back into a number.
	 */
	private static final String CREATE_PEOPLE_TABLE 
									= "create table " + TABLE_PEOPLE + " ("
									+ _ID + " integer primary key autoincrement, "
									+ NAME + " text, "
									+ PROFILE_IMAGE_PATH + " text, "
									+ BIRTHDAY + " text, "
									+ NICKNAME + " text, "
									+ PHONE_NUMBER + " text, "
									+ EMAIL + " text, "
									+ GENDER + " text, "
									+ AGE + " integer, "
									+ JOBS + " text, "
									+ ZIP_CODE + " text, "
									+ ADDRESS + " text, "
									+ NOTE + " text, "
									+ IS_FAVORITE + " integer, "
									+ PERSON_ID + " text, "
									+ CONTACT_ID + " text, "
									+ TAGS + " text "
									+");";
	
	/**
	 * enable is a text column, so CrimDBUtils.getEnableFieldConfigs matches it against the string
	 * "true" instead of a number.
	 */
	private static final String CREATE_FILED_CONFIG_TABLE
									= "create table " + TABLE_FIELD_CONFIG + " ("
									+ _ID + " integer primary key autoincrement, "
									+ FIELD + " text, "
									+ ENABLE + " text, "
									+ PRIORITY + " integer, "
									+ FIELD_TYPE + " text "
									+");";

	@Override
	public void onCreate(SQLiteDatabase _db) {
		_db.execSQL(CREATE_PEOPLE_TABLE);
		_db.execSQL(CREATE_FILED_CONFIG_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
		// Both tables are dropped before onCreate runs because the CREATE statements have no IF
		// NOT EXISTS and would fail if either table still existed.
		_db.execSQL("DROP TABLE IF EXISTS " + TABLE_PEOPLE);
		_db.execSQL("DROP TABLE IF EXISTS " + TABLE_FIELD_CONFIG);
		onCreate(_db);
	}

}
