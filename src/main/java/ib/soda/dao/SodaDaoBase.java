/*
 * Contract for reading SMS and MMS from a device's message store. Subclasses supply the box URIs,
 * the query, and extraction of ids, dates, direction, bodies and addresses from cursor rows. The
 * base keeps the Context and offers two logging helpers that print a cursor's column names or its
 * current row. The Context is held in a static field, so constructing any subclass replaces it for
 * every instance.
 */
package ib.soda.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.mms.util.SodaLogger;
import ib.soda.model.SodaAttachment;
import ib.soda.model.SodaMessage;

import java.util.Arrays;
import java.util.List;

import net.sylelin.lab.soda.util.SodaUtils;

public abstract class SodaDaoBase {

    /**
     * Newest first by the date column.
     */
    protected static final String DEFAULT_SORT_ORDER = "date DESC"; //$NON-NLS-1$

    /**
     * Static: the Context from the most recently constructed DAO is the one every instance returns
     * from getContext.
     */
    protected static Context mContext;

    /**
     * Column names of both SMS rows (address, body, type) and MMS rows (sub, m_type, msg_box,
     * d_rpt).
     */
    static final String[] PROJECTION_ALL = {"transport_type", "_id", "thread_id", "address", "body", "date",
            "date_sent", "read", "type", "status", "locked", "error_code", "sub", "sub_cs", "date", "date_sent", "read",
            "m_type", "msg_box", "d_rpt", "rr", "err_type", "locked", "st", "text_only"};

    public SodaDaoBase(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public ContentResolver getContentResolver() {
        return getContext().getContentResolver();
    }

    /**
     * Whether the subclass's provider can be queried on this device; SodaDaoFactory uses this to
     * choose a DAO.
     */
    public abstract boolean isAvailable();

    public abstract boolean isWritable();

    public abstract Uri getSmsUri();

    public abstract Uri getSmsInboxUri();

    public abstract Uri getSmsSentUri();

    public abstract Uri getMmsUri();

    public abstract Uri getMmsInboxUri();

    public abstract Uri getMmsSentUri();

    public abstract Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    public abstract long getLastMessageId(Uri uri);

    public abstract List<SodaMessage> getNewMessageList(Uri uri, long message_id);

    public abstract int getNewMessageCount(Uri uri, long message_id);

    public abstract SodaMessage getMessage(Uri baseUri, long _id);

    public abstract SodaMessage getMessage(Uri baseUri, Cursor cursor);

    public abstract String getMessageBody(Uri uri, long _id);

    public abstract String getMessageBody(Uri uri, Cursor cursor);

    public abstract SodaAttachment[] getAttachments(long _id);

    public abstract long getMessageId(Cursor cursor);

    public abstract long getThreadId(Cursor cursor);

    public abstract long getDate(Cursor cursor, boolean isMms);

    public abstract int getType(Cursor cursor);

    public abstract boolean isReceived(Cursor cursor);

    public abstract boolean isSent(Cursor cursor);

    public abstract List<String> getMmsAddress(long messageId, Cursor cursor, boolean isFrom);

    public abstract List<SodaMessage> getMessageListByThreadId(long threadId);
    
    public abstract long getThreadIdByPhoneNumber(String phoneNumber);
    
    public abstract Uri addMessageToUri(Uri uri, String address, String body, String subject, Long date, boolean read, boolean deliveryReport);

    /**
     * Logs only the column names, at error level.
     */
    protected void dumpColumns(Uri uri, Cursor cursor) {
        SodaLogger.error("dumpColumns - " + Arrays.toString(cursor.getColumnNames())); //$NON-NLS-1$
    }

    /**
     * Logs the cursor's current row as one block of "name : value" lines at error level, preceded
     * by the URI when it is given. The caller must have moved the cursor to a row.
     */
    protected void dump(Uri uri, Cursor cursor) {
        StringBuilder buffer = new StringBuilder();
        String[] columns = cursor.getColumnNames();
        // One slot per column, filled in column order so it lines up with columns below.
        String[] values = new String[cursor.getColumnCount()];
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            // Columns whose names start with "date" are shown as formatted times; all other
            // columns appear as raw strings.
            if (cursor.getColumnName(i).startsWith("date")) { //$NON-NLS-1$
                String timeString = cursor.getString(i);
                // Non-empty digit-only date strings are converted; a null or empty one is shown as
                // it is.
                if (!TextUtils.isEmpty(timeString) && TextUtils.isDigitsOnly(timeString)) {
                    // values nearer to now as seconds than as milliseconds are taken as seconds
                    if (Math.abs(System.currentTimeMillis() - cursor.getLong(i)) > Math.abs(System.currentTimeMillis() - cursor.getLong(i) * 1000)) {
                        values[i] = SodaUtils.formatDate(cursor.getLong(i) * 1000);
                    } else {
                        values[i] = SodaUtils.formatDate(cursor.getLong(i));
                    }
                } else {
                    values[i] = cursor.getString(i);
                }
            } else {
                values[i] = cursor.getString(i);
            }
        }
        if (uri != null) {
            buffer.append(" * URI: ").append(uri).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // With no column names the values are not printed, only a note.
        if (columns != null && columns.length > 0) {
            if (values.length > 0) {
                for (int i = 0; i < values.length; i++) {
                    buffer.append("   " + columns[i]).append(" : ").append(values[i]).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
            } else {
                buffer.append("  - Values : No Data.").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            buffer.append("\n"); //$NON-NLS-1$
        } else {
            buffer.append("  - Columns : No Column info.").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // The whole row goes out as a single log entry.
        SodaLogger.error(buffer.toString());
    }

}
