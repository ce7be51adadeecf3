/*
 * DAO over a single message table at UriConstants.SMS_PROVIDER_URI. In it, SMS and MMS, received
 * and sent, are all rows told apart by main_type (100 received, 200 sent) and sub_type (11 MMS, 21
 * SMS). The six box URIs are never sent to the provider; query recognises them and turns each into
 * a WHERE filter on that one table. Rows become SodaMessage objects through its cursor
 * constructor, bodies come from the snippet column, and new messages are found by comparing _id
 * with a last-seen id. Insertion and thread lookups return fixed values.
 */
package ib.soda.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.mms.pdu.PduHeaders;

import app.mms.util.SodaLogger;
import ib.soda.Soda;
import ib.soda.model.SodaAttachment;
import ib.soda.model.SodaMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sylelin.lab.soda.core.UriConstants;
import net.sylelin.lab.soda.util.SodaUtils;

public class SodaDaoSecSms extends SodaDaoBase {

    public static final int BOX_ID_INBOX = 2;

    public static final int BOX_ID_SENT = 3;

    public static final String COL_SNIPPET = "snippet";

    public static final String COL_ID = "_id";

    public static final String COL_CONTACT_NAME = "contact_name";

    public static final String COL_CREATION_TIME = "creation_time";

    public static final String COL_DELIVERY_TIME = "delivery_time";

    public static final String COL_BOX_ID = "box_id";

    public static final String COL_SUPER_TYPE = "super_type";

    public static final String COL_MAIN_TYPE = "main_type";

    /**
     * main_type values: the direction of a row, used by the box filters and by isReceived and
     * isSent.
     */
    public static final int MAIN_TYPE_RECEIVED = 100;

    public static final int MAIN_TYPE_SENT = 200;

    public static final String COL_SUB_TYPE = "sub_type";

    /**
     * sub_type values that separate MMS rows from SMS rows in the shared table.
     */
    public static final int SUB_TYPE_MMS = 11;

    public static final int SUB_TYPE_SMS = 21;

    public static final String COL_FROM_TO = "from_to";

    public static final String COL_URL = "url";

    /**
     * mdn_1st and mdn_2nd are read by getMmsAddress: mdn_2nd for received rows, mdn_1st for sent
     * rows.
     */
    public static final String COL_MDN_1ST = "mdn_1st";

    public static final String COL_MDN_2ND = "mdn_2nd";

    /**
     * The only table query reads; the box URIs below are built from it.
     */
    public static final Uri CONTENT_URI = UriConstants.SMS_PROVIDER_URI;

    /**
     * Queried only by getAttachments.
     */
    public static final Uri ATTACHMENT_URI = Uri.parse("content://sec.message.mms");

    public SodaDaoSecSms(Context context) {
        super(context);
    }

    @Override
    public Uri addMessageToUri(Uri uri, String address, String body, String subject, Long date, boolean read, boolean deliveryReport) {
        // Returns null: this DAO inserts no messages.
        return null;
    }

    @Override
    public long getThreadIdByPhoneNumber(String phoneNumber) {
        // Returns 0 for every phone number.
        return 0;
    }
    
    @Override
    public List<SodaMessage> getMessageListByThreadId(long threadId) {
        // Returns null for every thread id.
        return null;
    }
    @Override
    public boolean isAvailable() {
        // Only a null cursor or an UnsupportedOperationException gives false; any other exception,
        // such as a SecurityException, is not caught and reaches the caller.
        boolean isAvailable = false;
        try {
            Cursor c = getContentResolver().query(CONTENT_URI, null, null, null, null);
            if (c != null) {
                isAvailable = true;
                c.close();
            } else {
                isAvailable = false;
            }
        } catch (UnsupportedOperationException e) {
            if (Soda.LOG_MODE) {
                e.printStackTrace();
            }
        }
        return isAvailable;
    }

    @Override
    public boolean isWritable() {
        if (isAvailable() == false) {
            return false;
        }
        // From KitKat on, writing also requires this app to be the default SMS package. Before
        // KitKat the answer is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (getContext().getPackageName().equals(SodaUtils.getDefaultSmsPackage(getContext()))) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public Uri getSmsUri() {
        // The box URIs act only as keys that query matches with Uri.equals. A URI with an extra
        // path segment or query part matches no box and gets no type filter.
        return Uri.withAppendedPath(CONTENT_URI, "sms");
    }

