package ib.soda.dao;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.mms.pdu.PduHeaders;

import app.mms.util.MmsHelper;
import app.mms.util.SodaLogger;
import ib.soda.Soda;
import ib.soda.model.SodaAttachment;
import ib.soda.model.SodaMessage;
import ib.soda.model.SodaMessagePart;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import net.sylelin.lab.soda.core.UriConstants;
import net.sylelin.lab.soda.util.PreferenceKeys;
import net.sylelin.lab.soda.util.SodaUtils;
import net.sylelin.lab.soda.kitkat.data.ConversationKey;
import net.sylelin.lab.soda.kitkat.data.PhoneNumber;
import net.sylelin.lab.soda.kitkat.notify.ThreadNotifier;

/**
 * SMS data access object
 */
public class SodaDaoStandard extends SodaDaoBase {
	/**
	 * Message is in the INBOX
	 */
	public static final int MESSAGE_TYPE_INBOX = 1;
	/**
	 * Message has been sent
	 */
	public static final int MESSAGE_TYPE_SENT = 2;
	/**
	 * Message is in the DRAFT box
	 */
	public static final int MESSAGE_TYPE_DRAFT = 3;
	/**
	 * Message is in the OUTBOX
	 */
	public static final int MESSAGE_TYPE_OUTBOX = 4;
	/**
	 * Message sending failed
	 */
	public static final int MESSAGE_TYPE_FAILED = 5;
	/**
	 * Message queued to send later
	 */
	public static final int MESSAGE_TYPE_QUEUED = 6;

	/**
	 * All message types
	 */
	public static final int MESSAGE_TYPE_ALL    = 0;

	/**
	 * The type of the message
	 * <P>Type: INTEGER</P>
	 */
	public static final String TYPE = "type";

	/**
	 * The thread ID of the message
	 * <P>Type: INTEGER</P>
	 */
	public static final String THREAD_ID = "thread_id";

	/**
	 * The address of the other party
	 * <P>Type: TEXT</P>
	 */
	public static final String ADDRESS = "address";

	/**
	 * The date the message was sent
	 * <P>Type: INTEGER (millis)</P>
	 */
	public static final String DATE = "date";

	/**
	 * Has the message been read
	 * <P>Type: INTEGER</P>
	 */
	public static final String READ = "read";

	/**
	 * TP-Status value for the message, or -1 if no status has been received
	 */
	public static final String STATUS = "status";

	public static final int STATUS_NONE = -1;
	public static final int STATUS_COMPLETE = 0;
	public static final int STATUS_PENDING = 64;
	public static final int STATUS_FAILED = 128;
	
	/**
	 * The subject of the message, if present
	 * <P>Type: TEXT</P>
	 */
	public static final String SUBJECT = "subject";
	

	/**
	 * The body of the message
	 * <P>Type: TEXT</P>
	 */
	public static final String BODY = "body";

	/**
	 * The error code stored with a received message
	 * <P>Type: INTEGER</P>
	 */
	public static final String ERROR_CODE = "error_code";

	/**
	 * Base {@link Uri} for referencing SMS messages.
	 */
	public static final Uri SMS_URI = UriConstants.SMS_URI;
	/**
	 * Unified MMS and SMS {@link Uri}.
	 */
	public static final Uri MMS_SMS_URI = UriConstants.MMS_SMS_URI;

	/**
	 * MMS part {@link Uri}.
	 */
	public static final Uri MMS_PART_URI = Uri.parse("content://mms/part");
	
	public static final String CLASS_ZERO_BODY_KEY = "CLASS_ZERO_BODY";
	/**
	 * The "URI" to obsolete remove threads
	 */
	public static final Uri OBSOLETE_THREADS_URI = Uri.withAppendedPath(SMS_URI, "obsolete");

	public static final Uri THREAD_ID_URI = Uri.withAppendedPath(MMS_SMS_URI, "threadID");
	public static final Uri CONVERSATION_URI = Uri.withAppendedPath(MMS_SMS_URI, "conversations");
	public static final Uri sAllThreadsUri =
            CONVERSATION_URI.buildUpon().appendQueryParameter("simple", "true").build();
	// A projection containing only the ID column.
	private static final String[] ID_PROJECTION = {BaseColumns._ID};
	
    private static final String UNREAD_SELECTION = "(read=0 OR seen=0)";

    private static final String[] SEEN_PROJECTION = new String[] {
        "seen"
    };

	// Columns we want to get for each thread.
	public static final String[] ALL_THREADS_PROJECTION = {
			BaseColumns._ID, "date", "message_count", "recipient_ids",
			"snippet", "snippet_cs", "read", "error",
			"has_attachment"
	};

	public static final String[] UNREAD_PROJECTION = new String[] {
			BaseColumns._ID, "read"
	};
	
	private static final int REPLACE_COLUMN_ID = 0;
	private static final String[] REPLACE_PROJECTION = new String[] {
    	Telephony.Sms._ID,
    	Telephony.Sms.ADDRESS,
    	Telephony.Sms.PROTOCOL
    };

	/**
	 * Constructor
	 *
	 * @param context Context
	 */
	public SodaDaoStandard(Context context) {
		super(context);
	}


