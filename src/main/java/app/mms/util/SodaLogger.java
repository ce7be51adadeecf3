/*
 * Static logging front end over android.util.Log, controlled by a master switch, one switch per
 * level and a logcat output switch. Tagged methods take the caller's tag and add a "[Class:line] "
 * prefix from buildPrefix. Untagged methods use the calling class's simple name as the tag, or
 * defaultTag, with a "[line] " prefix. Caller frames are found at fixed stack depths, so these
 * methods must be called directly from the code being logged; an extra wrapper would report the
 * wrapper's frame instead.
 */
package app.mms.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedList;

/**
 * Logging helper that prefixes messages with the calling class and line.
 */
public final class SodaLogger {

	/**
	 * Used when the caller's class name is empty, and as the tag for the stack-depth error in
	 * buildPrefix.
	 */
	private static String defaultTag = "IB";

	private static boolean verboseEnabled = true;
	private static boolean infoEnabled = true;
	private static boolean debugEnabled = true;
	private static boolean warnEnabled = true;
	private static boolean errorEnabled = true;

	/**
	 * When false, prefixes are still built but nothing reaches logcat.
	 */
	private static boolean logcatOutput = true;

	/**
	 * Checked first in every public method, before any level switch or stack walk.
	 */
	private static boolean loggingEnabled = true;

	private static LinkedList<MmsHelper> pendingRecords = new LinkedList<MmsHelper>();

	private static Loggable listener = null;
	
	private static int depthHint = -1;
	private static boolean initialized = false;

	
	public static void logWithLevel(final int level, final String tag, final String message) {
	}

    public static void verboseTagged(final String tag, final String message) {

		if (!loggingEnabled) {
			return;
		}

        if (verboseEnabled) {

            final String head = SodaLogger.buildPrefix(tag);
            final String caption = head + message;

            if (logcatOutput) {
                Log.v(tag, caption);
            }
        }
        
    }

    public static void debugTagged(final String tag, final String message) {
		if (!loggingEnabled) {
			return;
		}

        if (debugEnabled) {

            final String head = SodaLogger.buildPrefix(tag);
            final String caption = head + message;

            if (logcatOutput) {
                Log.d(tag, caption);
            }

        }

    }

    public static void infoWithTag(final String tag, final String message) {
		if (!loggingEnabled) {
			return;
		}

        if (infoEnabled) {

            final String head = SodaLogger.buildPrefix(tag);
            final String caption = head + message;

            if (logcatOutput) {
                Log.i(tag, caption);
            }
        }

    }

    public static void warnTagged(final String tag, final String message) {
		if (!loggingEnabled) {
			return;
		}

        if (warnEnabled) {

            final String head = SodaLogger.buildPrefix(tag);
            final String caption = head + message;

            if (logcatOutput) {
                Log.w(tag, caption);
            }
            
        }

    }

    public static void errorTagged(final String tag, final String message) {
		if (!loggingEnabled) {
			return;
		}

        if (errorEnabled) {

            final String head = SodaLogger.buildPrefix(tag);
            final String caption = head + message;

            if (logcatOutput) {
                Log.e(tag, caption);
            }
        }

    }

    public static void verbose(final String message) {
		if (!loggingEnabled) {
			return;
		}

		if (verboseEnabled) {

			// With frames 0 VMStack, 1 Thread, 2 getCallerClassName and 3 verbose, index 4 is the
			// caller. The same layout holds in info, debug, warn and error.
			String tag = SodaLogger.getCallerClassName(4);
			if (TextUtils.isEmpty(tag)) {
				tag = defaultTag;
			}
			final int lineNumber = SodaLogger.getCallerLineNumber(4);

			final String head = "[" + lineNumber + "] ";
			final String caption = head + message;

			if (logcatOutput) {
				Log.v(tag, caption);
			}
		}

    }

    public static void info(final String message) {
		if (!loggingEnabled) {
			return;
		}
		
		if (infoEnabled) {

			String tag = SodaLogger.getCallerClassName(4);
			if (TextUtils.isEmpty(tag)) {
				tag = defaultTag;
			}
			final int lineNumber = SodaLogger.getCallerLineNumber(4);

			final String head = "[" + lineNumber + "] ";
			final String caption = head + message;
			
			if (logcatOutput) {
				Log.i(tag, caption);
			}
		}

    }

