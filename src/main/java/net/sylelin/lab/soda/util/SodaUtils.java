package net.sylelin.lab.soda.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPersister;

import app.mms.util.SodaLogger;
import ib.soda.Soda;
import ib.soda.SodaIntent;
import ib.soda.base.SodaCoreReceiver;
import ib.soda.model.SodaAddress;
import ib.soda.model.SodaAttachment;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sylelin.lab.soda.core.PrefsStore;
import net.sylelin.lab.soda.core.UriConstants;

/**
 * Static helpers of the library: phone and network state, message length, preference flags,
 * cursor columns and date formats.
 */
public final class SodaUtils {

	/** The largest MMS content the library sends, in bytes. */
	public static final long MAX_MMS_SIZE = 300 * 1024;

	private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*[\"']?([A-Za-z0-9_\\-]+)");

	public static String getDefaultSmsPackage(Context context) {
		return Telephony.Sms.getDefaultSmsPackage(context);
	}

	public static boolean isDefaultSmsApp(Context context) {
		return context.getPackageName().equals(getDefaultSmsPackage(context));
	}

	/**
	 * Registers the core receiver for the broadcasts the library sends to itself: the MMS retry
	 * alarm, a finished MMS transaction and a send request. The phone's SMS and WAP push
	 * broadcasts reach the receivers declared in the manifest.
	 */
	public static void registerReceivers(Context context) {
		IntentFilter filter = new IntentFilter(SodaIntent.ACTION_MMS_PENDING);
		filter.addAction(SodaIntent.TRANSACTION_COMPLETED_ACTION);
		filter.addAction(SodaIntent.ACTION_SEND_MESSAGE);
		context.getApplicationContext().registerReceiver(SodaCoreReceiver.getInstance(), filter);
	}

	/** A number is supported when it holds digits only, after an optional leading '+'. */
	public static boolean areNumbersSupported(SodaAddress[] addresses) {
		for (SodaAddress address : addresses) {
			if (address.mNumber == null || !address.mNumber.matches("\\+?[0-9]+")) {
				return false;
			}
		}
		return true;
	}

	/** The length of a message in characters, the unit of PrefsStore.getMaxSmsLength(). */
	public static int getMessageLength(String message) {
		return message == null ? 0 : message.length();
	}

	/** True when the attachments, if any, add up to no more than MAX_MMS_SIZE. */
	public static boolean isAttachmentSizeAllowed(Context context, SodaAttachment[] attachments) {
		long size = 0;
		if (attachments != null) {
			for (SodaAttachment attachment : attachments) {
				size += attachment.calcContentSize(context);
			}
		}
		return size <= MAX_MMS_SIZE;
	}

	public static boolean isWifiConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileDataConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	@SuppressWarnings("deprecation")
	private static boolean isConnected(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(type);
		return info != null && info.isConnected();
	}

	/** The SIM operator (MCC+MNC), or "" without a SIM. */
	public static String getSimOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getSimOperator();
		return operator == null ? "" : operator;
	}

	/** The phone's own number, or null when the SIM does not tell it. */
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	public static boolean isOutboxEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("outbox_enabled", false);
	}

	public static boolean isMmsBlocked(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("mms_blocked", false);
	}

	public static boolean isSentObserverDisabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sent_observer_disabled", false);
	}

	/** Only the default SMS app may write the SMS provider. */
	public static boolean isSmsStorageAvailable(Context context) {
		return Soda.getDaoInstance().isWritable() && isDefaultSmsApp(context);
	}

	/** Stores the notification of a WAP push (m-notification-ind) in the MMS inbox. */
	public static void handlePushIntent(Context context, Intent intent) {
		byte[] data = intent.getByteArrayExtra("data");
		GenericPdu pdu = data == null ? null : new PduParser(data, true).parse();
		if (pdu == null || pdu.getMessageType() != PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND) {
			SodaLogger.error("Invalid PUSH data");
			return;
		}
		try {
			PduPersister.getPduPersister(context).persist(pdu, Telephony.Mms.Inbox.CONTENT_URI, true, false, null);
		} catch (MmsException e) {
			SodaLogger.logThrowable(e);
		}
	}

	/**
	 * True when the SMS PDU has a user data header (TP-UDHI), as the parts of a long message do.
	 * The first octet of the TPDU follows the SMSC address, whose length is the PDU's first octet.
	 */
	public static boolean isMultiPart(byte[] pdu) {
		int first = (pdu[0] & 0xFF) + 1;
		return pdu.length > first && (pdu[first] & 0x40) != 0;
	}

	public static boolean hasColumn(Cursor cursor, String column) {
		return cursor.getColumnIndex(column) >= 0;
	}

	/** The column's value, or null when the cursor has no such column. */
	public static String getColumnString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	public static String joinAddresses(List<String> addresses) {
		return addresses == null ? "" : TextUtils.join(",", addresses);
	}

	/** Formats a time in ms as SodaMessage.DATE_FORMAT_UTC, in UTC. */
	public static String formatTimestamp(long ms) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'zzz", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(ms));
	}

	/** Turns a DATE_FORMAT_UTC string into the same format in the local time zone. */
	public static String convertDateFormat(String utc) {
		if (TextUtils.isEmpty(utc)) {
			return utc;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'zzz", Locale.US);
			Date date = sdf.parse(utc);
			sdf.setTimeZone(TimeZone.getDefault());
			return sdf.format(date);
		} catch (java.text.ParseException e) {
			return utc;
		}
	}

	public static String formatDate(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
	}

	public static String formatDuration(long ms) {
		return DateUtils.formatElapsedTime(ms / 1000);
	}

	/** The MIME type in lower case, without parameters. */
	public static String normalizeMimeType(String type) {
		if (type == null) {
			return null;
		}
		int semicolon = type.indexOf(';');
		return (semicolon < 0 ? type : type.substring(0, semicolon)).trim().toLowerCase(Locale.US);
	}

	public static String decodeXhtml(String xhtml) {
		return xhtml == null ? null : Html.fromHtml(xhtml).toString();
	}

	/** The text that a SMIL document holds outside its tags. */
	public static String decodeSmil(String smil) {
		return smil == null ? null : smil.replaceAll("<[^>]*>", "");
	}

	/** The charset named by a byte order mark or a charset= declaration, or null. */
	public static String readCharset(InputStream is) throws IOException {
		byte[] head = new byte[1024];
		int n = is.read(head);
		if (n >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
			return "utf-8";
		}
		if (n >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
			return "utf-16BE";
		}
		if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
			return "utf-16LE";
		}
		Matcher m = CHARSET.matcher(n > 0 ? new String(head, 0, n, "ISO-8859-1") : "");
		return m.find() ? m.group(1) : null;
	}

	/** Tells the observers of the SMS provider that it changed. */
	public static void refreshSmsProvider() {
		PrefsStore.getAppContext().getContentResolver().notifyChange(UriConstants.SMS_URI, null);
	}
}
