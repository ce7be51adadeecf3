package stubs.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Stand-in for the phone's telephony providers, which Robolectric lacks: content://sms,
 * content://mms (with its addr and part rows, parts readable as streams), content://mms-sms
 * (threadID and conversations) and content://telephony/carriers (the APN table). Real rows on
 * SQLite, with the columns the messaging library reads; observers are told of every change.
 * {@link #register()} installs it, as the start and the tests do.
 */
public class PhoneProvider extends ContentProvider {

    public static final String[] AUTHORITIES = { "sms", "mms", "mms-sms", "telephony" };

    private static final List<String> SMS_BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox");
    private static final List<String> MMS_BOXES = Arrays.asList("", "inbox", "sent", "drafts", "outbox");

    private static final String SMS_COLUMNS = "thread_id INTEGER, address TEXT, person INTEGER, date INTEGER, "
            + "date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, "
            + "type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT, "
            + "locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, creator TEXT, "
            + "sub_id INTEGER DEFAULT -1";
    private static final String PDU_COLUMNS = "thread_id INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, "
            + "msg_box INTEGER, read INTEGER DEFAULT 0, m_id TEXT, sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT, "
            + "exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER, "
            + "rpt_a INTEGER, resp_st INTEGER, st INTEGER, tr_id TEXT, retr_st INTEGER, retr_txt TEXT, "
            + "retr_txt_cs INTEGER, read_status INTEGER, ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER, "
            + "d_rpt INTEGER, locked INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, text_only INTEGER DEFAULT 0, "
            + "err_type INTEGER, creator TEXT, sub_id INTEGER DEFAULT -1";
    private static final String PART_COLUMNS = "mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT, name TEXT, "
            + "chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT";
    private static final String ADDR_COLUMNS = "msg_id INTEGER, contact_id INTEGER, address TEXT, type INTEGER, "
            + "charset INTEGER";
    private static final String CARRIER_COLUMNS = "name TEXT, numeric TEXT, mcc TEXT, mnc TEXT, apn TEXT, "
            + "mmsc TEXT, mmsproxy TEXT, mmsport TEXT, type TEXT, current INTEGER";

    /** The rows of one conversation, SMS and MMS alike, as content://mms-sms/conversations/# gives them. */
    private static final String CONVERSATION = "SELECT 'sms' AS transport_type, _id, thread_id, address, body, "
            + "date, date_sent, read, type, status, locked, error_code, NULL AS sub, NULL AS sub_cs, NULL AS m_type, "
            + "NULL AS msg_box, NULL AS d_rpt, NULL AS rr, NULL AS err_type, NULL AS st, NULL AS text_only, "
            + "NULL AS ct_t, seen FROM sms UNION ALL SELECT 'mms', _id, thread_id, NULL, NULL, date, date_sent, "
            + "read, NULL, NULL, locked, NULL, sub, sub_cs, m_type, msg_box, d_rpt, rr, err_type, st, text_only, "
            + "ct_t, seen FROM pdu";

    private SQLiteDatabase db;
    private File partDir;

    /** Creates the provider and installs it under the four authorities. */
    public static PhoneProvider register() {
        PhoneProvider provider = Robolectric.buildContentProvider(PhoneProvider.class).create().get();
        for (String authority : AUTHORITIES) {
            ShadowContentResolver.registerProviderInternal(authority, provider);
        }
        return provider;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + SMS_COLUMNS + ")");
        db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + PDU_COLUMNS + ")");
        db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + PART_COLUMNS + ")");
        db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ADDR_COLUMNS + ")");
        // Threads rows are only ever added in this stub. On the phone, inserting, updating or
        // deleting a message also updates its thread's date and removes a thread left empty.
        db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient_ids TEXT UNIQUE, date INTEGER)");
        db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + CARRIER_COLUMNS + ")");
        try {
            partDir = File.createTempFile("parts", "");
            partDir.delete();
            partDir.mkdirs();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Where a URI points: a table, the rows it selects and the values an insert there gets. */
    private static final class Target {
        String table;
        final List<String> where = new ArrayList<String>();
        final List<String> args = new ArrayList<String>();
        final ContentValues defaults = new ContentValues();

        void is(String column, Object value) {
            where.add(column + " = ?");
            args.add(String.valueOf(value));
            defaults.put(column, String.valueOf(value));
        }

        String selection(String selection) {
            List<String> all = new ArrayList<String>(where);
            if (!TextUtils.isEmpty(selection)) {
                all.add("(" + selection + ")");
            }
            return all.isEmpty() ? null : TextUtils.join(" AND ", all);
        }

        String[] args(String[] selectionArgs) {
            List<String> all = new ArrayList<String>(args);
            if (selectionArgs != null) {
                all.addAll(Arrays.asList(selectionArgs));
            }
            return all.toArray(new String[all.size()]);
        }
    }

    private static Target target(Uri uri) {
        Target t = new Target();
        List<String> path = new ArrayList<String>(uri.getPathSegments());
        String authority = uri.getAuthority();
        if ("sms".equals(authority)) {
            t.table = "sms";
            if (!path.isEmpty() && SMS_BOXES.contains(path.get(0))) {
                t.is("type", SMS_BOXES.indexOf(path.remove(0)));
            }
            if (!path.isEmpty()) {
                t.is("_id", Long.parseLong(path.remove(0)));
            }
        } else if ("mms".equals(authority)) {
            t.table = "pdu";
            if (!path.isEmpty() && path.get(0).equals("part")) {
                path.remove(0);
                t.table = "part";
            } else if (!path.isEmpty() && MMS_BOXES.contains(path.get(0))) {
                t.is("msg_box", MMS_BOXES.indexOf(path.remove(0)));
            }
            if (!path.isEmpty()) {
                long id = Long.parseLong(path.remove(0));
                if (path.isEmpty()) {
                    t.is("_id", id);
                } else if (path.get(0).equals("addr")) {
                    t = new Target();
                    t.table = "addr";
                    t.is("msg_id", id);
                } else if (path.get(0).equals("part")) {
                    t = new Target();
                    t.table = "part";
                    t.is("mid", id);
                }
            }
        } else if ("telephony".equals(authority)) {
            t.table = "carriers";
            if (path.size() > 1) {
                t.is("_id", Long.parseLong(path.get(1)));
            }
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return t;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        Cursor cursor;
        if ("mms-sms".equals(uri.getAuthority()) && path.size() > 0 && path.get(0).equals("threadID")) {
            cursor = db.rawQuery("SELECT _id FROM threads WHERE _id = ?",
                    new String[] { String.valueOf(threadId(uri.getQueryParameters("recipient"))) });
        } else if ("mms-sms".equals(uri.getAuthority()) && path.size() > 1 && path.get(0).equals("conversations")) {
            Target t = new Target();
            t.is("thread_id", Long.parseLong(path.get(1)));
            String columns = projection == null ? "*" : TextUtils.join(", ", projection);
            cursor = db.rawQuery("SELECT " + columns + " FROM (" + CONVERSATION + ") WHERE " + t.selection(selection)
                    + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder), t.args(selectionArgs));
        } else {
            Target t = target(uri);
            cursor = db.query(t.table, projection, t.selection(selection), t.args(selectionArgs), null, null, sortOrder);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** The thread of these recipients, made when there is none yet. */
    private long threadId(List<String> recipients) {
        String key = TextUtils.join(" ", recipients);
        Cursor c = db.rawQuery("SELECT _id FROM threads WHERE recipient_ids = ?", new String[] { key });
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("recipient_ids", key);
        values.put("date", System.currentTimeMillis());
        return db.insert("threads", null, values);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        ContentValues row = new ContentValues(t.defaults);
        row.remove("_id");
        if (values != null) {
            row.putAll(values);
        }
        if (t.table.equals("sms")) {
            if (!row.containsKey("date")) {
                row.put("date", System.currentTimeMillis());
            }
            if (!row.containsKey("thread_id") && row.getAsString("address") != null) {
                row.put("thread_id", threadId(Arrays.asList(row.getAsString("address"))));
            }
        }
        long id = db.insert(t.table, null, row);
        // As on the phone, a text part keeps its text in a column; any other part is a file.
        if (t.table.equals("part") && row.getAsString("_data") == null && row.getAsString("text") == null) {
            ContentValues data = new ContentValues();
            data.put("_data", new File(partDir, "part_" + id).getPath());
            db.update("part", data, "_id = ?", new String[] { String.valueOf(id) });
        }
        Uri inserted = t.table.equals("part") ? Uri.parse("content://mms/part/" + id) : ContentUris.withAppendedId(uri, id);
        notifyChange(uri);
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        int count = db.update(t.table, values, t.selection(selection), t.args(selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        int count = db.delete(t.table, t.selection(selection), t.args(selectionArgs));
        notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * The phone's SMS and MMS providers name a MIME type for their URIs, but this stub gives null
     * for every URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** A part's bytes, kept in the file its _data column names. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target t = target(uri);
        Cursor c = db.query("part", new String[] { "_data" }, t.selection(null), t.args(null), null, null, null);
        try {
            if (!t.table.equals("part") || !c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(c.getString(0));
            if (mode.contains("w") && !file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    throw new FileNotFoundException(e.getMessage());
                }
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        } finally {
            c.close();
        }
    }
}
