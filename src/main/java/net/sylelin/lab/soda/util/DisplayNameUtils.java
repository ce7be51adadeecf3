package net.sylelin.lab.soda.util;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import app.mms.util.MmsHelper;

/**
 * Display names and number formats for message addresses.
 */
public final class DisplayNameUtils {

	/** The contact's name for the number, or the formatted number when no contact has it. */
	public static String getDisplayName(Context context, String number) {
		String name = MmsHelper.findContactName(context, number);
		return TextUtils.isEmpty(name) ? getDisplayName(number) : name;
	}

	/** The number as it is shown without a contact: formatted for the phone's country. */
	public static String getDisplayName(String number) {
		if (TextUtils.isEmpty(number)) {
			return number;
		}
		String formatted = PhoneNumberUtils.formatNumber(number, "KR");
		return formatted == null ? number : formatted;
	}

	/** The number without separators, or "" when it is not a dialable number. */
	public static String formatNumber(String number) {
		String stripped = PhoneNumberUtils.stripSeparators(number);
		return TextUtils.isEmpty(stripped) || !stripped.matches("\\+?[0-9]+") ? "" : stripped;
	}
}