    @Override
    public Uri getSmsInboxUri() {
        return Uri.withAppendedPath(CONTENT_URI, "sms/inbox");
    }

    @Override
    public Uri getSmsSentUri() {
        return Uri.withAppendedPath(CONTENT_URI, "sms/sent");
    }

    @Override
    public Uri getMmsUri() {
        return Uri.withAppendedPath(CONTENT_URI, "mms");
    }

    @Override
    public Uri getMmsInboxUri() {
        return Uri.withAppendedPath(CONTENT_URI, "mms/inbox");
    }

    @Override
    public Uri getMmsSentUri() {
        return Uri.withAppendedPath(CONTENT_URI, "mms/sent");
    }

    /**
     * Every box URI is turned into a filter on the single CONTENT_URI table; the caller's
     * selection is ANDed before the box condition, and stands alone for any other URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        // A null uri gives a null cursor without touching the provider.
        if (uri == null) {
            c = null;
        } else {
            // For a URI that matches no box, only the caller's selection is sent, and it is run
            // against CONTENT_URI rather than the URI given.
            StringBuilder where = new StringBuilder();
            // modify selection for uri
            if (uri.equals(getSmsUri())) {
                if (TextUtils.isEmpty(selection) == false) {
                    where.append(selection).append(" AND ");
                }
                where.append(COL_SUB_TYPE).append(" = ").append(SUB_TYPE_SMS);
            } else if (uri.equals(getSmsInboxUri())) {
                // Example: for sms/inbox with selection "_id > ?" the filter becomes "_id > ? AND
                // (main_type = 100 AND sub_type = 21)", and selectionArgs still bind to the
                // caller's placeholders.
                if (TextUtils.isEmpty(selection) == false) {
                    where.append(selection).append(" AND ");
                }
                where.append(" (");
                where.append(COL_MAIN_TYPE).append(" = ").append(MAIN_TYPE_RECEIVED).append(" AND ");
                where.append(COL_SUB_TYPE).append(" = ").append(SUB_TYPE_SMS);
                where.append(")");
            } else if (uri.equals(getSmsSentUri())) {
                if (TextUtils.isEmpty(selection) == false) {
                    where.append(selection).append(" AND ");
                }
                where.append(" (");
                where.append(COL_MAIN_TYPE).append(" = ").append(MAIN_TYPE_SENT).append(" AND ");
                where.append(COL_SUB_TYPE).append(" = ").append(SUB_TYPE_SMS);
                where.append(")");
            } else if (uri.equals(getMmsUri())) {
                if (TextUtils.isEmpty(selection) == false) {
                    where.append(selection).append(" AND ");
                }
                where.append(COL_SUB_TYPE).append(" = ").append(SUB_TYPE_MMS);
            } else if (uri.equals(getMmsInboxUri())) {
                if (TextUtils.isEmpty(selection) == false) {
                    where.append(selection).append(" AND ");
                }
                where.append(" (");
                where.append(COL_MAIN_TYPE).append(" = ").append(MAIN_TYPE_RECEIVED).append(" AND ");
                where.append(COL_SUB_TYPE).append(" = ").append(SUB_TYPE_MMS);
                where.append(")");
            } else if (uri.equals(getMmsSentUri())) {
                if (TextUtils.isEmpty(selection) == false) {
                    where.append(selection).append(" AND ");
                }
                where.append(" (");
                where.append(COL_MAIN_TYPE).append(" = ").append(MAIN_TYPE_SENT).append(" AND ");
                where.append(COL_SUB_TYPE).append(" = ").append(SUB_TYPE_MMS);
                where.append(")");
            } else if (TextUtils.isEmpty(selection) == false) {
                where.append(selection);
            }
            // query
            c = getContentResolver().query(CONTENT_URI, projection, where.toString(), selectionArgs, sortOrder);
        }
        return c;
    }

    @Override
    public long getLastMessageId(Uri providerUri) {
        long id = -1;
        // The aggregate runs through the box filter, so it yields the largest _id within that box
        // only.
        Cursor c = query(providerUri, new String[] {
            "MAX(_id)"
        }, null, null, null);
        if (c == null) {
            SodaLogger.error("Cursor is null ! - " + providerUri);
        } else {
            // A null cursor or one with no row gives -1.
            id = c.getCount() > 0 && c.moveToFirst() ? c.getLong(0) : -1;
            c.close();
        }
        return id;
    }

    @Override
    public long getMessageId(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex(COL_ID));
    }

    @Override
    public long getThreadId(Cursor cursor) {
        // This table gives no thread id, so the result is always -1.
        return -1;
    }

    @Override
    public long getDate(Cursor cursor, boolean isMms) {
        // sent and received rows alike use creation_time; isMms does not change the result.
        return cursor.getLong(cursor.getColumnIndex(COL_CREATION_TIME));
    }

    /**
     * Rows with any main_type other than 100 map to send-req, whereas isSent matches only 200.
     */
    @Override
    public int getType(Cursor cursor) {
        // MMS PDU message types: retrieve-conf (received) or send-req (sent)
        return isReceived(cursor) ? PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF : PduHeaders.MESSAGE_TYPE_SEND_REQ;
    }