	/**
	 * @return true if the message database is available to replace.
	 */
	@Override
	public boolean isAvailable() {
		return true;
	}

	/**
	 * Is replacing the message database available on this release and
	 * is this application the default SMS application?
	 *
	 * @return true if the message database can be written.
	 */
	@Override
	public boolean isWritable() {
		// Writing needs KitKat or later and this package set as the default SMS app.
		return isAvailable() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && getContext().getPackageName()
				.equals(SodaUtils.getDefaultSmsPackage(getContext()));
	}

	@Override
	public Uri getSmsUri() {
		return UriConstants.SMS_URI;
	}

	@Override
	public Uri getSmsInboxUri() {
		return UriConstants.SMS_INBOX_URI;
	}

	@Override
	public Uri getSmsSentUri() {
		return UriConstants.SMS_SENT_URI;
	}

	@Override
	public Uri getMmsUri() {
		return UriConstants.MMS_URI;
	}

	@Override
	public Uri getMmsInboxUri() {
		return UriConstants.MMS_INBOX_URI;
	}

	@Override
	public Uri getMmsSentUri() {
		return UriConstants.MMS_SENT_URI;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
	}

	/**
     * Returns the current last message id
     *
     * @return the last message id
     */
    @Override
    public long getLastMessageId(Uri contentUri) {
        long lastMessageId = -1L;
        ContentResolver resolver = getContentResolver();
        final String[] projection = new String[] { "MAX(" + BaseColumns._ID + ")" };
        Cursor cursor = resolver.query(contentUri, projection, null, null, null);
        if (cursor == null) {
            SodaLogger.error("Cursor is null ! - " + contentUri);
        } else {
            // MAX() on an empty table gives one row holding NULL, which getLong reads as 0; -1 is
            // returned only when no row is read.
            if (cursor.moveToFirst() == true && cursor.getCount() > 0) {
                lastMessageId = cursor.getLong(0);
            }

            cursor.close();
        }

        return lastMessageId;
    }

    /**
     * Returns the message id
     *
     * @param cursor    Cursor
     * @return The message id
     */
    @Override
    public long getMessageId(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
    }

