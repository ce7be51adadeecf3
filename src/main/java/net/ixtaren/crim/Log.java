package net.ixtaren.crim;

/**
 * The app's log: debug lines only when Crim's debug log is on, errors always.
 */
public final class Log {

	public static void d(String tag, String msg) {
		if (Crim.isDebugLogEnabled()) {
			android.util.Log.d(tag, msg);
		}
	}

	/**
	 * Errors skip the debug check and are always written.
	 */
	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
