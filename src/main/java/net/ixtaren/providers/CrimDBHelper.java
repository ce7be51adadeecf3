/*
 * SQLite helper that opens the database named and versioned by CrimDBOpenHelper and reports the
 * name of a profiles table through getTableName.
 */
package net.ixtaren.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CrimDBHelper extends SQLiteOpenHelper {
	protected static final String PROFILES_TABLE_NAME = "people_profiles";
	
	public CrimDBHelper(Context context) {
		// Reusing CrimDBOpenHelper's name and version constants makes this helper open the same
		// database file, so raising that version also affects this class. The null argument
		// selects the default cursor factory.
		super(context, CrimDBOpenHelper.DATABASE_NAME, null, CrimDBOpenHelper.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String created_sql = new StringBuilder()
				.append("CREATE TABLE IF NOT EXISTS ").append(PROFILES_TABLE_NAME)
				.append(" ( ")
				.append("_ID INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("name TEXT,")
				.append("birthday TEXT,")
				.append("nickname TEXT,")
				.append("phoneNumber TEXT,")
				.append("email TEXT,")
				.append("gender TEXT,")
				.append("age INTEGER,")
				.append("job TEXT,")
				.append("address TEXT,")
				.append("note TEXT,")
				.append("favorite INTEGER,")
				.append("profile_image_path TEXT,")
				.append("person_id TEXT,")
				.append("contact_id INTEGER")
				.append(" );").toString();
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public String getTableName() {
		return PROFILES_TABLE_NAME;
	}
}