    @Override
    public boolean isReceived(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(COL_MAIN_TYPE)) == MAIN_TYPE_RECEIVED;
    }

    @Override
    public boolean isSent(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(COL_MAIN_TYPE)) == MAIN_TYPE_SENT;
    }

    @Override
    public List<String> getMmsAddress(long messageId, Cursor cursor, boolean from2to) {
        if (cursor == null) {
            if (Soda.LOG_MODE) {
                SodaLogger.error("MMS message (" + messageId + ") not found ! ");
            }
            return null;
        }
        // The list always holds exactly one entry, which is null when the chosen column is null.
        // With from2to it is from_to; otherwise it is mdn_2nd for received rows and mdn_1st for
        // all others. messageId is used only in the log line.
        boolean isReceived = cursor.getInt(cursor.getColumnIndex(COL_MAIN_TYPE)) == MAIN_TYPE_RECEIVED;
        String mdn1st = cursor.getString(cursor.getColumnIndex(COL_MDN_1ST));
        String mdn2nd = cursor.getString(cursor.getColumnIndex(COL_MDN_2ND));
        String fromTo = cursor.getString(cursor.getColumnIndex(COL_FROM_TO));
        List<String> displayAddresses = new ArrayList<String>();
        displayAddresses.add(from2to ? fromTo : isReceived ? mdn2nd : mdn1st);
        return displayAddresses;
    }

    @Override
    public List<SodaMessage> getNewMessageList(Uri uri, long last_message_id) {
        List<SodaMessage> list = new ArrayList<SodaMessage>();
        if (Soda.LOG_MODE) {
            SodaLogger.verbose("getNewMessageList(" + uri.toString() + ", " + last_message_id + ") called by "
                    + SodaLogger.getCallerLocation()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        // Reads every row in the box, newest id first, and stops at the first id not above
        // last_message_id. Example: with last 40 and ids 42, 41, 40, 39, it collects 42 and 41,
        // then breaks at 40.
        Cursor c = query(uri, null, null, null, COL_ID + " DESC");
        if (c == null) {
            if (Soda.LOG_MODE) {
                SodaLogger.info("  - No new message (" + uri + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            // null means the cursor was null or the box is empty. If rows exist but none is newer,
            // the result is an empty list instead.
            return null;
        } else if (c.getCount() > 0 && c.moveToFirst()) {
            long messageId = -1;
            do {
                messageId = c.getLong(c.getColumnIndex(COL_ID));
                if (messageId <= last_message_id) {
                    break;
                }
                // The preview is logged only for boxes with fewer than 10 rows. It collapses
                // whitespace and cuts the body to 30 characters plus "...", taking the body from
                // the factory's DAO.
                if (Soda.LOG_MODE && c.getCount() < 10) {
                    String body = Soda.getDaoInstance().getMessageBody(uri, c).replaceAll("\\s+", " "); //$NON-NLS-1$ //$NON-NLS-2$
                    if (body.length() > 30) {
                        body = body.substring(0, 30) + "..."; //$NON-NLS-1$
                    }
                    SodaLogger.warn("  id:" + messageId + ", " + last_message_id + " (" + uri + ") - " + body); //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
                // getMessage returns null when SodaMessage construction fails; such rows are
                // skipped but do not stop the loop.
                SodaMessage message = getMessage(uri, c);
                if (message != null) {
                    list.add(message);
                }
            } while (c.moveToNext());
            c.close();
            if (Soda.LOG_MODE) {
                SodaLogger.warn("  getNewMessageList(" + uri.toString() + ", " + last_message_id + ") return: " + list.size());
            }
            return list;
        } else {
            c.close();
            if (Soda.LOG_MODE) {
                SodaLogger.info("  - No new message (" + uri + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            return null;
        }
    }

    /**
     * Counts the rows in the box newer than last_message_id; -1 means the query failed.
     */
    @Override
    public int getNewMessageCount(Uri uri, long last_message_id) {
        if (Soda.LOG_MODE) {
            SodaLogger.verbose("getNewMessageList(" + uri.toString() + ", " + last_message_id + ") called by "
                    + SodaLogger.getCallerLocation()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        // The "_id > ?" condition is ANDed before the box filter. Example: with last 40 and box
        // ids 42, 41, 40, the count is 2.
        Cursor c = query(uri, null, COL_ID + " > ?", new String[] { String.valueOf(last_message_id) }, COL_ID + " DESC");
        if (c == null) {
            if (Soda.LOG_MODE) {
                SodaLogger.info("  - No new message (" + uri + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            return -1;
        } else {
            int count = c.getCount();
            c.close();
            if (Soda.LOG_MODE) {
                SodaLogger.verbose("  - message count: " + count);
            }
            return count;
        }
    }

    @Override
    public SodaMessage getMessage(Uri baseUri, Cursor c) {
        try {
            // The constructor reads the cursor's current row; an IOException is logged and gives
            // null.
            return new SodaMessage(getContext(), baseUri, c);
        } catch (IOException e) {
            SodaLogger.logException(e);
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public SodaMessage getMessage(Uri baseUri, long _id) {
        SodaMessage message = null;
        // _id is a long, so concatenating it yields only digits and an optional minus sign.
        Cursor c = query(baseUri, null, COL_ID + " = " + _id, null, COL_ID + " DESC");
        if (c == null) {
            if (Soda.LOG_MODE) {
                SodaLogger.error("Cursor is null ! - " + baseUri + ", id:" + _id);
            }
        } else if (c.getCount() > 0 && c.moveToFirst()) {
            try {
                message = new SodaMessage(getContext(), baseUri, c);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // message stays null if construction failed; the cursor is closed either way.
            c.close();
        } else {
            c.close();
            if (Soda.LOG_MODE) {
                SodaLogger.error("Cursor is empty ! - " + baseUri + ", id:" + _id);
            }
        }
        return message;
    }

    @Override
    public String getMessageBody(Uri uri, long _id) {
        String body = null;
        String selection = COL_ID + " = " + _id;
        // CONTENT_URI matches no box in query, so the lookup is by _id alone across the whole
        // table, whatever uri is passed. The result is the trimmed snippet, or null when there is
        // no cursor or no row.
        Cursor c = query(CONTENT_URI, null, selection, null, COL_ID + " DESC");
        if (c != null) {
            if (c.getCount() > 0 && c.moveToFirst()) {
                body = c.getString(c.getColumnIndex(COL_SNIPPET));
                if (TextUtils.isEmpty(body) == false) {
                    body = body.trim();
                }
                c.close();
            } else {
                c.close();
            }
        }
        return body;
    }

    @Override
    public String getMessageBody(Uri uri, Cursor c) {
        // Reads the snippet from the current row without trimming, unlike the id overload above.
        return c.getString(c.getColumnIndex(COL_SNIPPET));
    }

    @Override
    public SodaAttachment[] getAttachments(long _id) {
        SodaAttachment[] attachments = null;
        // Reads the whole attachment provider and prints its rows with DatabaseUtils.dumpCursor.
        // The result is an empty array whenever a cursor comes back, and null otherwise.
        Cursor c = getContentResolver().query(ATTACHMENT_URI, null, null, null, null);
        if (c != null) {
            DatabaseUtils.dumpCursor(c);
            c.close();
            attachments = new SodaAttachment[0];
        }
        return attachments;
    }

}
