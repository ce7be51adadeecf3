/*
 * Turns an HTTP status code into a localized message. Only 409 has its own string, and every other
 * code, including the 200, 403 and 404 constants here, gives the generic unknown text.
 */
package net.ixtaren.utils;

import android.content.Context;

import net.ixtaren.R;

public class HttpCodeUtil {

	public final static int HTTP_STATUS_CODE_409 = 409;

	public final static int RESPONSE_201 = 201;

	public final static int RESPONSE_SUCCESS = 200;
	public final static int RESPONSE_404 = 404;
	public final static int RESPONSE_403 = 403;
	public final static int RESPONSE_413 = 413;

	public static String getMessage(Context context, int code) {
		String msg = null;
		switch (code) {
		case HTTP_STATUS_CODE_409:
			msg = context.getString(R.string.status_conflict);
			break;
		default:
			msg = context.getString(R.string.status_unknown);
		}

		return msg;
	}
}
