/*
 * Formats and checks phone numbers with fixed prefix and length rules, checks email addresses by
 * the positions of "@" and ".", and finds duplicate contacts in a list. Every method is a static
 * string test or scan that needs no state.
 */
package net.ixtaren.utils;

import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;

import net.ixtaren.model.CrimContactModel;

public class NumberUtil {

	/**
	 * Separators are stripped first, and null or blank input gives null. Three-digit prefixes
	 * split 3-3-4 or 3-4-4, "02" splits 2-3-4 or 2-4-4, and any other 8-digit number splits 4-4.
	 * Any other length comes back stripped but without dashes.
	 */
	public static String addDash(String orginMobileNumber) {
		String mobileNumber = PhoneNumberUtils.stripSeparators(orginMobileNumber);

		if (mobileNumber == null || mobileNumber.trim().length() <= 0) {
			return null;
		}

		StringBuffer buf = new StringBuffer();

		// Prefix checks use the original string, while the length checks and the pieces use the
		// separator-stripped number.
		if (orginMobileNumber.startsWith("010") || orginMobileNumber.startsWith("011")
				|| orginMobileNumber.startsWith("016") || orginMobileNumber.startsWith("017")
				|| orginMobileNumber.startsWith("018") || orginMobileNumber.startsWith("019")
				|| orginMobileNumber.startsWith("030") || orginMobileNumber.startsWith("050")
				|| orginMobileNumber.startsWith("060") || orginMobileNumber.startsWith("070")
				|| orginMobileNumber.startsWith("080") || orginMobileNumber.startsWith("031")
				|| orginMobileNumber.startsWith("032") || orginMobileNumber.startsWith("033")
				|| orginMobileNumber.startsWith("041") || orginMobileNumber.startsWith("042")
				|| orginMobileNumber.startsWith("043") || orginMobileNumber.startsWith("044")
				|| orginMobileNumber.startsWith("049") || orginMobileNumber.startsWith("051")
				|| orginMobileNumber.startsWith("052") || orginMobileNumber.startsWith("053")
				|| orginMobileNumber.startsWith("054") || orginMobileNumber.startsWith("055")
				|| orginMobileNumber.startsWith("061") || orginMobileNumber.startsWith("062")
				|| orginMobileNumber.startsWith("063") || orginMobileNumber.startsWith("044")) {
			buf.append(mobileNumber.substring(0, 3));
			buf.append("-");
			// For example, "0311234567" has 10 digits and gives "031-123-4567"; "010-1234-5678"
			// strips to 11 digits and gives "010-1234-5678".
			if (10 == mobileNumber.length()) {
				buf.append(mobileNumber.substring(3, 6));
				buf.append("-");
				buf.append(mobileNumber.substring(6, 10));
			} else if (11 == mobileNumber.length()) {
				buf.append(mobileNumber.substring(3, 7));
				buf.append("-");
				buf.append(mobileNumber.substring(7, 11));
			} else {
				// A prefixed number with another length, such as 12 digits, is returned without
				// dashes.
				return mobileNumber;
			}
		} else if (orginMobileNumber.startsWith("02")) {
			buf.append(mobileNumber.substring(0, 2));
			buf.append("-");
			if (9 == mobileNumber.length()) {
				buf.append(mobileNumber.substring(2, 5));
				buf.append("-");
				buf.append(mobileNumber.substring(5, 9));
			} else if (10 == mobileNumber.length()) {
				buf.append(mobileNumber.substring(2, 6));
				buf.append("-");
				buf.append(mobileNumber.substring(6, 10));
			} else {
				return mobileNumber;
			}
		} else if (8 == mobileNumber.length()) {
			buf.append(mobileNumber.substring(0, 4));
			buf.append("-");
			buf.append(mobileNumber.substring(4, 8));
		} else {
			return mobileNumber;
		}

		return buf.toString();
	}

	/**
	 * After stripping, a number must have 10 or 11 characters and start with one of the six mobile
	 * prefixes, so "010-1234-5678" passes and "02-123-4567" fails. A null argument throws.
	 */
	public static boolean checkPhoneNumber(String orginMobileNumber) {
		boolean success = false;

		if (orginMobileNumber.startsWith("0") || orginMobileNumber.startsWith("+")) {
			String pNumber = orginMobileNumber;
			pNumber = PhoneNumberUtils.stripSeparators(pNumber);
			if (pNumber.length() >= 10 && pNumber.length() <= 11) {
				if (pNumber.startsWith("01")) {
					if (pNumber.startsWith("010") || pNumber.startsWith("011") || pNumber.startsWith("016")
							|| pNumber.startsWith("017") || pNumber.startsWith("018") || pNumber.startsWith("019")) {
						success = true;
					}
				}
			}
		}
		return success;
	}

	public static boolean checkEmailAddress(String address) {
		int atLoc = -1;
		int lastDotLoc = -1;
		boolean isValidEmail = false;

		atLoc = address.indexOf("@");
		lastDotLoc = address.lastIndexOf(".");
		// at least it should be in the form of a@b.
		if (address.length() > 5 && atLoc >= 0 && lastDotLoc >= 0) {
			if (atLoc > lastDotLoc)
				;
			else if (atLoc + 1 == lastDotLoc)
				;
			else
				isValidEmail = true;
		}

		return isValidEmail;
	}
	
	/**
	 * Scans the list in order and returns true only when one item matches both the mobile number
	 * and the name exactly, so case and separators matter. A null number or name on a list item
	 * throws.
	 */
	public static boolean checkExistPhoneNumber(CrimContactModel contact, ArrayList<CrimContactModel> list) {
		for( CrimContactModel item : list ) {
			if ( item.mMobileNumber.equals(contact.mMobileNumber) ) {
				if ( item.mName.equals(contact.mName) ) {
					return true;
				}
			}
		}
		return false;
	}

}
