/*
 * Models one SMS or MMS message and builds it from three sources: the raw SMS PDUs of a
 * received-message Intent, a content-provider Cursor row, or a Parcel. fromCursor picks a reader
 * by the row's URI. SMS rows go to fromSmsCursor, MMS rows go to fromMmsInbox or fromMmsSent (both
 * finish in fromMms), and conversation rows reach the same readers through their transport and box
 * columns. mTypeSentRecv holds either an SMS TYPE value (1 received, 2 sent) or an MMS PDU type
 * (132, 128, 130), and isReceived, isSent and the sender/recipient choice all depend on it. A
 * filled message crosses processes through writeToParcel and the Parcel constructor, and is
 * serialized with Gson under the @SerializedName keys.
 */
package ib.soda.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.mms.pdu.PduHeaders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import app.mms.util.MmsHelper;
import app.mms.util.SodaLogger;
import ib.soda.Soda;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.sylelin.lab.soda.core.PrefsStore;
import net.sylelin.lab.soda.core.UriConstants;
import net.sylelin.lab.soda.util.DisplayNameUtils;
import net.sylelin.lab.soda.util.PreferenceKeys;
import net.sylelin.lab.soda.util.SodaUtils;

/**
 * This class defines message model.
 */
public class SodaMessage implements Parcelable {
	
	/**
	 * Values of mMsgType; isMms and isSms compare against these and store one of them when the
	 * field is empty.
	 */
	public static final String MESSAGE_TYPE_SMS = "sms";
	public static final String MESSAGE_TYPE_MMS = "mms";
	
	/**
	 * 수신한 메시지
	 */
	public static final int COL_TYPE_RECEIVED = 1;
	
	/**
	 * 발신한 메시지
	 */
	public static final int COL_TYPE_SENT = 2;
	
	/**
	 * 읽은 메시지
	 */
	public static final int COL_SEEN_READ = 1;

	/**
	 * 읽지 않은 메시지 
	 */
	public static final int COL_SEEN_UNREAD = 2;
    
	/**
	 * UTC date format
	 */
	public static final String DATE_FORMAT_UTC = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'zzz";

	/**
	 * 로컬 date format
	 */
    public static final String DATE_FORMAT_LOCAL = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'zzz";
	
	/**
	 * 수신/발신 구분 타입
	 */
	@SerializedName("type")
	public int mTypeSentRecv;
	
	/**
	 * SMS와 MMS를 구분하기 위한 message type
	 */
	@SerializedName("msgType")
	public String mMsgType;
	
	/**
	 * 메시지 uri
	 */
	@SerializedName("uri")
	public String mUri;

	/**
	 * 메시지 thread ID
	 */
	@SerializedName("thread_id")
	public String mThreadID;
	
	/**
	 * 메시지 ID
	 */
	@SerializedName("message_id")
	public String mMessageID;
	
	/**
	 * 생성 시각
	 */
	@SerializedName("created_at")
	public String mCreatedAt;  // UTC format
	
	/**
	 * SMS 상태 정보
	 * SUCCESS, FAIL
	 */
	@SerializedName("state")
	public String mState;      // SUCCESS, FAIL
	
    /**
     * MMS 제목
     */
	@SerializedName("title")
	public String mTitle;
	
	/**
	 * 메시지 내용
	 */
	@SerializedName("message")
	public String mMessageBody;
	
	/**
	 * Seen flag read from the SEEN column; isRead matches COL_SEEN_READ and isUnread
	 * COL_SEEN_UNREAD, so any other value, including the default 0, counts as neither.
	 */
	@SerializedName("seen")
	public int mSeen;
	
	/**
	 * 보낸사람
	 */
	@SerializedName("sender")
	public SodaAddress mSender;
	
	/**
	 * 받는사람
	 */
	@SerializedName("recipients")
	public SodaAddress[] mRecipients;
	
	/**
	 * MMS 첨부파일
	 */
	@SerializedName("attachments")
	public SodaAttachment[] mAttachments;	
	
	/**
	 * Millisecond time last passed to setCreatedAt, -1 until then. Being transient it is left out
	 * of Gson output, and it is not parceled either, so a parceled copy starts again at -1.
	 */
	private transient long mTimestamp = -1;
	
	/**
	 * initialize gives a fresh message a -1 type, a non-null sender and a single empty recipient,
	 * so getters called before any reader runs do not return null.
	 */
	public SodaMessage() {
		initialize();
	}
	
	/**
	 * Fills from the current cursor row; fromCursor throws RuntimeException for null arguments or
	 * an unsupported URI, so construction fails instead of yielding a half-built message.
	 */
	public SodaMessage(Context context, Uri messageUri, Cursor cursor) throws IOException {
		initialize();
		fromCursor(context, messageUri, cursor);
	}
	
