/*
 * Looks up outgoing calls in the call log and returns the number on the first row, or null when
 * there is none or the query gives no cursor.
 */
package net.ixtaren.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

public class RecentCallInfo {
	 /**
	  * The null sort order leaves the row order, and so which call counts as first, to the
	  * provider's default. Without call-log read permission the query throws SecurityException.
	  */
	 public static String getLastOutCallNumber(final Context context) {
	        String selection = CallLog.Calls.TYPE + " = ?";
	        String[] selectionArgs = { String.valueOf(CallLog.Calls.OUTGOING_TYPE) };
	        Cursor cursor = null;
	        String last_number = null;
	        ContentResolver resolver = context.getContentResolver();
	        cursor = resolver.query(CallLog.Calls.CONTENT_URI, null, selection, selectionArgs, null);
	        if (cursor != null) {
	            StringBuffer stringBuffer = new StringBuffer();
	            if (cursor.getCount() > 0) {
	                if (cursor.moveToFirst()) {
	                    last_number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
	                }
	            }
	            cursor.close();
	        }
	        return last_number;
	    }
}