    public static void debug(final String message) {
		if (!loggingEnabled) {
			return;
		}

		if (debugEnabled) {

			String tag = SodaLogger.getCallerClassName(4);
			if (TextUtils.isEmpty(tag)) {
				tag = defaultTag;
			}
			final int lineNumber = SodaLogger.getCallerLineNumber(4);

			final String head = "[" + lineNumber + "] ";
			final String caption = head + message;

			if (logcatOutput) {
				Log.d(tag, caption);
			}

		}
    }

    public static void warn(final String message) {

		if (!loggingEnabled) {
			return;
		}

		if (warnEnabled) {

			String tag = SodaLogger.getCallerClassName(4);
			if (TextUtils.isEmpty(tag)) {
				tag = defaultTag;
			}
			final int lineNumber = SodaLogger.getCallerLineNumber(4);

			final String head = "[" + lineNumber + "] ";
			final String caption = head + message;
			
			if (logcatOutput) {
				Log.w(tag, caption);
			}
		}

    }

    public static void error(final String message) {
		if (!loggingEnabled) {
			return;
		}

		if (errorEnabled) {

			String tag = SodaLogger.getCallerClassName(4);
			if (TextUtils.isEmpty(tag)) {
				tag = defaultTag;
			}
			final int lineNumber = SodaLogger.getCallerLineNumber(4);

			final String head = "[" + lineNumber + "] ";
			final String caption = head + message;

			if (logcatOutput) {
				Log.e(tag, caption);
			}

		}

    }

    private static String buildPrefix(final String tag) {

        final StackTraceElement[] arr = Thread.currentThread().getStackTrace();

        String full = "";

        StringBuffer sb = new StringBuffer();

        /*

         * [ 0 VMStack class

         * [ 1 Thread class

         * [ 2 SodaLogger.buildPrefix

         * [ 3 SodaLogger.method

         * [ 4 the caller!!!

         */

        final int targetDepth = 4;
        // Frame 4 is whoever called the public Tagged method, as for getCallerClassName(4) in the
        // untagged methods; a shallower stack logs an error and gives an empty prefix.
        if (targetDepth >= arr.length) {

                Log.e(defaultTag,"Invalid depth of call stack! - " + targetDepth);

        } else {

            final String[] tokens = //
                    arr[targetDepth].getClassName().split("\\.");

            sb.append("[" + tokens[tokens.length - 1]).append(":" + arr[targetDepth].getLineNumber() + "] ");

            full = sb.toString();

        }

        // second check
        if (!TextUtils.isEmpty(tag)) {
            // getCallerClassName adds a frame, so index 5 is the caller here. If the tag already
            // equals the caller's simple class name, the class is dropped and "[42] " is used
            // instead.
            if (tag.equals(SodaLogger.getCallerClassName(5))) {

                final int lineNumber = SodaLogger.getCallerLineNumber(5);
                full = "[" + lineNumber + "] ";
            }
        }

        return full;
    }

	private static String getCallerClassName(final int depth) {

		final StackTraceElement[] arr = Thread.currentThread().getStackTrace();

		final String[] tokens = //

				arr[depth].getClassName().split("\\.");

		// Keeps the part after the last dot; a nested class keeps its "$" suffix, as in
		// "Outer$Inner".
		return tokens[tokens.length - 1];
	}

	private static int getCallerLineNumber(final int depth) {

		final StackTraceElement[] arr = Thread.currentThread().getStackTrace();

		return arr[depth].getLineNumber();
	}

	/**
	 * Dynamic caller location resolve.
	 */
	@SuppressWarnings("unused")
	public static String getCallerLocation() {

		final StackTraceElement[] arr = Thread.currentThread().getStackTrace();

		int depth = 4;

		final String[] tokens = //

				arr[depth].getClassName().split("\\.");

		String classShort = tokens[tokens.length - 1];
		// A simple name of one character or none is replaced by the fully qualified class name.
		if (classShort.length() <= 1) {
			classShort = arr[depth].getClassName();
		}

		final int lineNumber = arr[depth].getLineNumber();

		return "[" + classShort + ":" + lineNumber + "]";

	}

	/**
	 * Ignores the given throwable.
	 */
	public static void logThrowable(Throwable e) {
	}
	
	
	/**
	 * Ignores the given exception.
	 */
	public static void logException(Exception e) {
	}


}
