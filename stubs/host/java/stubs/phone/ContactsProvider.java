package stubs.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Stand-in for the phone's contacts provider (content://com.android.contacts), which Robolectric
 * lacks: contacts with their phone numbers, contact groups and the memberships, on SQLite, read
 * through the URIs and columns the app uses (data/phones, groups, data). The host fills it with
 * {@link #addContact} and {@link #addGroup}.
 */
public class ContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    public static ContactsProvider register() {
        ContactsProvider provider = Robolectric.buildContentProvider(ContactsProvider.class).create().get();
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, provider);
        return provider;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT, data1 TEXT)");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)");
        db.execSQL("CREATE VIEW data_view AS SELECT data._id AS _id, contact_id, mimetype, data1, display_name"
                + " FROM data JOIN contacts ON contacts._id = contact_id");
        return true;
    }

    /** A contact with one phone number, member of the groups given; returns its id. */
    public long addContact(String name, String number, long... groupIds) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        long id = db.insert("contacts", null, contact);
        addData(id, Phone.CONTENT_ITEM_TYPE, number);
        for (long group : groupIds) {
            addData(id, GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(group));
        }
        getContext().getContentResolver().notifyChange(ContactsContract.RawContacts.CONTENT_URI, null);
        return id;
    }

    public long addGroup(String title) {
        ContentValues group = new ContentValues();
        group.put("title", title);
        return db.insert("groups", null, group);
    }

    private void addData(long contactId, String mimeType, String value) {
        ContentValues data = new ContentValues();
        data.put("contact_id", contactId);
        data.put("mimetype", mimeType);
        data.put("data1", value);
        db.insert("data", null, data);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        String path = uri.getPath();
        // These are prefix matches. /data/phones/filter/x gives every phone and /data/emails gives
        // every data row, where the real provider filters them.
        if (path.startsWith("/data/phones")) {
            query.setTables("data_view");
            query.appendWhere("mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        } else if (path.startsWith("/data")) {
            query.setTables("data_view");
        } else if (path.startsWith("/groups")) {
            query.setTables("groups");
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Android's SQLite knows the LOCALIZED collation; this one sorts by the text itself.
        String order = sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "");
        return query.query(db, projection, selection, selectionArgs, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes fail here, while the real provider accepts them.
        throw new UnsupportedOperationException("The phone book is filled by the host");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The phone book is filled by the host");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The phone book is filled by the host");
    }

    @Override
    public String getType(Uri uri) {
        // The real provider gives a MIME type for its URIs; this gives null.
        return null;
    }
}