	public SodaMessage(String messageType) {
		initialize();
		mMsgType = messageType;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field on one
	 * side without the other shifts every later read. initialize is not called here, so sender and
	 * arrays are whatever was parceled, possibly null.
	 */
	public SodaMessage(Parcel in) {
		mTypeSentRecv = in.readInt();
		mMsgType = in.readString();
		mUri = in.readString();
		mThreadID = in.readString();
		mMessageID = in.readString();
		mCreatedAt = in.readString();
		mState = in.readString();
		mTitle = in.readString(); 
		mMessageBody = in.readString();
		mSeen = in.readInt();
		// Second copy of the type, paired with the second writeInt in writeToParcel; both must
		// stay or go together.
		mTypeSentRecv = in.readInt();		
		mSender = in.readParcelable(SodaAddress.class.getClassLoader());
		mRecipients = in.createTypedArray(SodaAddress.CREATOR);
		mAttachments = in.createTypedArray(SodaAttachment.CREATOR);
	}

	/**
	 * Parcelable hook that Android uses to rebuild single messages and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<SodaMessage> CREATOR = new Parcelable.Creator<SodaMessage>() {
		public SodaMessage createFromParcel(Parcel in) {
			return new SodaMessage(in);
		}

		public SodaMessage[] newArray(int size) {
			return new SodaMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format the Parcel constructor reads back; mTransferType and
		// mTimestamp are not written.
		dest.writeInt(mTypeSentRecv);
		dest.writeString(mMsgType);
		dest.writeString(mUri);
		dest.writeString(mThreadID);
		dest.writeString(mMessageID);
		dest.writeString(mCreatedAt);
		dest.writeString(mState);
		dest.writeString(mTitle);
		dest.writeString(mMessageBody);		
		dest.writeInt(mSeen);
		// Matches the second readInt in the Parcel constructor.
		dest.writeInt(mTypeSentRecv);

		dest.writeParcelable(mSender, flags);
		dest.writeTypedArray(mRecipients, flags);
		dest.writeTypedArray(mAttachments, flags);
	}
	
	/**
	 * Turns the "pdus" extra of an SMS-received Intent into messages, one per originating address.
	 * Each PDU is decoded with SmsMessage.createFromPdu, and later PDUs from an address already
	 * seen append their body, so the parts of a multipart SMS join in arrival order. Example: PDUs
	 * A1, B1, A2 give two messages, A with body A1+A2 and B with B1. Returns null when the extra
	 * is empty; list order follows HashMap iteration, not arrival.
	 */
	public static ArrayList<SodaMessage> createFromIntent(Context context, Intent intent) {
		Object[] pdus = (Object[]) intent.getExtras().get("pdus");
		ArrayList<SodaMessage> messages = null;
		
		if (pdus != null && pdus.length > 0) {
			HashMap<String, SodaMessage> messageMap = new HashMap<String, SodaMessage>();
			
			SmsMessage msgs[] = new SmsMessage[pdus.length];
			for (int i = 0; i < pdus.length; i++) {
				msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				if (msgs[i] != null) {
					String body = "";
					long timeMillis  = 0;
					int status = -1;
					// Each getter sits in its own try, so one failure leaves the others intact;
					// failed reads keep "", 0 or -1.
					try {
						body = msgs[i].getDisplayMessageBody();
					} catch(Exception e){
						if (Soda.LOG_MODE) {
							e.printStackTrace();
						}
					}
					try {
						timeMillis = msgs[i].getTimestampMillis();
					} catch(Exception e){
						if (Soda.LOG_MODE) {
							e.printStackTrace();
						}
					}
					try {
						status = msgs[i].getStatus();
					} catch(Exception e){
						if (Soda.LOG_MODE) {
							e.printStackTrace();
						}
					}
					String originatingAddress = "";
					try {
						originatingAddress = msgs[i].getDisplayOriginatingAddress();
					} catch(Exception e){
						if (Soda.LOG_MODE) {
							e.printStackTrace();
						}
					}
					
					// Debug output only, e.g. "(2/3) isMultiPart: true, body: ..." with line
					// breaks replaced by spaces.
					if (Soda.LOG_MODE) {
						boolean isMultiPart = SodaUtils.isMultiPart((byte[]) pdus[i]);
					
						StringBuilder sb = new StringBuilder();
						sb.append("(");
						sb.append((i + 1));
						sb.append("/");
						sb.append(pdus.length);
						sb.append(") ");
			            sb.append("isMultiPart: ");
			            sb.append(isMultiPart);
			            sb.append(", body:");
			            sb.append(TextUtils.isEmpty(body) ? "" : body.replaceAll("[\r\n]", " "));
			            String msg = sb.toString();
			            
			            SodaLogger.debug(msg);
					}
					
		            
					// A null address becomes "", so PDUs without a sender still group together
					// under one map key.
					if (TextUtils.isEmpty(originatingAddress)) {
						originatingAddress = "";
					}
					
					// Only the body is merged; timestamp, state and addresses stay as taken from
					// this address's first PDU.
					if (messageMap.containsKey(originatingAddress)) {
						SodaMessage message = messageMap.get(originatingAddress);
						String currentMsg = message.getMessageBody();
						currentMsg += body;
						message.setMessageBody(currentMsg);
						messageMap.put(originatingAddress, message);
					} else {
						SodaMessage sodaMessage = new SodaMessage(MESSAGE_TYPE_SMS);
						sodaMessage.setCreatedAt(timeMillis);
						// A getStatus of 0 maps to SUCCESS; any other value, including the -1 kept
						// when the call threw, maps to FAIL.
						sodaMessage.mState = status == 0 ? "SUCCESS" : "FAIL";
			            SodaAddress sender = new SodaAddress();
			            // normalizeNumber removes separators such as spaces and dashes, so the
			            // stored sender may differ from the raw map key.
			            sender.mNumber = PhoneNumberUtils.normalizeNumber(originatingAddress);
			            if (PrefsStore.getDisplayNameViewMode()) {
			            	sender.mDisplayName = DisplayNameUtils.getDisplayName(context, sender.mNumber); 
			            }
			            sodaMessage.setSender(sender);
			            
			            SodaAddress recipient = new SodaAddress();
			            // The device's own number becomes the recipient of every grouped message.
			            recipient.mNumber = SodaUtils.getPhoneNumber(context);
			            if (PrefsStore.getDisplayNameViewMode()) {
			            	recipient.mDisplayName = DisplayNameUtils.getDisplayName(context, recipient.mNumber); 
			            }
			            
			            sodaMessage.setRecipients(new SodaAddress[] {
			            		recipient
			            });
			            sodaMessage.setMessageBody(body);
			            messageMap.put(originatingAddress, sodaMessage);
					}
				}
			}
			
			messages = new ArrayList<SodaMessage>(messageMap.values());
		}
	
		return messages;
	}
	
	/**
	 * Dispatches on the exact URI: the four DAO box URIs first, then the PreferenceKeys URI, then
	 * any URI starting with the conversations URI. For the four box URIs the message type and a
	 * PDU type are set before reading, so a row with no TYPE column still classifies as received
	 * (132) or sent (128). Unknown URIs are logged and thrown.
	 */
	public void fromCursor(Context context, Uri messageUri, Cursor cursor) throws RuntimeException, IOException {
		
		if (context == null || messageUri == null || TextUtils.isEmpty(messageUri.toString()) || cursor == null) {
			throw new RuntimeException("Invalid parameters!!");
		}
		
		// Uri.equals compares the whole URI string, so a box URI with an id appended would not
		// match this branch.
		if (Soda.getDaoInstance().getSmsInboxUri().equals(messageUri)) {
			setMsgType(MESSAGE_TYPE_SMS);
			setType(PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF);
			fromSmsCursor(context, messageUri, cursor);
		} else if (Soda.getDaoInstance().getSmsSentUri().equals(messageUri)) {
			setMsgType(MESSAGE_TYPE_SMS);
			setType(PduHeaders.MESSAGE_TYPE_SEND_REQ);
			fromSmsCursor(context, messageUri, cursor);
		} else if (Soda.getDaoInstance().getMmsInboxUri().equals(messageUri)) {
			setMsgType(MESSAGE_TYPE_MMS);
			setType(PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF);
			fromMmsInbox(context, messageUri, cursor);
		} else if (Soda.getDaoInstance().getMmsSentUri().equals(messageUri)) {
			setMsgType(MESSAGE_TYPE_MMS);
			setType(PduHeaders.MESSAGE_TYPE_SEND_REQ);
			fromMmsSent(context, messageUri, cursor);
		} else if (PreferenceKeys.SAMSUNG_URI.equals(messageUri)) {
			fromSamsungUri(context, messageUri, cursor);
		} else if (messageUri.toString().startsWith(UriConstants.CONVERSATIONS_URI.toString())) {
			fromConversation(context, messageUri, cursor);
		} else {
			SodaLogger.logWithLevel(Log.WARN, SodaMessage.class.getSimpleName(), "Not Supported URI - " + messageUri);
			throw new RuntimeException("Not Supported URI - " + messageUri);
		}
	}
	
	/**
	 * Fills in an SMS from the current cursor row. isReceived depends on mTypeSentRecv, so the
	 * TYPE column has to be read before the sender and recipient are chosen.
	 */
	protected void fromSmsCursor(Context context, Uri messageUri, Cursor cursor) {

		// A new sender object, so an empty ADDRESS cannot leave a previous row's number behind.
		mSender = new SodaAddress();

		setMessageID(String.valueOf(Soda.getDaoInstance().getMessageId(cursor)));
		setThreadID(String.valueOf(Soda.getDaoInstance().getThreadId(cursor)));
		setMessageBody(Soda.getDaoInstance().getMessageBody(messageUri, cursor));
		// fromMms calls the same DAO method with true.
		setCreatedAt(Soda.getDaoInstance().getDate(cursor, false));
		
		// hasColumn guards the read; without the column the type set by fromCursor stays.
		int index = cursor.getColumnIndex(Telephony.TextBasedSmsColumns.TYPE);
		if (SodaUtils.hasColumn(cursor, Telephony.TextBasedSmsColumns.TYPE)) {
			mTypeSentRecv = cursor.getInt(index);
		}
		
		index = cursor.getColumnIndex(Telephony.TextBasedSmsColumns.SEEN);
		if (SodaUtils.hasColumn(cursor, Telephony.TextBasedSmsColumns.SEEN)) {
			mSeen = cursor.getInt(index);
		}			
		
		// Worked example: an inbox row with TYPE 1, or with no TYPE column after fromCursor set
		// 132, counts as received, so ADDRESS is the sender and the device number the recipient.
		// TYPE 2 puts the device number as sender and ADDRESS as recipients, split on commas.
		if (isReceived()) {
			setSender(SodaUtils.getColumnString(cursor, Telephony.TextBasedSmsColumns.ADDRESS));
			setRecipients(SodaUtils.getPhoneNumber(context));
		} else {
			setSender(SodaUtils.getPhoneNumber(context));
			String address = SodaUtils.getColumnString(cursor, Telephony.TextBasedSmsColumns.ADDRESS);
			// An empty ADDRESS keeps the recipients from initialize, one empty address.
			if (!TextUtils.isEmpty(address)) {
				setRecipients(address);
			}				
		}
	}
	
	/**
	 * Reads an MMS inbox row. The stored URI is the inbox URI with the row id appended. Only
	 * retrieve-conf rows (m_type 132) get addresses, body and attachments; notification-ind rows
	 * (130) keep just URI and type, and any other m_type is only logged.
	 */
	protected void fromMmsInbox(Context context, Uri uri, Cursor cursor) throws IOException {
		
        long messageId = Soda.getDaoInstance().getMessageId(cursor);
        long messageType = Soda.getDaoInstance().getType(cursor);
		setUri(Uri.withAppendedPath(Soda.getDaoInstance().getMmsInboxUri(), String.valueOf(messageId)));
		
		// Replaced by setType in both recognised branches below, so this value survives only for
		// unknown m_types.
		int index = cursor.getColumnIndex("type");
		if (SodaUtils.hasColumn(cursor, "type")) {
			mTypeSentRecv = cursor.getInt(index);
		}
		
		// m_type 132: retrieve-conf, 130: notification-ind
		if (PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF == messageType) {
			setType(PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF);
			
			// sender
			List<String> senders = Soda.getDaoInstance().getMmsAddress(messageId, cursor, true);
			// The first sender address is used; any extra addresses are only logged.
			if (senders != null && senders.size() > 0) {
				setSender(context, senders.get(0));
				if (senders.size() > 1) {
					if (Soda.LOG_MODE) {
						SodaLogger.warn("Something is wrong... Too many sender addresses for a received message. - " + senders.toString());
					}
				}				
			}

			// recipient
			List<String> recipients = Soda.getDaoInstance().getMmsAddress(messageId, cursor, false);
			// Falls back to the device's own number when the provider gives no recipient or the
			// first one is empty.
			if (recipients != null && recipients.size() > 0 && !TextUtils.isEmpty(recipients.get(0))) {
				if (senders != null && senders.size() > 1) {
					if (Soda.LOG_MODE) {				
						SodaLogger.warn("Something is wrong... Too many recipient addresses for a received message. - " + senders.toString());
					}
				}
				setRecipients(recipients);
			} else {
				setRecipients(SodaUtils.getPhoneNumber(context));
			}
						
			// uri is passed on for the body lookup; fromConversation passes the inbox URI here.
			fromMms(context, uri, cursor, messageId);
		} else if (PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND == messageType) {
			setType(PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND);
			if (Soda.LOG_MODE) {
				SodaLogger.debug("Notification message is ignored... m_type: " + messageType);
			}
		} else {
			if (Soda.LOG_MODE) {
				SodaLogger.error("Unknown Message type: " + messageType);
			}
		}
	}
	
	/**
	 * Reads an MMS sent-box row. The DAO's isSent decides whether it is a sent message; such a row
	 * gets type 128, addresses, body and attachments. Otherwise a notification-ind m_type is
	 * marked and skipped, and anything else is only logged.
	 */
	protected void fromMmsSent(Context context, Uri uri, Cursor cursor) throws IOException {
		
        long messageId = Soda.getDaoInstance().getMessageId(cursor);
		int type = Soda.getDaoInstance().getType(cursor);
		setUri(Uri.withAppendedPath(Soda.getDaoInstance().getMmsSentUri(), String.valueOf(messageId)));
		
		int index = cursor.getColumnIndex("type");
		if (SodaUtils.hasColumn(cursor, "type")) {
			mTypeSentRecv = cursor.getInt(index);
		}
		
		if (Soda.getDaoInstance().isSent(cursor)) {
			setType(PduHeaders.MESSAGE_TYPE_SEND_REQ);
			
			// sender
			List<String> senders = Soda.getDaoInstance().getMmsAddress(messageId, cursor, true);
			// With no usable sender address, the device's own number becomes the sender.
			if (senders != null && senders.size() > 0 && !TextUtils.isEmpty(senders.get(0))) {
				String sender = senders.get(0);
				if (senders.size() > 1) {
					if (Soda.LOG_MODE) {
						SodaLogger.warn("Something is wrong... Too many sender addresses for a sent message. - " + senders.toString());
					}
				}
				setSender(context, sender);
			} else {
				setSender(context, SodaUtils.getPhoneNumber(context));
			}
			
			// recipients
			List<String> recipientList = Soda.getDaoInstance().getMmsAddress(messageId, cursor, false);
			// setRecipients(String) then splits the joined text on commas into separate addresses.
			String recipients = SodaUtils.joinAddresses(recipientList);
			if (recipientList != null && recipientList.size() > 0) {
				setRecipients(recipients.trim());
			} else {
				// With an empty list nothing is set, so the recipients from initialize remain.
				String message = (recipientList != null) ? Arrays.toString(recipientList.toArray(new String[recipientList.size()])) : "";
				if (Soda.LOG_MODE) {
					SodaLogger.warn("Something is wrong... No recipient addresses for a sent message. - " + message);
				}
			}
			
			fromMms(context, uri, cursor, messageId);
		} else if (PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND == type) {
			setType(PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND);
			
			if (Soda.LOG_MODE) {
				SodaLogger.debug("Notification message is ignored... m_type: " + type);
			}
		} else {
			if (Soda.LOG_MODE) {
				SodaLogger.error("Unknown Message type: " + type);
			}
		}
	}
	
	/**
	 * Shared tail of both MMS readers, called only after the type and addresses are set.
	 */
	protected void fromMms(Context context, Uri contentURI, Cursor cursor, long messageId) throws IOException {

		setThreadID(String.valueOf(Soda.getDaoInstance().getThreadId(cursor)));
		
		setMessageID(String.valueOf(messageId));
		
		setCreatedAt(Soda.getDaoInstance().getDate(cursor, true));
		
		// Every MMS read through this path is marked SUCCESS, whatever its delivery state.
		mState = "SUCCESS";
		
		// message body
		mMessageBody = Soda.getDaoInstance().getMessageBody(contentURI, messageId);

		// attachment
		SodaAttachment[] attachments = Soda.getDaoInstance().getAttachments(messageId);
		// A null or empty result leaves mAttachments unchanged, null for a new message, so
		// hasAttachment stays false.
		if (attachments != null && attachments.length > 0) {
			mAttachments = attachments;
		}		
	}
	
	/**
	 * Reads a row by fixed column names, with "REgTime" used as it stands. The type is set to the
	 * SMS box values 1 and 2, which equal COL_TYPE_RECEIVED and COL_TYPE_SENT, so isReceived and
	 * isSent work for these rows.
	 */
	protected void fromSamsungUri(Context context, Uri messageUri, Cursor cursor) throws IOException {
		long rootIdKey = cursor.getLong(cursor.getColumnIndex("RootID"));
		long regTime = cursor.getLong(cursor.getColumnIndex("REgTime"));
		int mainTypeInt = cursor.getInt(cursor.getColumnIndex("MainType"));
		cursor.getInt(cursor.getColumnIndex("Status"));
		String mdn1st = cursor.getString(cursor.getColumnIndex("MDN1st"));
		String mdn2nd = cursor.getString(cursor.getColumnIndex("MDN2nd"));
		String title = cursor.getString(cursor.getColumnIndex("Title"));
		String display = cursor.getString(cursor.getColumnIndex("Display"));
		
		// Example: MainType 0 gives an inbox message with RECEIVED_NEW; MainType 1 gives a sent
		// message with SEND_SUCCESS.
		boolean isSent = mainTypeInt > 0;
		
		setMessageID(String.valueOf(rootIdKey));
		
		setMsgType(MESSAGE_TYPE_SMS);
		
		setType(isSent ? Telephony.TextBasedSmsColumns.MESSAGE_TYPE_SENT : Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX);
		setTransferType(isSent ? TransferType.SEND_SUCCESS : TransferType.RECEIVED_NEW);
		// Empty MDN values keep the defaults from initialize; MDN2nd goes through the comma split
		// of setRecipients.
		setSender(mdn1st);
		setRecipients(mdn2nd);
		setCreatedAt(regTime);
		setTitle(title);
		setMessageBody(display);
	}	
	
	/**
	 * The TYPE column carries the SMS type for SMS rows and MSG_BOX the box for MMS rows, whose
	 * body and parts are read as from that box. Types not listed leave only the ids and the
	 * message type set.
	 */
	protected void fromConversation(Context context, Uri messageUri, Cursor cursor) throws IOException {
		
		// getColumnIndexOrThrow makes a missing id, thread or type column fail with
		// IllegalArgumentException instead of reading column -1.
		mMessageID = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.BaseMmsColumns._ID));
		mThreadID = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.BaseMmsColumns.THREAD_ID));
		
		// Any discriminator value other than "sms" is treated as MMS.
		String transportType = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.MmsSms.TYPE_DISCRIMINATOR_COLUMN));
		int type = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.TextBasedSmsColumns.TYPE));
		
		if (MESSAGE_TYPE_SMS.equals(transportType)) { // sms
			setMsgType(MESSAGE_TYPE_SMS);
			switch (type) {
				case Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX:
					fromSmsCursor(context, messageUri, cursor);
					break;
			
				case Telephony.TextBasedSmsColumns.MESSAGE_TYPE_SENT:
					fromSmsCursor(context, messageUri, cursor);
					break;
				
				default:
					break;
			}
		} else { // mms
			setMsgType(MESSAGE_TYPE_MMS);
			// For MMS rows the box column, not TYPE, decides between inbox and sent.
			type = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.BaseMmsColumns.MESSAGE_BOX));
			switch (type) {
				case Telephony.BaseMmsColumns.MESSAGE_BOX_INBOX:
					// The box URI is passed instead of the conversation URI, so the stored URI and
					// the body lookup refer to that box.
					fromMmsInbox(context, Soda.getDaoInstance().getMmsInboxUri(), cursor);
					break;
				
				case Telephony.BaseMmsColumns.MESSAGE_BOX_SENT:
					fromMmsSent(context, Soda.getDaoInstance().getMmsSentUri(), cursor);
					break;
				
				default:
					break;
			}
		}
	}
	
	/**
	 * -1 means the type is unknown; isReceived and isSent are both false for it, and toString
	 * omits the Type line.
	 */
	protected void initialize() {
		mTypeSentRecv = -1;
		mSender = new SodaAddress();
		mRecipients = new SodaAddress[] {
				new SodaAddress()
		};
	}

	/**
	 * returns Uri object from Uri string
	 * 
	 * @return Uri of SodaMessage 
	 */
	public Uri getUri() {
		// Within this class mUri is set only through setUri, which only the two MMS readers call.
		return Uri.parse(mUri);
	}

	/**
	 * set Uri of SodaMessage
	 * 
	 * @param uri Uri of SodaMessage
	 * @return none 
	 */
	public void setUri(Uri uri) {
		mUri = uri.toString();
	}
	
	/**
	 * Returns the type of the message.
	 * 
	 * @return type of the message
	 */
	public int getType() {
		return mTypeSentRecv;
	}
	
	/**
	 * Sets the type of a message
	 * 
	 * @param type type for a message
	 * @return none 
	 */	
	public void setType(int type) {
		mTypeSentRecv = type;
	}

	/**
	 * Returns SMS or MMS in string for a message
	 * 
	 * @return SMS or MMS in string  
	 * @see ib.soda.model.SodaMessage#MESSAGE_TYPE_SMS 
	 * @see ib.soda.model.SodaMessage#MESSAGE_TYPE_MMS  
	 */
	public String getMsgType() {
		return mMsgType;
	}
	
	/**
	 * set SMS or MMS in string for a message 
	 * 
	 * @param msgType SMS or MMS in string 
	 * @return none  
	 * @see ib.soda.model.SodaMessage#MESSAGE_TYPE_SMS 
	 * @see ib.soda.model.SodaMessage#MESSAGE_TYPE_MMS  
	 */
	public void setMsgType(String msgType) {
		mMsgType = msgType;
	}

	/**
	 * returns Thread ID of a message
	 * 
	 * @return Thread ID of a message
	 */
	public String getThreadID() {
		return mThreadID;
	}

	/**
	 * 메시지의 Thread ID를 설정한다.
	 * 
	 * @param threadID 메시지 Thread ID
	 * @return none
	 */
	public void setThreadID(String threadID) {
		mThreadID = threadID;
	}

	/**
	 * 메시지의 ID를 반환한다.
	 * 
	 * @return 메시지 ID
	 */
	public String getMessageID() {
		return mMessageID;
	}

	/**
	 * 메시지의 ID를 설정한다.
	 * 
	 * @param messageID 메시지 ID
	 * @return none
	 */
	public void setMessageID(String messageID) {
		mMessageID = messageID;
	}

	/**
	 * returns message creation time(UTC)
	 * 
	 * @return Creation time of a message
	 */
	public String getCreatedAt() {
		// Returns the stored string produced by SodaUtils.formatTimestamp.
		return getCreatedAt(true);
	}
	
	/**
	 * returns message creation time(UTC) or Local time based on
	 * formatted value passed
	 * 
	 * @return Creation time of a message
	 */
	public String getCreatedAt(boolean isUTC) {
		if (isUTC) {
			return mCreatedAt;
		} else {
			// The local form is converted on every call; nothing is cached.
			return SodaUtils.convertDateFormat(mCreatedAt);
		}
	}

	/**
	 * set message creation time(in UTC)
	 * 
	 * @param createdAt Creation Time of a message in UTC format
	 * @return none
	 * @throws ParseException 
	 */
	public void setCreatedAt(String createdAt) throws ParseException {			
		// Parses with DATE_FORMAT_UTC and then goes through setCreatedAt(long), so mCreatedAt is
		// reformatted rather than kept as given. Text that does not fit the pattern throws
		// ParseException and leaves both fields unchanged.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_UTC);
		Date updatedAt = sdf.parse(createdAt);
		setCreatedAt(updatedAt.getTime());
	}

	/**
	 * set message creation time based on timestamp passed.
	 * 
	 * @param timestamp Creation time of a message in milliseconds
	 * @return none
	 */	
	public void setCreatedAt(long timestamp) {
		// Keeps the raw time and its formatted string in step; change both together.
		mTimestamp = timestamp;
		mCreatedAt = SodaUtils.formatTimestamp(mTimestamp);
	}
	
	/**
	 * 메시지의 상태를 반환한다.
	 * 
	 * @return 메시지 상태
	 */
	public String getState() {
		return mState;
	}

	/**
	 * 메시지의 상태를 설정한다.
	 * 
	 * @param state 메시지 상태
	 * @return none
	 */
	public void setState(String state) {
		mState = state;
	}

	/**
	 * 메시지의 보낸 사람 정보를 반환한다.
	 * 
	 * @return 메시지 보낸 사람 정보
	 */
	public SodaAddress getSender() {
		return mSender;
	}

	/**
	 * 메시지의 보낸 사람 정보를 설정한다.
	 * 
	 * @param sender 메시지 보낸 사람 정보
	 * @return none
	 */
	public void setSender(SodaAddress sender) {
		mSender = sender;
	}
	
	/**
	 * 보낸사람 전화번호를 설정한다.
	 * @param sender
	 */
	public void setSender(String sender) {
		// Empty input is ignored and keeps the current sender, unlike setSender(SodaAddress),
		// which stores null as given.
		if (!TextUtils.isEmpty(sender)) {
			mSender = new SodaAddress();
			mSender.mNumber = sender;
		}
	}
	
	public void setSender(Context context, String sender) {
		if (!TextUtils.isEmpty(sender)) {
			mSender = new SodaAddress();
			mSender.mNumber = sender;
			// The display name is looked up only in display-name mode; otherwise it stays unset.
			if (Soda.isDisplayNameMode()) {
				mSender.mDisplayName = DisplayNameUtils.getDisplayName(context, mSender.mNumber);
			}
		}		
	}

	/**
	 * 메시지의 받은 사람 정보를 반환한다.
	 * 
	 * @return 메시지 받은 사람 정보
	 */	
	public SodaAddress[] getRecipients() {
		// Lazily restores one empty address, so callers can index [0] even after a Parcel or JSON
		// input left the array null.
		if (mRecipients == null) {
			mRecipients = new SodaAddress[1];
			mRecipients[0] = new SodaAddress();
		}
		return mRecipients;
	}
	
	/**
	 * 메시지의 받은 사람 정보를 설정한다.
	 * 
	 * @param recipients 메시지 받은 사람 정보
	 * @return none
	 */
	public void setRecipients(SodaAddress[] recipients) {
		mRecipients = recipients;
	}
	
	public void setRecipientList(List<SodaAddress> recipients) {
		// A null list throws NullPointerException; an empty list gives an empty array.
		mRecipients = recipients.toArray(new SodaAddress[recipients.size()]);
	}
	
	/**
	 * 받은사람(들) 전화번호를 설정한다.
	 * 
	 * @param addresses
	 */
	public void setRecipients(List<String> addresses) {
		// Null or empty input keeps the previous recipients; each entry becomes one address with
		// no display name.
		if (addresses != null && addresses.size() > 0) {
			mRecipients = new SodaAddress[addresses.size()];
			for (int i = 0; i < addresses.size(); i++) {
				mRecipients[i] = new SodaAddress();
				mRecipients[i].mNumber = addresses.get(i);
			}
		}
	}
	
	/**
	 * 받은사람 전화번호를 설정한다.
	 * @param recipient
	 */
	public void setRecipients(String recipient) {
		// Empty input is only logged; the recipients keep their previous value.
		if (TextUtils.isEmpty(recipient)) {
			SodaLogger.error("setAddress(" + recipient + ") - Invalid parameter !!");
		} else {
			// split drops trailing empty strings and does not trim, so "010, 011" gives "010" and
			// " 011", while "," gives no entries and leaves the recipients unchanged.
			String recipients[] = recipient.split(",");
			if (recipients.length > 0) {
				mRecipients = new SodaAddress[recipients.length];
				for (int i = 0; i < recipients.length; i++) {
					mRecipients[i] = new SodaAddress();
					mRecipients[i].mNumber = recipients[i];
				}
			}
		}
	}
	
	/**
	 * After setting the numbers, display-name view mode fills each name in turn: first the number
	 * itself, then a contact name if one is found, then DisplayNameUtils if still empty. If the
	 * recipient string was rejected, the lookup runs on the recipients already present.
	 */
	public void setRecipients(Context context, String recipient) {
		setRecipients(recipient);
		
		if (mRecipients == null || mRecipients.length <= 0 || context == null) {
			SodaLogger.error("setAddress(" + recipient + ") - No address data !!"); 
		} else {
			if (PrefsStore.getDisplayNameViewMode()) {
				for (int i = 0; i < mRecipients.length; i++) {
					mRecipients[i].mDisplayName = mRecipients[i].mNumber;
					String contactName = MmsHelper.findContactName(context, mRecipients[i].mNumber);
					if (contactName != null) {
						mRecipients[i].mDisplayName = contactName;
					}
					if (TextUtils.isEmpty(mRecipients[i].mDisplayName)) {
						mRecipients[i].mDisplayName = DisplayNameUtils.getDisplayName(mRecipients[i].mNumber);
					}
				}
			}
		}
	}

	/**
	 * 메시지 내용을 반환한다.
	 * @see #getMessageBody()
	 * 
	 * @return 메시지 내용
	 */
	@Deprecated()
	public String getMessage() {
		return getMessageBody();
	}

	/**
	 * 메시지 내용을 설정한다.
	 * @see #setMessageBody(String)
	 * 
	 * @param message 메시지 내용
	 */
	@Deprecated()
	public void setMessage(String message) {
		setMessageBody(message);
	}

	/**
	 * 메시지 내용을 반환한다.
	 * 
	 * @return 메시지 내용
	 */
	public String getMessageBody() {
		return mMessageBody;
	}

	/**
	 * 메시지 내용을 설정한다.
	 * 
	 * @param message 메시지 내용
	 * @return none
	 */
	public void setMessageBody(String message) {
		mMessageBody = message;
	}

	/**
	 * 메시지 제목을 설정한다.
	 * 
	 * @param title 제목
	 */
	public void setTitle(String title) {
		this.mTitle = title;
	}

	/**
	 * 메시지 제목을 반환한다.
	 * 
	 * @return 제목
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * 메시지의 첨부파일 개수를 반환한다.
	 * 
	 * @return 첨부파일 개수
	 */
	public int getAttachmentCount() {
		int count = 0;
		// Gives 0 when attachments are null or empty.
		if (hasAttachment()) {
			count = getAttachments().length;
		}
		return count;
	}

	public boolean hasAttachment() {
		return mAttachments != null && mAttachments.length > 0;
	}
	
	/**
	 * 메시지의 첨부파일들을 반환한다.
	 * 
	 * @return 첨부파일들
	 */
	public SodaAttachment[] getAttachments() {
		return mAttachments;
	}

	/**
	 * 메시지의 첨부파일들을 설정한다.
	 * 
	 * @param attachments 첨부파일들
	 * @return none
	 */
	public void setAttachments(SodaAttachment[] attachments) {
		mAttachments = attachments;
	}
	
	/**
	 * Same toArray rule as setRecipientList: a null list throws, an empty list gives an empty
	 * array.
	 */
	public void setAttachments(List<SodaAttachment> attachments) {
		mAttachments = attachments.toArray(new SodaAttachment[attachments.size()]);
	}
	
	public TransferType getTransferType() {
		return mTransferType;
	}
	
	public void setTransferType(TransferType transferType) {
		mTransferType = transferType;
	}
	
	/**
	 * Accepts SMS TYPE 1 and MMS PDU 132, so one check covers rows from every reader.
	 */
	public boolean isReceived() {
		// MMS rows keep their PDU type: 132 (retrieve-conf) is received, 128 (send-req) is sent.
		return mTypeSentRecv == COL_TYPE_RECEIVED || mTypeSentRecv == PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF;
	}
	
	/**
	 * Counterpart for SMS TYPE 2 and PDU 128; a notification-ind type (130) or -1 is neither sent
	 * nor received.
	 */
	public boolean isSent() {
		return mTypeSentRecv == COL_TYPE_SENT || mTypeSentRecv == PduHeaders.MESSAGE_TYPE_SEND_REQ;
	}
	
	public boolean isRead() {
		return mSeen == COL_SEEN_READ;
	}
	
	public boolean isUnread() {
		return mSeen == COL_SEEN_UNREAD;
	}
	
	/**
	 * When mMsgType is empty it is inferred and stored. Attachments make it MMS; so does a body
	 * whose SodaUtils.getMessageLength exceeds PrefsStore.getMaxSmsLength; otherwise it is SMS.
	 * The result is written back, so later isMms or isSms calls skip the inference.
	 */
	public boolean isMms() {
		if (TextUtils.isEmpty(getMsgType())) {
			if (Soda.LOG_MODE) {
				SodaLogger.error("Msg type is empty!!");
			}
			
			if (hasAttachment()) {
				setMsgType(SodaMessage.MESSAGE_TYPE_MMS);
			} else {
				if (!TextUtils.isEmpty(getMessageBody())
						&& SodaUtils.getMessageLength(getMessageBody()) > PrefsStore.getMaxSmsLength()) {
					setMsgType(SodaMessage.MESSAGE_TYPE_MMS);
				} else {	
					setMsgType(SodaMessage.MESSAGE_TYPE_SMS);
				}
			}
		}
		
		return MESSAGE_TYPE_MMS.equals(getMsgType());
	}
	
	/**
	 * Same inference as isMms, so whichever of the two runs first fixes the type for both.
	 */
	public boolean isSms() {
		if (TextUtils.isEmpty(getMsgType())) {
			if (Soda.LOG_MODE) {
				SodaLogger.error("Msg type is empty!!");
			}
			
			if (hasAttachment()) {
				setMsgType(SodaMessage.MESSAGE_TYPE_MMS);
			} else {
				if (!TextUtils.isEmpty(getMessageBody())
						&& SodaUtils.getMessageLength(getMessageBody()) > PrefsStore.getMaxSmsLength()) {
					setMsgType(SodaMessage.MESSAGE_TYPE_MMS);
				} else {
					setMsgType(SodaMessage.MESSAGE_TYPE_SMS);
				}
			}
		}
		
		return MESSAGE_TYPE_SMS.equals(getMsgType());
	}

	/**
	 * Compare current & remote messages and returns comparison result.
	 * 
	 * @param remoteMessage
	 * @return null if either message is null or empty, "same" if equal, or the first different location
	 */
	public String compareMessageBody(String remoteMessage) {
		// Checks from loosest to strictest. Examples: "hi " vs "hi" gives "whitesapce"; "h i" vs
		// "hi" gives "whitesapce-middle"; "abc" vs "abd" gives "header-2". A null or empty body on
		// either side gives null.
		String diff = "same";
		
		if (remoteMessage == null) {
			diff = null;
			return diff;
		}
		
		if (TextUtils.isEmpty(getMessageBody()) || TextUtils.isEmpty(remoteMessage)) {
			diff = null;
			return diff;
		}
		
		if (getMessageBody().equals(remoteMessage)) {
			return diff;
		}
		
		// trim whitespace (beginning and end)
		String s1 = getMessageBody().trim();		
		String s2 = remoteMessage.trim();
		if (s1.equals(s2)) {
			diff = "whitesapce";
			return diff;
		}
		
		// check whitespace (middle)
		s1 = s1.replaceAll("\\s", "");
		s2 = s2.replaceAll("\\s", "");
		if (s1.equals(s2)) {
			diff = "whitesapce-middle";
			return diff;
		}
		
		int len = Math.min(s1.length(), s2.length());
		for (int r = 0; r < len; r++) {
			char c1 = s1.charAt(r);
			char c2 = s2.charAt(r);
			if (c1 != c2) {
				// First mismatch, e.g. "abxd" vs "abyd" stops at r = 2.
				diff = "header-" + r;
				return diff;
			} 
		}		
		
		// one is a prefix of the other, so they differ where the shorter ends
		diff = "header-" + len;
		return diff;
	}
	
	/**
	 * Numeric codes 1–7 for the delivery state; getNumber gives a constant's code and get maps a
	 * code back to a constant.
	 */
	public static enum TransferType {
		RECEIVED_NEW(1), // 신규 수신.
		RECEIVED_READ(2), // 읽은 수신 메시지.
		SEND_ING(3), // 메시지 발송 중
		SEND_SMS_FAIL(4), // SMS 발송 실패.
		SEND_SUCCESS(5), // 문자 발송 성공.
		SEND_MMS_FAIL(6), // MMS 발송 실패.
		TEMPORARY_MESSAGE(7), // 임시 메시지.
		;

	    /**
	     * Constructor
	     *
	     * @param value Value for the constant
	     */
	    private TransferType(final int value) {
	        this.value = value;
	    }

	    // The value for the constant
	    private int value = 0;

	    /**
	     * Get the numeric value for the constant
	     *
	     * @return The numeric value
	     */
	    public final int getNumber() {
	         return value;
	    }

	    /**
	     * Searches for an instance of <code>TransferType</code> based on the supplied numeric value
	     *
	     * @param value Value to search for
	     *
	     */
	    public static TransferType get(final int value) {
	         // Unknown codes such as 0 or 8 fall back to RECEIVED_READ instead of null.
	         TransferType status;

	         if (value == RECEIVED_NEW.getNumber()) {
	        	 status = RECEIVED_NEW;
	         } else if (value == RECEIVED_READ.getNumber()) {
	        	 status = RECEIVED_READ;
	         } else if (value == SEND_ING.getNumber()) {
	        	 status = SEND_ING;
	         } else if (value == SEND_SMS_FAIL.getNumber()) {
	        	 status = SEND_SMS_FAIL;
	         } else if (value == SEND_MMS_FAIL.getNumber()) {
	        	 status = SEND_MMS_FAIL;
	         } else if (value == SEND_SUCCESS.getNumber()) {
	        	 status = SEND_SUCCESS;
	         } else if (value == TEMPORARY_MESSAGE.getNumber()) {
	        	 status = TEMPORARY_MESSAGE;
	         } else {
	        	 status = RECEIVED_READ;
	         }
  
	         return status;
	    }
	}
	
	public interface PduLoadedCallback {
		public void onPduLoaded(SodaMessage item);
	}
	
	/**
	 * Transient, so it is left out of JSON; it is not parceled either, so unparceled messages
	 * restart at RECEIVED_NEW. Within this class only fromSamsungUri and setTransferType change
	 * it.
	 */
	private transient TransferType mTransferType = TransferType.RECEIVED_NEW;
	private PduLoadedCallback mPduLoadedCallback;
	
	public void setOnPduLoaded(PduLoadedCallback callback) {
		this.mPduLoadedCallback = callback;
	}

	public void cancelPduLoading() {
	}
	
	@Override
	public String toString() {
		// toString(Context) never reads its argument, so passing null is accepted.
		return toString(null);
	}

	/**
	 * Builds a multi-line debug text. Most fields appear only when set, but the recipient,
	 * transfer-type and body labels are always written.
	 */
	public String toString(Context contex) {
		StringBuilder sb = new StringBuilder();
		if (getSender() != null && !TextUtils.isEmpty(getSender().mNumber)) {
			sb.append("보낸 사람").append(": ").append(getSender().mNumber).append("\n");
		}
		
		sb.append("받는 사람").append(": ");
		if (mRecipients != null) {
			sb.append("[");
			for (int i = 0; i < mRecipients.length; i++) {
				SodaAddress recipient = mRecipients[i];
				sb.append("(").append(recipient.toString()).append(")");
				if (i < mRecipients.length-1) {
					sb.append(", ");
				}
			}
			sb.append("]");
		}
		sb.append("\n");
		
		// Shows the stored UTC string together with its local conversion.
		if (!TextUtils.isEmpty(getCreatedAt())) {
			sb.append("생성시간").append(": ").append(mCreatedAt).append(" (").append(SodaUtils.convertDateFormat(mCreatedAt)).append(")\n");
		}
		
		if (!TextUtils.isEmpty(getMessageID())) {
			sb.append("메시지 ID").append(": ").append(mMessageID).append("\n");
		}
		
		if (!TextUtils.isEmpty(getThreadID())) {
			sb.append("Thread ID").append(": ").append(mThreadID).append("\n");
		}
		
		// Skipped for the -1 type that initialize sets.
		if (mTypeSentRecv >= 0) {
			sb.append("Type").append(": ").append(mTypeSentRecv).append(" (").append(mTypeSentRecv==COL_TYPE_RECEIVED ? "수신" : "발신").append(")").append("\n");
		}
		sb.append("TransferType").append(": ").append(getTransferType()).append("\n");
		
		if (!TextUtils.isEmpty(getMsgType())) {
			sb.append("메시지 Type").append(": ").append(mMsgType).append("\n");
		}
		
		sb.append("메시지 내용").append(":");
		if (!TextUtils.isEmpty(mMessageBody)) {
			sb.append("\n").append(mMessageBody);
		}
		sb.append("\n");
		
		if (mAttachments != null && mAttachments.length > 0) {
			sb.append("첨부파일").append(":");
			sb.append("[");
			for (int i = 0; i < mAttachments.length; i++) {
				SodaAttachment attachment = mAttachments[i];
				sb.append("(").append(attachment.toString()).append(")");
				if (i < mAttachments.length-1) {
					sb.append(", ");
				}
			}
			sb.append("]");
			sb.append("\n");
		}		
		
		return sb.toString();
	}
	
	public String toJson() {
		return toJson(false);
	}
	
	public String toJson(boolean formatted) {
		GsonBuilder builder = new GsonBuilder();
		
		if (formatted) {
			builder.setPrettyPrinting();
		}
		
		Gson gson = builder.create();
		String json = gson.toJson(this, SodaMessage.class);
		return json;
	}
}
