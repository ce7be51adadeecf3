package net.sylelin.lab.soda.kitkat.data;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * A phone number in its normalized form: digits with an optional leading '+'.
 */
public final class PhoneNumber {

	private final String mNormalized;

	private PhoneNumber(String normalized) {
		mNormalized = normalized;
	}

	/** The number, or null when the text holds no dialable number. */
	public static PhoneNumber parse(String text, boolean useCommonFormat) {
		String normalized = PhoneNumberUtils.normalizeNumber(text);
		return TextUtils.isEmpty(normalized) ? null : new PhoneNumber(normalized);
	}

	public String getNormalizedNumber() {
		return mNormalized;
	}
}
