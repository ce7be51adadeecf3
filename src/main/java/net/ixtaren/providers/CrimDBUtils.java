/*
 * Static helpers that map TreviPerson and TreviField objects to rows of the people and
 * field_config tables, going through a ContentResolver and CrimDBProvider's URIs rather than the
 * database itself. People are keyed by their person_id string. add skips an id that is already
 * stored, update and remove match on it, and the lookups translate between person id, phone number
 * and contact id. The single-row readers close their cursors, but the search and field-config
 * readers return open cursors that the caller must close. hasChange compares a stored row field by
 * field with a person in memory.
 */
package net.ixtaren.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import net.ixtaren.model.TreviField;
import net.ixtaren.model.TreviPerson;
import net.ixtaren.utils.ContentUtil;

public class CrimDBUtils {
	private static final String TAG = "CrimDBUtils";
	public static final boolean DEBUG_LOG = true;
	
	public CrimDBUtils() {
		
	}
	
	public static void addPerson(Context context, List<TreviPerson> person_list) {
		// A null or empty list does nothing. Each element goes through the single-person add, so
		// people whose id is already stored are skipped one by one.
		if (person_list != null && person_list.size() > 0) {
			for (TreviPerson person : person_list) {
				addPerson(context, person);
			}
		}
		
	}
	
	public static void addPerson(Context context, TreviPerson person) {
		// The existence check runs only when an id is set, so a person with a null id is always
		// inserted. When the id already exists, the method returns without updating the stored
		// row.
		if (person.mPersonID != null && hasPerson(context, person))
			return;
		
		
		
		ContentResolver resolver = context.getContentResolver();
		ContentValues value = new ContentValues();

		value.put(CrimDBOpenHelper.NAME, person.mName);
		value.put(CrimDBOpenHelper.BIRTHDAY, person.mBirthday);
		value.put(CrimDBOpenHelper.NICKNAME, person.mDisplayName);
		value.put(CrimDBOpenHelper.PHONE_NUMBER, person.mPhoneNumber);
		value.put(CrimDBOpenHelper.EMAIL, person.mEmail);
		value.put(CrimDBOpenHelper.GENDER, person.mGender);
		value.put(CrimDBOpenHelper.AGE, person.mAge);
		value.put(CrimDBOpenHelper.JOBS, person.mJob);
		value.put(CrimDBOpenHelper.ZIP_CODE, person.mZipcode);
		value.put(CrimDBOpenHelper.ADDRESS, person.mAddress);		
		value.put(CrimDBOpenHelper.NOTE, person.mNote);
		// The boolean is stored as 1 or 0, and getPerson reads only 1 back as favorite.
		value.put(CrimDBOpenHelper.IS_FAVORITE, person.mIsFavorite ? 1 : 0);
		value.put(CrimDBOpenHelper.PROFILE_IMAGE_PATH, person.mProfileImg);
		value.put(CrimDBOpenHelper.PERSON_ID, person.mPersonID);
		value.put(CrimDBOpenHelper.CONTACT_ID, person.mContactID);
		
		
		// The returned row URI is ignored, so the caller cannot tell whether the insert succeeded.
		resolver.insert(CrimDBProvider.CONTENT_PEOPLE_URI, value);
	}
	
	public static void updatePerson(Context context, TreviPerson person) {
		// Without an id there is no row to match, so nothing is written and no row is created.
		if (person.mPersonID == null)
			return;
		
		ContentResolver resolver = context.getContentResolver();
		ContentValues value = new ContentValues();

		value.put(CrimDBOpenHelper.NAME, person.mName);
		value.put(CrimDBOpenHelper.BIRTHDAY, person.mBirthday);
		value.put(CrimDBOpenHelper.NICKNAME, person.mDisplayName);
		value.put(CrimDBOpenHelper.PHONE_NUMBER, person.mPhoneNumber);
		value.put(CrimDBOpenHelper.EMAIL, person.mEmail);
		value.put(CrimDBOpenHelper.GENDER, person.mGender);
		value.put(CrimDBOpenHelper.AGE, person.mAge);
		value.put(CrimDBOpenHelper.JOBS, person.mJob);
		value.put(CrimDBOpenHelper.ZIP_CODE, person.mZipcode);
		value.put(CrimDBOpenHelper.ADDRESS, person.mAddress);		
		value.put(CrimDBOpenHelper.NOTE, person.mNote);
		value.put(CrimDBOpenHelper.IS_FAVORITE, person.mIsFavorite ? 1 : 0);
		value.put(CrimDBOpenHelper.PROFILE_IMAGE_PATH, person.mProfileImg);
		value.put(CrimDBOpenHelper.PERSON_ID, person.mPersonID);
		value.put(CrimDBOpenHelper.CONTACT_ID, person.mContactID);
		
		// Rewrites every row that has this person_id, including the person_id column itself with
		// the same value. If no row matches, nothing is inserted.
		String where = CrimDBOpenHelper.PERSON_ID + " = ?";
		String[] whereArgs = {person.mPersonID};
		resolver.update(CrimDBProvider.CONTENT_PEOPLE_URI, value, where, whereArgs);
	}
	
