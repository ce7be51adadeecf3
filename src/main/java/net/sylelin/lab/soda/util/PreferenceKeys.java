package net.sylelin.lab.soda.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import app.mms.util.SodaLogger;
import ib.soda.Soda;
import ib.soda.model.SodaMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lists of stored messages, and the keys the library reads by name.
 */
public final class PreferenceKeys {

	/** The message table of the Samsung MMS provider. */
	public static final Uri SAMSUNG_URI = Uri.parse("content://com.sec.mms.provider/message");

	public static final String KEY_MAX_ID = "max_id";

	public static Object getValue(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getAll().get(key);
	}

	/** The SMS messages of a box ("inbox", "sent"), newest first. */
	public static List<SodaMessage> getSmsMessages(Context context, String box) {
		return query(context, Uri.withAppendedPath(Soda.getDaoInstance().getSmsUri(), box), null, null);
	}

	/** The SMS messages of a box dated in the given month (0 is January), newest first. */
	public static List<SodaMessage> getMonthlySmsMessages(Context context, String box, int year, int month) {
		Calendar from = Calendar.getInstance();
		from.clear();
		from.set(year, month, 1);
		Calendar to = (Calendar) from.clone();
		to.add(Calendar.MONTH, 1);
		return query(context, Uri.withAppendedPath(Soda.getDaoInstance().getSmsUri(), box), "date >= ? AND date < ?",
				new String[] { String.valueOf(from.getTimeInMillis()), String.valueOf(to.getTimeInMillis()) });
	}

	/** The sent MMS messages, newest first. */
	public static List<SodaMessage> getMmsSentMessages(Context context) {
		return query(context, Soda.getDaoInstance().getMmsSentUri(), null, null);
	}

	private static List<SodaMessage> query(Context context, Uri uri, String selection, String[] selectionArgs) {
		List<SodaMessage> messages = new ArrayList<SodaMessage>();
		Cursor cursor = Soda.getDaoInstance().query(uri, null, selection, selectionArgs, "_id DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					messages.add(new SodaMessage(context, uri, cursor));
				}
			} catch (IOException e) {
				SodaLogger.logThrowable(e);
			} finally {
				cursor.close();
			}
		}
		return messages;
	}
}