    /**
     * Returns the message threadId
     *
     * @param cursor    Cursor
     * @return The message threadId
     */
    @Override
    public long getThreadId(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex(THREAD_ID));
    }

    /**
     * Returns date from message
     *
     * @param cursor    Cursor
     * @param isMmsType MMS type message
     * @return the date
     */
    @Override
    public long getDate(Cursor cursor, boolean isMmsType) {
        // MMS dates are stored in seconds and SMS dates in milliseconds; for example, an MMS date
        // of 1500000000 becomes 1500000000000 ms.
        long multiple = 1;
        if (isMmsType) {
            // change seconds to millis
            multiple = 1000;
        }
        return (cursor.getLong(cursor.getColumnIndex(DATE)) * multiple);
    }

    /**
     * @param cursor    Cursor
     * @return see PDU.java msg_type field:
     * abstract-message-type = %x80-ff
     * ; The values below are defined in [WAPWSP].
     * ;m-send-req               = 128   0x80
     * ;m-send-conf              = 129   0x81
     * ;m-notification-ind       = 130   0x82
     * ;m-notifyresp-ind         = 131   0x83
     * ;m-retrieve-conf          = 132   0x84
     * ;m-acknowledge-ind        = 133   0x85
     * ;m-delivery-ind           = 134   0x86
     *
     * If not an MMS type, return -1;
     */
    @Override
    public int getType( Cursor cursor ) {
        int type = -1;

        if (SodaUtils.hasColumn(cursor, "m_type")) {
            return cursor.getInt(cursor.getColumnIndex("m_type"));
        }

        return type;
    }

    /**
     * @param cursor    Cursor
     * @return true if the MMS message type is m-retrieve-conf
     */
    @Override
    public boolean isReceived( Cursor cursor ) {
        return (cursor.getInt(cursor.getColumnIndex("m_type")) == PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF);
    }

    /**
     * @param cursor    Cursor
     * @return true if the MMS message type is m-send-req
     */
    @Override
    public boolean isSent( Cursor cursor ) {
        return (cursor.getInt(cursor.getColumnIndex("m_type")) == PduHeaders.MESSAGE_TYPE_SEND_REQ);
    }

    /**
     * Returns the thread id for a single recipient.
     * @param recipient the recipient's phone number.
     * @return the thread id, or -1 on failure
     */
	@Override
    public long getThreadIdByPhoneNumber(String recipient) {
        Uri.Builder uriBuilder = THREAD_ID_URI.buildUpon();
        uriBuilder.appendQueryParameter("recipient", recipient);

        Uri uri = uriBuilder.build();
        Cursor cursor = MmsHelper.querySafely(getContext(), getContentResolver(), uri, ID_PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The lookup URI returns a thread id for the recipient; -1 is returned when
                    // the query fails or gives no rows.
                    return cursor.getLong(0);
                } else {
                    if (Soda.LOG_MODE) SodaLogger.error("getOrCreateThreadId returned no rows!");
                }
            } finally {
                cursor.close();
            }
        }

        if (Soda.LOG_MODE) SodaLogger.error("getOrCreateThreadId failed with uri " + uri.toString());
        return -1;
    }

    /**
     * Returns Message list of a thread
     *
     * @param threadId    The message thread id
     * @return The message list
     */
    @Override
    public List<SodaMessage> getMessageListByThreadId(long threadId) {
        ArrayList<SodaMessage> messageList = new ArrayList<SodaMessage>();
        ConversationKey key = ConversationKey.forThreadId(getContext(), threadId, true);
        if (Soda.LOG_MODE) {
            SodaLogger.error("getMessageListByThreadId(" + threadId + "): " + key.toString());
        }

        try {

            // Rows are built newest first; a failure stops the loop and returns the messages built
            // so far.
            Cursor cursor = getContentResolver().query(key.getUri(), PROJECTION_ALL, null, null, "date DESC");
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0 && cursor.moveToFirst()) {
                    SodaMessage msg;
                    do {
                        msg = new SodaMessage(getContext(), UriConstants.CONVERSATIONS_URI, cursor);
                        messageList.add(msg);
                    } while (cursor.moveToNext());
                    cursor.close();
                } else {
                    cursor.close();
                }
            }

        } catch (Exception ex) {
            if (Soda.LOG_MODE) ex.printStackTrace();
        }

        return messageList;
    }

    /**
     * Returns the Mms Message sender's or recipients' addresses.
     *
     * @param msgId     ID
     * @param cursor    Cursor
     * @param isSender  is sender's address. If false, getting recipient's address
     * @return List of address
     */
    @Override
    public ArrayList<String> getMmsAddress(long msgId, Cursor cursor, boolean isSender) {
        String msgStreamType = "";
        Uri.Builder builder = null;
        ArrayList<String> arrayListAddress = null;

        String selectionAddressByMsgID = "msg_id=" + msgId;
        msgStreamType = "addr";

        builder = Uri.parse("content://mms").buildUpon();
        builder.appendPath(String.valueOf(msgId)).appendPath(msgStreamType);

        if (Soda.LOG_MODE) {
            SodaLogger.debug("getMmsAddress(" + ((isSender) ? "sender" : "recipient") + ") called by " + SodaLogger.getCallerLocation());
            SodaLogger.debug("  uriStr: " + builder.build());
        }

        Cursor cursorMultiAddress = getContentResolver().query(builder.build(), null, selectionAddressByMsgID, null, null);
        if (cursorMultiAddress == null) {
            if (Soda.LOG_MODE) SodaLogger.error("Cursor is null !!! - " + builder.build());
        } else {
            arrayListAddress = new ArrayList<String>();

            if (cursorMultiAddress.moveToFirst() != true) {
                cursorMultiAddress.close();
            } else {
                String addressValue = "";
                int addressType = -1;

                do {
                    addressValue = cursorMultiAddress.getString(cursorMultiAddress.getColumnIndex("address"));
                    // Placeholder rows carrying this token are skipped before the type is read.
                    if (addressValue.equals("insert-address-token")) continue;
                    addressType = cursorMultiAddress.getInt(cursorMultiAddress.getColumnIndex("type"));
                    if (TextUtils.isEmpty(addressValue)) continue;

                    // FROM is the sender; TO, CC and BCC are recipients. Other types are ignored.
                    switch (addressType) {
                        case PduHeaders.FROM:
                            if (isSender) {
                                arrayListAddress.add(addressValue);
                            }
                            break;
                        case PduHeaders.BCC:
                        case PduHeaders.CC:
                        case PduHeaders.TO:
                            if (!isSender) {
                                arrayListAddress.add(addressValue);
                            }
                            break;
                    }
                } while (cursorMultiAddress.moveToNext());

                cursorMultiAddress.close();

                if (Soda.LOG_MODE) SodaLogger.verbose("  addr:" + Arrays.toString(arrayListAddress.toArray(new String[arrayListAddress.size()])));
            }
        }

        // Returns null when the query fails, and an empty list when no address row matches.
        return arrayListAddress;
    }

	/**
     * Returns Message list using last messageId
     *
     * @param contentUri   The sms message inbox
     * @return The new message list
     */
    @Override
    public ArrayList<SodaMessage> getNewMessageList(Uri contentUri, long lastMessageID) {
        ContentResolver resolver = getContentResolver();
        ArrayList<SodaMessage> messageList = new ArrayList<SodaMessage>();

        if (Soda.LOG_MODE) SodaLogger.debug("getNewMessageList(" + contentUri.toString() + ", " + lastMessageID + ") called by " + SodaLogger.getCallerLocation());

        Cursor cursor = resolver.query(contentUri, null, null, null, " _id DESC");

        // For MMS URIs that expose ct_t, the query is redone to drop rows with no content type;
        // without ct_t the first, unfiltered cursor is used.
        if (cursor != null && contentUri.toString().contains("mms")) {
            int ctIndex = cursor.getColumnIndex("ct_t");
            if (ctIndex >= 0) {
                cursor.close();

                cursor = resolver.query(contentUri, null, "ct_t IS NOT NULL", null, " _id DESC");
            }
        }

        if (cursor == null) {
            if (Soda.LOG_MODE) SodaLogger.verbose("  - No new message (" + contentUri + ")");
        } else {
            int count = cursor.getCount();
            // Rows come newest first, so the loop stops at the first id not greater than
            // lastMessageID; every row after it is older as well.
            if (count > 0 && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    if (id > lastMessageID) {
                        if (Soda.LOG_MODE) SodaLogger.info(" id:"+id + ", " + lastMessageID + " (" + contentUri + ")");
                    } else {
                        SodaLogger.warn(" id:"+id + ", " + lastMessageID + " (" + contentUri + ")");
                        break;
                    }

                    SodaMessage msg = null;
                    try {
                        msg = new SodaMessage(getContext(), contentUri, cursor);
                        messageList.add(msg);
                    } catch (IOException e) {
                        if (Soda.LOG_MODE) e.printStackTrace();
                        SodaLogger.logThrowable(e);
                    }
                } while (cursor.moveToNext());

                cursor.close();
                if (Soda.LOG_MODE) SodaLogger.info("  getNewMessageList(" + contentUri.toString() + ", " + lastMessageID + "): " + messageList.size());

                return messageList;
            } else {
                cursor.close();
                if (Soda.LOG_MODE) SodaLogger.verbose("  - No new message (" + contentUri + ")");
            }
        }
        // Null, rather than an empty list, means the query failed or returned no rows at all; an
        // empty list means rows exist but none is newer than lastMessageID.
        return null;
    }

    /**
     * Returns the message count from uriStr
     *
     * @param contentUri    The sms message inbox
     * @return The message count, or -1 if the query failed
     */
    @Override
    public int getNewMessageCount(Uri contentUri, long lastMessageID) {
        ContentResolver resolver = getContentResolver();
        int messageCount = -1;

        if (Soda.LOG_MODE) SodaLogger.debug("getNewMessageCount(" + contentUri.toString() + ", " + lastMessageID + ") called by " + SodaLogger.getCallerLocation());

        String[] newerArgs = new String[] { String.valueOf(lastMessageID) };
        Cursor cursor = resolver.query(contentUri, null, "_id > ?", newerArgs, " _id DESC");

        if (cursor != null && contentUri.toString().contains("mms")) {
            int ctIndex = cursor.getColumnIndex("ct_t");
            if (ctIndex >= 0) {
                cursor.close();

                cursor = resolver.query(contentUri, null, "ct_t IS NOT NULL AND _id > ?", newerArgs, " _id DESC");
            }
        }

        if (cursor == null) {
            if (Soda.LOG_MODE) SodaLogger.verbose("  - No new message (" + contentUri + ")");
        } else {
            // The count is the rows newer than lastMessageID; it is -1 only when the cursor is
            // null.
            messageCount = cursor.getCount();
            cursor.close();

            if (Soda.LOG_MODE) SodaLogger.debug("  - message count: " + messageCount);
        }

        return messageCount;
    }

    /**
     * Returns the SodaMessage object which is generated by cursor
     *
     * @return The SodaMessage, or null
     */
    @Override
    public SodaMessage getMessage(Uri contentUri, Cursor cursor) {
        SodaMessage msg = null;

        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String ctType = SodaUtils.normalizeMimeType(SodaUtils.getColumnString(cursor, "ct_t"));
        // Only multipart content types produce a message; known attachment-only types and an empty
        // type give null without a warning, and any other type is logged and gives null.
        if (isValidMmsMultiPartType(ctType)) {
            try {
                msg = new SodaMessage(getContext(), contentUri, cursor);
                if (Soda.LOG_MODE) {
                    SodaLogger.debug(" New message: " + msg.getMessageID() + ", " + msg.getCreatedAt());
                }
            } catch (IOException e) {
                SodaLogger.logThrowable(e);
                e.printStackTrace();
            }
        } else if (isValidMmsPartAttachType(ctType)) {
            // attachment-only type: no message is created
        } else if (!TextUtils.isEmpty(ctType)) {
            if (Soda.LOG_MODE) SodaLogger.warn("Unknown mime type: " + ctType + "(" + contentUri + ":" + id + ")");
            SodaLogger.logWithLevel(Log.WARN, PreferenceKeys.class.getSimpleName(), "Unknown mime type: " + ctType + "(" + contentUri + ":" + id + ")" );
            return null;
        } else {
            if (Soda.LOG_MODE) SodaLogger.info("No mime type: (" + contentUri + ":" + id + ")");
        }

        return msg;
    }

    /**
     * Returns the SodaMessage object by inputting message id
     *
     * @param contentUri    The sms message inbox
     * @param messageID     The message id
     * @return The SodaMessage, or null
     */
    @Override
    public SodaMessage getMessage(Uri contentUri, long messageID) {
        SodaMessage msg = null;

        ContentResolver resolver = getContentResolver();
        String selection = BaseColumns._ID + " = " + messageID;

        Cursor cursor = resolver.query(contentUri, null, selection, null, " _id DESC");
        if (cursor == null) {
            if (Soda.LOG_MODE) SodaLogger.error("Cursor is null ! - " + contentUri + ", id:" + messageID);
        } else {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                try {
                    msg = new SodaMessage(getContext(), contentUri, cursor);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cursor.close();
            } else {
                cursor.close();
                if (Soda.LOG_MODE) SodaLogger.error("Cursor is empty ! - " + contentUri + ", id:" + messageID);
            }
        }

        return msg;
    }

    /**
     * Returns the text of the message
     *
     * @param id Message Id
     * @return The text of the message
     */
    @Override
    public String getMessageBody(Uri contentUri, long id) {
        String body = "";
        // The choice between SMS and MMS rests on whether the URI string contains "sms"; every
        // other URI is read as MMS parts.
        if (contentUri.toString().contains("sms")) {
            body = getSmsMessageBody(contentUri, id);
        } else {
            ArrayList<SodaMessagePart> bodyList = readPartBodyList(getContext(), id);
            if (bodyList != null && bodyList.size() > 0) {
                String text = "";
                body = "";
                for (SodaMessagePart part : bodyList) {
                    text = "";
                    // XHTML and SMIL parts are decoded to plain text before being appended; parts
                    // of other types add their text as it is, and the texts are joined with no
                    // separator.
                    if ("text/xhtml".equalsIgnoreCase(part.mType) || "text/lgtmms-xhtml".equalsIgnoreCase(part.mType)) {
                        text = SodaUtils.decodeXhtml(part.mText);
                        if (!TextUtils.isEmpty(text)) text = text.trim();
                    } else if ("application/smil".equalsIgnoreCase(part.mType)) {
                        text = SodaUtils.decodeSmil(part.mText);
                        if (!TextUtils.isEmpty(text)) text = text.trim();
                    } else if (isValidMmsPartBodyType(part.mType)) {
                        if (TextUtils.isEmpty(part.mText)) {
							text = "";
                        } else {
                            text = part.mText;    // MMS part text
                        }
                    } else if (isValidMmsPartAttachType(part.mType)) {
                        // attachments add no text
                    } else {
						text = TextUtils.isEmpty(part.mText) == true ? "" : part.mText;

						if (Soda.LOG_MODE) SodaLogger.error("Not supported part type - " + part.mType);
						SodaLogger.logWithLevel(Log.WARN, SodaMessage.class.getSimpleName(), "Not supported part type - " + part.mType);
					}

                    body += (TextUtils.isEmpty(text) == true ? "" : text);
                }
            }
        }

        return body;
    }

    @Override
    public String getMessageBody(Uri contentUri, Cursor cursor) {
        String body = "";

        if (contentUri.toString().contains("sms")) {
            body = SodaUtils.getColumnString(cursor, "body");
        } else {
            // Only SMS URIs can be read from a cursor here; any other URI throws.
            throw new RuntimeException("Unimplemented for this URI:"+contentUri.toString());
        }
        return body;
    }

    /**
     * Returns the text of the sms
     *
     * @param messageID Message Id
     * @return The text of the sms
     */
    public String getSmsMessageBody(Uri contentUri, long messageID) {
        ContentResolver resolver = getContentResolver();
        String selection = BaseColumns._ID + " = " + messageID;
        String body = null;

        Cursor cursor = resolver.query(contentUri, null, selection, null, " _id DESC");
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                body = SodaUtils.getColumnString(cursor, "body");
                cursor.close();
            } else {
                cursor.close();
            }
        }

        // Returns null, not "", when no row has this id or the query fails.
        return body;
    }

    public boolean isValidMmsMultiPartType(String ctType) {
        boolean isValid = "application/vnd.wap.multipart.mixed".equalsIgnoreCase(ctType) ||
                "application/vnd.wap.multipart.related".equalsIgnoreCase(ctType) ||
                "multipart/mixed".equalsIgnoreCase(ctType) || "multipart/related".equalsIgnoreCase(ctType);

        return isValid;
    }

    public boolean isValidMmsPartAttachType(String partType) {
        boolean isValid = "image/jpg".equalsIgnoreCase(partType) ||
                "image/jpeg".equalsIgnoreCase(partType) ||
                "image/png".equalsIgnoreCase(partType) ||
                "video/3gpp".equalsIgnoreCase(partType);

        return isValid;
    }

    public boolean isValidMmsPartBodyType(String partType) {
        boolean isValid = "text/plain".equalsIgnoreCase(partType) ||
                "application/smil".equalsIgnoreCase(partType) ||
                "text/xhtml".equalsIgnoreCase(partType) ||
                "text/lgtmms-xhtml".equalsIgnoreCase(partType);

        return isValid;
    }

    public Cursor getPartCursor(long mssID) {
        String selectionPart = "mid=" + mssID;

        Cursor cursor = getContentResolver().query(MMS_PART_URI, null, selectionPart, null, null);
        return cursor;
    }

    public ArrayList<SodaMessagePart> readPartBodyList(Context context, long mmsID) {
        SodaMessagePart part = null;
        ArrayList<SodaMessagePart> bodyList = null;

        Cursor cursor = getPartCursor(mmsID);
        if (cursor == null) {
            SodaLogger.error("getMmsPartBodyText() getPartCursor is null");
        } else {
            int count = cursor.getCount();
            if (count > 0 && cursor.moveToFirst()) {
                bodyList = new ArrayList<>();
                do {
                    part = new SodaMessagePart();

                    part.mPartId = SodaUtils.getColumnString(cursor, "_id");
                    part.mType = SodaUtils.getColumnString(cursor, "ct");

                    // _data is read only for body types, so attachment and unknown parts fall back
                    // to the inline text column below.
                    if (isValidMmsPartBodyType(part.mType)) {
                        part.mData = SodaUtils.getColumnString(cursor, "_data");
                    } else if (isValidMmsPartAttachType(part.mType)) {
                        // attachment data is not read here
                    } else {
                        if (Soda.LOG_MODE) SodaLogger.error("Unknown MMS part mime type: " + part.mType);
                        SodaLogger.logWithLevel(Log.WARN, PreferenceKeys.class.getSimpleName(), "Unknown MMS part mime type: " + part.mType);
                    }

                    part.mText = null;
                    if (TextUtils.isEmpty(part.mData)) {
                        part.mText = SodaUtils.getColumnString(cursor, "text");
                    } else {
                        // Parts with a _data path keep their text in a file, so it is read through
                        // the part stream.
                        part.mText = getMmsPartBodyText(context, part.mPartId);
                    }

                    // Parts without text are left out, so the list may be empty even when part
                    // rows exist; it is null when there are none or the query fails.
                    if (!TextUtils.isEmpty(part.mText)) {
                        bodyList.add(part);
                    }
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                cursor.close();
                SodaLogger.error("getMmsPartBodyText() getPartCursor count is zero");
            }
        }

        return bodyList;
    }

    public String getMmsPartBodyText(Context context, String partID) {
        String partBody = null;

        Uri partURI = Uri.withAppendedPath(MMS_PART_URI, partID);    // content://mms/part/<partID>

        if (Soda.LOG_MODE) {
            SodaLogger.debug("getMmsPartBodyText() called");
            SodaLogger.debug("  partURI: " + partURI);
        }

        StringBuilder partBodyBuffer = new StringBuilder();
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(partURI);
            if (is != null) {
                // readCharset consumes the stream, so it is closed and opened again before the
                // text is read.
                String encoding = SodaUtils.readCharset(is);
                is.close();

                // Falls back to UTF-8 when no charset is found.
                if (TextUtils.isEmpty(encoding)) encoding = "utf-8";

                is = context.getContentResolver().openInputStream(partURI);
                InputStreamReader isr = new InputStreamReader(is, encoding);
                if (Soda.LOG_MODE) SodaLogger.info("  stream encoding: " + isr.getEncoding());
                BufferedReader reader = new BufferedReader(isr);

                // readLine strips line breaks, so a multi-line part comes back as a single line.
                String temp = reader.readLine();
                while (temp != null) {
                    partBodyBuffer.append(temp);
                    temp = reader.readLine();
                }

                is.close();
            }
        } catch (Exception ex) {
            if (Soda.LOG_MODE) ex.printStackTrace();
            SodaLogger.logThrowable(ex);
        }
        // Any read failure is logged and yields the text read so far, which may be "".
        partBody = partBodyBuffer.toString();

        return partBody;
    }

    @Override
    public SodaAttachment[] getAttachments(long messageID) {
        SodaAttachment[] attachments = null;

        if (Soda.LOG_MODE) {
            SodaLogger.debug("getAttachments() called. mmsID: " + messageID);
        }

        Cursor cursor = getPartCursor(messageID);
        if (cursor == null) {
            SodaLogger.error("getAttachments() getPartCursor is null");
        } else {
            int count = cursor.getCount();
            if (count > 0) {
                List<SodaAttachment> mmsParts = new ArrayList<>();
                if (cursor.moveToFirst() != true) {
                    cursor.close();
                    SodaLogger.error("MmsReceiveThread-getAttachments() Cursor is invalid");
                } else {
                    do {
                        int idx = cursor.getColumnIndex("ct");
                        if (idx < 0) {
                            SodaLogger.error("There is no 'ct_t' column at this device!! - mmsId:" + messageID);
                        } else {
                            String partID = cursor.getString(cursor.getColumnIndex("_id"));
                            String contentType = cursor.getString(cursor.getColumnIndex("ct"));
                            // Only image, video and audio parts become attachments; other content
                            // types are skipped.
                            if (contentType.startsWith("image/")) {
                                mmsParts.add(new SodaAttachment(contentType, Uri.withAppendedPath(MMS_PART_URI, partID)));
                            } else if (contentType.startsWith("video/")) {
                                mmsParts.add(new SodaAttachment(contentType, Uri.withAppendedPath(MMS_PART_URI, partID)));
                            } else if (contentType.startsWith("audio/")) {
                                mmsParts.add(new SodaAttachment(contentType, Uri.withAppendedPath(MMS_PART_URI, partID)));
                            }
                        }
                    } while (cursor.moveToNext());
                    cursor.close();

                    attachments = mmsParts.toArray(new SodaAttachment[mmsParts.size()]);
                    mmsParts.clear();
                }
            } else {
                cursor.close();
                SodaLogger.error("getAttachments() getPartCursor count is zero");
            }
        }

        // Null when the part query fails or returns no rows; an empty array when parts exist but
        // none is media.
        return attachments;
    }

	@Override
	public Uri addMessageToUri(Uri uri,
							   String address, String body, String subject, Long date, boolean read, boolean deliveryReport) {
		return addMessageToUri(uri, address, body, subject, date, read, deliveryReport, -1);
	}

	public Uri addMessageToUri(Uri uri,
                                String address, String body, String subject, Long date, boolean read, boolean deliveryReport, long threadId) {
		ContentValues values = new ContentValues(7);
		values.put(ADDRESS, address);
		if (date != null) {
			values.put(DATE, date);
		}
		values.put(READ, read ? 1 : 0);
		values.put(SUBJECT, subject);
		values.put(BODY, body);
		if (deliveryReport) {
			// Asking for a delivery report marks the message STATUS_PENDING until a status comes
			// back.
			values.put(STATUS, STATUS_PENDING);
		}
		// -1 means no thread id is given, so the column is left out and the provider picks the
		// thread.
		if (threadId != -1L) {
			values.put(THREAD_ID, threadId);
		}

		return getContentResolver().insert(uri, values);
	}


	/**
	 * @param context The application's context.
	 * @param msgs All the messages to persist in a single URI (i.e. a multipart SMS).
	 * @param errorCode to use directly as the error_code column value.
	 * @param destPort of the message (or -1 if none).
	 * @return the URI of the stored message, or null for class 0 messages
	 */
	public Uri insertMessage(Context context, SmsMessage[] msgs, int errorCode, String destPort) {
		// Build the Message from the composite SmsMessage.
		SmsMessage sms = msgs[0];

		Uri insertedUri;  // Uri of the inserted message

		SmsMessage.MessageClass msgClass = sms.getMessageClass();

		insertedUri = null;
		// Class 0 messages are shown directly and never stored, so the returned URI is null for
		// them.
		if (msgClass == SmsMessage.MessageClass.CLASS_0) {
			// no Uri for class 0 messages
			displayClassZeroMessage(context, sms, destPort);
		} else if (sms.isReplace()) {
			insertedUri = replaceMessage(context, msgs, errorCode);
		} else {
			insertedUri = storeMessage(context, msgs, errorCode);
		}

		return insertedUri;
	}

	/*
	 * Replaces the inbox message with the same address and protocol identifier,
	 * or stores the message if there is none.
	 * @return the URI of the message
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private Uri replaceMessage(Context context, SmsMessage[] msgs, int errorCode) {
		SmsMessage sms = msgs[0];

		ContentValues values = extractContentValues(sms);
		values.put(ERROR_CODE, errorCode);
		int pduCount = msgs.length;

		// A single PDU gives its body directly; for several PDUs the bodies are joined in array
		// order, and a part that throws is skipped, leaving the rest of the text in place.
		if (pduCount == 1) {
			values.put(BODY, replaceFormFeeds(sms.getDisplayMessageBody()));
		} else {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < pduCount; i++) {
				sms = msgs[i];
				try {
					body.append(sms.getDisplayMessageBody());
				} catch (Exception e) {
					if (Soda.LOG_MODE) {
						e.printStackTrace();
					}
				}
			}
			values.put(BODY, replaceFormFeeds(body.toString()));
		}

		ContentResolver resolver = context.getContentResolver();
		// The selection uses the last PDU in the array, because the loop above reassigns sms when
		// there are several parts; all parts of one multipart message share an originating address
		// and protocol identifier.
		String[] selectionArgs = new String[] {
				sms.getOriginatingAddress(),
				Integer.toString(sms.getProtocolIdentifier()) };
		Cursor cursor = MmsHelper.querySafely(context, resolver, Telephony.Sms.Inbox.CONTENT_URI, REPLACE_PROJECTION,
				"address = ? AND protocol = ?", selectionArgs, null);
		if (cursor != null) {
			try {
				// Only the first matching inbox row is updated; if no row has the same address and
				// protocol, control falls through to storing a new message.
				if (cursor.moveToFirst()) {
					long messageId = cursor.getLong(REPLACE_COLUMN_ID);
					Uri messageUri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, messageId);
					MmsHelper.updateSafely(context, resolver, messageUri, values, null, null);
					return messageUri;
				}
			} finally {
				cursor.close();
			}
		}
		// Reached when the cursor is null or empty, so a replace-type message without a prior
		// match is inserted like any other message.
		return storeMessage(context, msgs, errorCode);
	}

	private ContentValues extractContentValues(SmsMessage sms) {
		// Store the message in the content provider.
		ContentValues values = new ContentValues();

		values.put(ADDRESS, sms.getDisplayOriginatingAddress());

		// GregorianCalendar months are zero-based, so month 8 here is September; if the device
		// clock reads earlier than this cut-off, the clock is treated as unset and the sender's
		// timestamp from the PDU is stored as the date instead.
		GregorianCalendar efsCutOff = new GregorianCalendar(2011, 8, 18);
		Calendar currentDate = new GregorianCalendar();
		long currentDateMillis = System.currentTimeMillis();
		currentDate.setTimeInMillis(currentDateMillis);

		// use the time the SMS was originated if the current date is before the cut-off date.
		if (currentDate.before(efsCutOff)) {
			currentDateMillis = sms.getTimestampMillis();
		}


		values.put(DATE, currentDateMillis);
		values.put("date_sent", sms.getTimestampMillis());
		values.put("protocol", sms.getProtocolIdentifier());
		values.put(READ, 0);
		values.put("seen", 0);
		// The subject column is written only for a non-empty pseudo-subject, so the provider
		// default applies otherwise.
		if (sms.getPseudoSubject().length() > 0) {
			values.put(SUBJECT, sms.getPseudoSubject());
		}
		values.put("reply_path_present", sms.isReplyPathPresent() ? 1 : 0);
		values.put("service_center", sms.getServiceCenterAddress());

		return values;
	}

    /**
     * Checks whether an inbox message with the same address and body was received
     * within a minute of the given message.
     */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected boolean isDuplicateMessage(Context context, SmsMessage sms) {
		boolean result = false;
		String address = sms.getOriginatingAddress();
		String body = sms.getMessageBody();

		String[] selectionArgs = new String[] { address, body };

		ContentResolver resolver = context.getContentResolver();
		final String[] projection = new String[] {
				Telephony.Sms._ID,
				Telephony.Sms.ADDRESS,
				Telephony.Sms.BODY,
				Telephony.Sms.DATE };
		String selection = Telephony.Sms.ADDRESS + " = ? AND " + Telephony.Sms.BODY + " = ?";
		String sortOrder = Telephony.Sms.DATE + " DESC";

		Cursor cursor = MmsHelper.querySafely(context, resolver, Telephony.Sms.Inbox.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// Only the newest matching row (sorted by date descending) is compared; the
				// message counts as a duplicate when its PDU timestamp is less than 60000 ms (one
				// minute) from that row's date, in either direction.
				result = cursor.moveToFirst()
						&& Math.abs(sms.getTimestampMillis() -
						cursor.getLong(cursor.getColumnIndex(Telephony.Sms.DATE))) < 60000L;
			}
			cursor.close();
		}
		return result;
	}
	
	// Replaces form feeds with new lines.
	public String replaceFormFeeds(String s) {
		// Some providers send formfeeds in their messages. Convert those formfeeds to newlines.
		return s == null ? "" : s.replace('\f', '\n');
	}



    /*
     * Insert the received message into the Inbox table of the raw SMS content provider.
     * @return the URI of the new message
     */
	@TargetApi(Build.VERSION_CODES.KITKAT)
    private Uri storeMessage(Context context, SmsMessage[] msgs, int errorCode) {
        SmsMessage sms = msgs[0];

        // Store the message in the content provider.
        ContentValues values = extractContentValues(sms);
        values.put(ERROR_CODE, errorCode);
        int pduCount = msgs.length;

        // Multipart bodies are joined in the order of the msgs array, so the caller must pass the
        // PDUs in sequence order.
        if (pduCount == 1)
        {
            // There is only one part, so grab the body directly.
            values.put(BODY, replaceFormFeeds(sms.getDisplayMessageBody()));

        } else
        {
            // Build up the body from the parts of the message.
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < pduCount; i++) {
                sms = msgs[i];
	            try
	            {
		            body.append(sms.getDisplayMessageBody());
	            }
	            catch (Exception e)
	            {
		            if (Soda.LOG_MODE) {
			            e.printStackTrace();
		            }
	            }
            }

            values.put(BODY, replaceFormFeeds(body.toString()));
        }
        // Make sure we've got a thread id.
		Long threadId = values.getAsLong(THREAD_ID);
		String address = values.getAsString(ADDRESS);
		if (!TextUtils.isEmpty(address)) {
			// Normalizing first makes differently formatted forms of one number resolve to the
			// same conversation thread; if parsing fails, the raw address is kept for the lookup
			// while the stored ADDRESS column stays unchanged.
			PhoneNumber phoneNumber = PhoneNumber.parse(address, /*useCommonFormat=*/true);
			if (phoneNumber != null) {
				address = phoneNumber.getNormalizedNumber();
			}
		} else {
			address = "";
			values.put(ADDRESS, address);
		}
			// A missing or zero thread id gets resolved from the normalized address; an empty
			// address is still passed on as "" because it was replaced above, so this branch runs
			// for every inserted message that lacks a thread id.
			if ((threadId == null || threadId == 0) && address != null) {
				threadId = ConversationKey.getThreadIdForAddress(context, address);
				values.put(THREAD_ID, threadId);
			}

		Uri insertedUri = MmsHelper
				.insertSafely(context, context.getContentResolver(), Telephony.Sms.Inbox.CONTENT_URI, values);

		// The thread is invalidated after the insert, so any notification state for it is rebuilt
		// to include the new row.
		ThreadNotifier.getInstance().invalidateThread(context, threadId);
		// Called after every insert, even when the insert returns null.
		SodaUtils.refreshSmsProvider();

        return insertedUri;
    }


	private void displayClassZeroMessage(Context context, SmsMessage sms, String address) {
		throw new RuntimeException("displayClassZeroMessage()");
	}


}