	public static void removeAllDB(Context context) {
		ContentResolver resolver = context.getContentResolver();
		
		// A null selection clears every row of both tables; the tables themselves remain.
		resolver.delete(CrimDBProvider.CONTENT_PEOPLE_URI, null, null);
		resolver.delete(CrimDBProvider.CONTENT_FIELD_CONFIG_URI, null, null);
	}
	
	
	public static void removePerson(Context context, String person_id) {
		ContentResolver resolver = context.getContentResolver();
		
		String where = CrimDBOpenHelper.PERSON_ID + " = ?";
		String[] whereArgs = {person_id};
		resolver.delete(CrimDBProvider.CONTENT_PEOPLE_URI, where, whereArgs);
	}
	
	public static TreviPerson getPerson(Context context, String person_id) {
		// Returned even when no row matches, so an unknown id yields a person whose fields keep
		// their default values. null is returned only when the query itself returns no cursor.
		TreviPerson person = new TreviPerson();
		ContentResolver resolver = context.getContentResolver();
		String where = CrimDBOpenHelper.PERSON_ID + " = ?";
		String[] whereArgs = {person_id};
		Cursor cursor = resolver.query(CrimDBProvider.CONTENT_PEOPLE_URI, null, where, whereArgs, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// When several rows share the id, only the first is read.
				cursor.moveToFirst();
				
				person.mName = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.NAME));
				person.mProfileImg = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.PROFILE_IMAGE_PATH));
				person.mBirthday = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.BIRTHDAY));
				person.mDisplayName = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.NICKNAME));
				person.mPhoneNumber = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.PHONE_NUMBER));
				person.mEmail = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.EMAIL));
				person.mGender = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.GENDER));
				person.mAge = cursor.getInt(cursor.getColumnIndex(CrimDBOpenHelper.AGE));
				person.mJob = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.JOBS));
				person.mZipcode = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.ZIP_CODE));
				person.mAddress = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.ADDRESS));
				person.mNote = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.NOTE));
				// Any stored value other than 1 reads back as not favorite.
				person.mIsFavorite = cursor.getInt(cursor.getColumnIndex(CrimDBOpenHelper.IS_FAVORITE)) == 1;
				person.mPersonID = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.PERSON_ID));
				person.mContactID = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.CONTACT_ID));
			}
			cursor.close();
			return person;
		}
		return null;
	}
	
	public static int getPeopleCount(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(CrimDBProvider.CONTENT_PEOPLE_URI, null, null, null, null);
		// A missing cursor is reported as zero people.
		if (cursor == null)
			return 0;
		
		int count = cursor.getCount();
		cursor.close();
		
		return count;
	}
	
	public static String getPersonID(Context context, String phoneNumber) {
		ContentResolver resolver = context.getContentResolver();
		
		String[] columns = {CrimDBOpenHelper.PERSON_ID};
		String where = CrimDBOpenHelper.PHONE_NUMBER + " = ?";
		String[] whereArgs = {phoneNumber};
		// This is an exact match on the stored phone string, unlike the substring search in
		// searchPhoneNumber; when several rows match, the first one's id is returned.
		Cursor cursor = resolver.query(CrimDBProvider.CONTENT_PEOPLE_URI, columns, where, whereArgs, null);
		if (cursor != null) {
			String person_id = null;
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Index 0 is safe because the projection holds only the person_id column.
				person_id = cursor.getString(0);
			}
			cursor.close();
			return person_id;
		}
		return null;
	}
	
	public static String getPersonIDUsingContactID(Context context, String contactID) {
		ContentResolver resolver = context.getContentResolver();
		
		String[] columns = {CrimDBOpenHelper.PERSON_ID};
		String where = CrimDBOpenHelper.CONTACT_ID + " = ?";
		String[] whereArgs = {contactID};
		Cursor cursor = resolver.query(CrimDBProvider.CONTENT_PEOPLE_URI, columns, where, whereArgs, null);
		
		if (cursor != null) {
			String person_id = null;
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				person_id = cursor.getString(0);
			}
			cursor.close();
			return person_id;
		}
		
		return null;
	}
	
	public static long getContactID(Context context, String personID) {
		ContentResolver resolver = context.getContentResolver();
		
		String[] columns = {CrimDBOpenHelper.CONTACT_ID};
		String where = CrimDBOpenHelper.PERSON_ID + " = ?";
		String[] whereArgs = {personID};
		Cursor cursor = resolver.query(CrimDBProvider.CONTENT_PEOPLE_URI, columns, where, whereArgs, null);
		if (cursor != null) {
			// 0 means no contact id in every case: a null cursor, no matching row, or a null or
			// empty stored value.
			long contactID = 0;
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String str = cursor.getString(0);
				
				// The text column is parsed as a decimal long, so a stored "42" returns 42, while
				// text that is not a number makes Long.valueOf throw NumberFormatException.
				if (str != null && str.length() > 0)
					contactID = Long.valueOf(str);
			}
			cursor.close();
			return contactID;
		}
		return 0;
	}
	
	public static Cursor searchName(Context context, String name) {
		ContentResolver resolver = context.getContentResolver();
		
		String order = CrimDBOpenHelper.NAME + " ASC";
		String where = CrimDBOpenHelper.NAME + " like ?";
		// Wrapping the term in % makes LIKE match it anywhere in the name. For example, "an"
		// matches both "Dan" and "Anna", since SQLite's LIKE ignores ASCII case.
		String[] whereArgs = {"%" + name + "%"};
		// The cursor is left open, may be null, and must be closed by the caller; rows come sorted
		// by name.
		Cursor cursor = resolver.query(CrimDBProvider.CONTENT_PEOPLE_URI, null, where, whereArgs, order);
		
		return cursor;
	}
	
	public static Cursor searchPhoneNumber(Context context, String phone_number) {
		ContentResolver resolver = context.getContentResolver();
		
		String order = CrimDBOpenHelper.PHONE_NUMBER + " ASC";
		String where = CrimDBOpenHelper.PHONE_NUMBER + " like ?";
		// Same substring matching as searchName, applied to the phone_number column and sorted by
		// it; the caller closes the cursor.
		String[] whereArgs = {"%" + phone_number + "%"};
		Cursor cursor = resolver.query(CrimDBProvider.CONTENT_PEOPLE_URI, null, where, whereArgs, order);
		
		return cursor;
	}
	
	public static Cursor searchNote(Context context, String note) {
		ContentResolver resolver = context.getContentResolver();
		
		String order = CrimDBOpenHelper.NOTE + " ASC";
		String where = CrimDBOpenHelper.NOTE + " like ?";
		// Substring match on the note column, sorted by note; the returned cursor belongs to the
		// caller.
		String[] whereArgs = {"%" + note + "%"};
		Cursor cursor = resolver.query(CrimDBProvider.CONTENT_PEOPLE_URI, null, where, whereArgs, order);
		
		return cursor;
	}
	
	public static boolean hasPerson(Context context, TreviPerson person) {
		ContentResolver resolver = context.getContentResolver();
		String where = CrimDBOpenHelper.PERSON_ID + " = ?";
		// Only person_id is compared; one or more matching rows count as present.
		String[] whereArgs = {person.mPersonID};
		Cursor cursor = resolver.query(CrimDBProvider.CONTENT_PEOPLE_URI, null, where, whereArgs, null);
		if (cursor != null) {
			boolean hasData = cursor.getCount() > 0;
			cursor.close();
			
			return hasData;
		}
		
		// A null cursor is reported as absent, which leads addPerson to insert.
		return false;
	}
	

	
	
	
	

	public static boolean hasChange(Context context, TreviPerson person) {
		// A person not yet stored counts as changed, so the caller sees a new person as something
		// to save. The row is then fetched again by a second query.
		if (!hasPerson(context, person)) {
			return true;
		}
		
		ContentResolver resolver = context.getContentResolver();
		
		String where = CrimDBOpenHelper.PERSON_ID + " = ?";
		String[] whereArgs = {person.mPersonID};
		Cursor cursor = resolver.query(CrimDBProvider.CONTENT_PEOPLE_URI, null, where, whereArgs, null);
		// If the second query gives no cursor, the result is no change.
		if (cursor == null)
			return false;
		String name;
		String birthday;
		String display_name;
		String phone_number;
		String email;
		String gender;
		int age;
		String job;
		String zipcode;
		String address;
		String note;
		
		// hasPerson has just found a row, so this moves to it; when ids repeat, only the first row
		// is compared.
		cursor.moveToFirst();
		name = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.NAME));
		// Eleven fields are checked in order, from name through note, and the first difference
		// returns true. Each early return closes the cursor before leaving.
		if (!ContentUtil.isEqual(name, person.mName)) {
			cursor.close();
			return true;
		}
		
		birthday = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.BIRTHDAY));
		if (!ContentUtil.isEqual(birthday, person.mBirthday)) {
			cursor.close();
			return true;
		}
		
		display_name = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.NICKNAME));
		if (!ContentUtil.isEqual(display_name, person.mDisplayName)) {
			cursor.close();
			return true;
		}
		
		phone_number = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.PHONE_NUMBER));
		if (!ContentUtil.isEqual(phone_number, person.mPhoneNumber)) {
			cursor.close();
			return true;
		}
		
		email = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.EMAIL));
		if (!ContentUtil.isEqual(email, person.mEmail)) {
			cursor.close();
			return true;
		}
		
		gender = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.GENDER));
		if (!ContentUtil.isEqual(gender, person.mGender)) {
			cursor.close();
			return true;
		}
		
		age = cursor.getInt(cursor.getColumnIndex(CrimDBOpenHelper.AGE));
		// Age is compared as an int, so a NULL stored age, read through getInt, is checked against
		// mAge directly.
		if (age != person.mAge) {
			cursor.close();
			return true;
		}
		
		job = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.JOBS));
		if (!ContentUtil.isEqual(job, person.mJob)) {
			cursor.close();
			return true;
		}
		
		zipcode = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.ZIP_CODE));
		if (!ContentUtil.isEqual(zipcode, person.mZipcode)) {
			cursor.close();
			return true;
		}
		
		address = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.ADDRESS));
		if (!ContentUtil.isEqual(address, person.mAddress)) {
			cursor.close();
			return true;
		}
		
		note = cursor.getString(cursor.getColumnIndex(CrimDBOpenHelper.NOTE));
		if (!ContentUtil.isEqual(note, person.mNote)) {
			cursor.close();
			return true;
		}
		
		//TODO favorite, contact ID
		cursor.close();
		
		// Reached only when all eleven compared fields match.
		return false;
	}
	
	
	/********************************** filed config table controll *****************************************/
	
	
	/**
	 * <<filed config table>>
	 * id
	 * field name
	 * is enable
	 * priority
	 * field type
	 */
	
	/**
	 * add field of profile
	 * @param context
	 * @param fields
	 */
	public static void addFieldConfigs(Context context, TreviField[] fields) {
		// The array itself must not be null, since the loop dereferences it, but null elements are
		// skipped by addFieldConfig.
		for (TreviField field : fields) {
			addFieldConfig(context, field);
		}
	}
	
	public static void addFieldConfig(Context context, TreviField field) {
		if (field == null)
			return;
		
		
		ContentResolver resolver = context.getContentResolver();
		ContentValues value = new ContentValues();
		
		value.put(CrimDBOpenHelper.FIELD, field.mField);
		// The column is text, and getEnableFieldConfigs selects rows equal to the string "true",
		// so the stored form of mEnable decides whether a field counts as enabled.
		value.put(CrimDBOpenHelper.ENABLE, field.mEnable);
		value.put(CrimDBOpenHelper.PRIORITY, field.mPriority);
		value.put(CrimDBOpenHelper.FIELD_TYPE, field.mFieldType);
		
		// Nothing prevents duplicates: adding the same fields twice stores each one twice, so
		// callers clear the table with removeFieldConfigs first when they want to replace it.
		resolver.insert(CrimDBProvider.CONTENT_FIELD_CONFIG_URI, value);
	}
	
	/**
	 * remove field config
	 * @param context
	 */
	public static void removeFieldConfigs(Context context) {
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(CrimDBProvider.CONTENT_FIELD_CONFIG_URI, null, null);
	}
	
	/**
	 * get count of field configs
	 * @param context
	 * @return
	 */
	public static int getFieldConfigCount(Context context) {
		int count = 0;
		
		ContentResolver resolver = context.getContentResolver();
		// All columns are fetched just to count rows, and a null cursor counts as 0.
		Cursor cursor = resolver.query(CrimDBProvider.CONTENT_FIELD_CONFIG_URI, null, null, null, null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		
		return count;
	}
	
	/**
	 * get add field configs
	 * @param context
	 * @return
	 */
	public static Cursor getAddFieldConfigs(Context context) {
		ContentResolver resolver = context.getContentResolver();
		
		String order = CrimDBOpenHelper.PRIORITY + " ASC";
		// Returns every field config, whether enabled or not, in ascending priority order; the
		// caller must close the cursor.
		Cursor cursor = resolver.query(CrimDBProvider.CONTENT_FIELD_CONFIG_URI, null, null, null, order);
		
		return cursor;
	}
	
	/**
	 * get enable field configs
	 * @param context
	 * @return
	 */
	public static Cursor getEnableFieldConfigs(Context context) {
		ContentResolver resolver = context.getContentResolver();
		
		String order = CrimDBOpenHelper.PRIORITY + " ASC";
		String selection = CrimDBOpenHelper.ENABLE + " = ?";
		// Bound as the exact text "true", so any other spelling or a numeric value is not
		// selected.
		String[] selectionArgs = {"true"};
		Cursor cursor = resolver.query(CrimDBProvider.CONTENT_FIELD_CONFIG_URI, null, selection, selectionArgs, order);
		
		return cursor;
	}
}
