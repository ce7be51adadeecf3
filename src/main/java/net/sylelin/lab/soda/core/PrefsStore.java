/*
 * Keeps the app's settings in the default SharedPreferences through static getters and setters
 * that all share one stored application context. That context must be set first, either by init or
 * lazily through ensureContext for the methods that take a Context. Until then the context-free
 * getters return their hard-coded defaults and the setters do nothing. Timestamps are stored one
 * per content URI, keyed by the URI string. init also copies the stored content-observer flag into
 * a public static field. Every write uses commit, so the value is saved before the setter returns.
 */
package net.sylelin.lab.soda.core;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import net.sylelin.lab.soda.core.UriConstants;

public final class PrefsStore
{
	/**
	 * Set only by init, to the caller's application context. Every read and write goes through it,
	 * and while it is null the getters return their defaults.
	 */
	private static Context appContext;

	/**
	 * 10 * 60 * 1000 = 600,000, which is ten minutes when read as milliseconds; it is returned
	 * when no polling duration is stored or no context can be found.
	 */
	private static long defaultPollingDuration = 10 * 60 * 1000;

	/**
	 * A snapshot of the stored content_observer_supported flag taken when init runs; later writes
	 * through markContentObserverSupported do not update it.
	 */
	public static boolean contentObserverSupported = false;

	public static void init(Context context)
	{
		if (context == null)
		{
			// A null context fails here at once, instead of leaving every later call quietly
			// returning defaults.
			throw new RuntimeException("Context is null !!");
		}

		appContext = context.getApplicationContext();

		// This must follow the assignment above. With appContext already set, ensureContext
		// returns it rather than calling init again, which would otherwise recurse without end.
		contentObserverSupported = isContentObserverSupported(context);
	}

	public static Context getAppContext()
	{
		return PrefsStore.appContext;
	}

	public static boolean getDisplayNameViewMode()
	{
		if (PrefsStore.appContext != null)
		{
			return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("display_name_view_mode",
					false);
		}

		return false;
	}

	public static void setDisplayNameViewMode(boolean value)
	{
		if (PrefsStore.appContext != null)
		{
			PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean("display_name_view_mode", value)
					.commit();
		}
	}

	public static int getMaxRecipients()
	{
		if (PrefsStore.appContext != null)
		{
			// 20 is used both when nothing is stored and when there is no context, so callers
			// cannot tell the two cases apart.
			return PreferenceManager.getDefaultSharedPreferences(appContext).getInt("max_recipient", 20);
		}

		return 20;
	}

	public static void setMaxRecipients(int value)
	{
		if (PrefsStore.appContext != null)
		{
			PreferenceManager.getDefaultSharedPreferences(appContext).edit().putInt("max_recipient", value).commit();
		}
	}

	@Deprecated
	public static int getThroughputTph()
	{
		if (PrefsStore.appContext != null)
		{
			// -1 means no throughput is set; Throttle treats any value of 0 or less as no delay.
			return PreferenceManager.getDefaultSharedPreferences(appContext).getInt("throughput_tph", -1);
		}

		return -1;
	}

	@Deprecated
	public static void setThroughputTph(int value)
	{
		if (PrefsStore.appContext != null)
		{
			PreferenceManager.getDefaultSharedPreferences(appContext).edit().putInt("throughput_tph", value).commit();
		}
	}

	public static long getLastTransactionTimestamp()
	{
		if (PrefsStore.appContext != null)
		{
			// -1 when no timestamp has been stored or there is no context yet.
			return PreferenceManager.getDefaultSharedPreferences(appContext).getLong("last_transaction_timestamp", -1);
		}

		return -1;
	}

	public static void setLastTransactionTimestamp(long value)
	{
		if (PrefsStore.appContext != null)
		{
			PreferenceManager.getDefaultSharedPreferences(appContext).edit().putLong("last_transaction_timestamp", value)
					.commit();
		}
	}

	public static int getMaxSmsLength()
	{
		if (PrefsStore.appContext != null)
		{
			// 140 is the fallback for both a missing key and a missing context.
			return PreferenceManager.getDefaultSharedPreferences(appContext).getInt("max_sms_length", 140);
		}

		return 140;
	}

	public static void setMaxSmsLength(int value)
	{
		if (PrefsStore.appContext != null)
		{
			PreferenceManager.getDefaultSharedPreferences(appContext).edit().putInt("max_sms_length", value).commit();
		}
	}

	public static long getObserverPollingDuration(Context ctx)
	{
		// The Context argument lets this work before init, because ensureContext initializes the
		// store from ctx when needed.
		if (ensureContext(ctx) == null)
		{
			return defaultPollingDuration;
		}

		return PreferenceManager.getDefaultSharedPreferences(appContext).getLong("observer_polling_duration",
				defaultPollingDuration);
	}

	public static void setObserverPollingDuration(Context ctx, long value)
	{
		if (ensureContext(ctx) != null)
		{
			PreferenceManager.getDefaultSharedPreferences(appContext).edit()
					.putLong("observer_polling_duration", value).commit();
		}
	}

	/**
	 * Writes under the MMS sent key, which getDefaultTimestamp reads.
	 */
	public static void setDefaultTimestamp(long value)
	{
		// Uses only the stored context, so before init this writes nothing.
		putTimestampForUri(appContext, UriConstants.MMS_SENT_URI, value);
	}

	public static long getDefaultTimestamp()
	{
		// Returns -1 before init or when nothing is stored under that key.
		return getTimestampForUri(appContext, UriConstants.MMS_SENT_URI);
	}

	public static void setTimestamp(Context ctx, long timestamp)
	{
		// Writes the same key as setDefaultTimestamp, but here ctx can initialize the store first.
		putTimestampForUri(ctx, UriConstants.MMS_SENT_URI, timestamp);
	}

	public static void putTimestampForUri(Context ctx, Uri uri, long timestamp)
	{
		if (ensureContext(ctx) != null)
		{
			PreferenceManager.getDefaultSharedPreferences(appContext).edit().putLong(uri.toString(), timestamp)
					.commit();
		}
	}

	public static long getTimestampForUri(Context ctx, Uri uri)
	{
		if (ensureContext(ctx) != null)
		{
			return PreferenceManager.getDefaultSharedPreferences(appContext).getLong(uri.toString(), -1);
		}

		return -1;
	}

	public static void setUseContentObserver(Context ctx, boolean value)
	{
		if (ensureContext(ctx) != null)
		{
			PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean("use_content_observer", value)
					.commit();
		}
	}

	public static boolean getUseContentObserver(Context ctx)
	{
		if (ensureContext(ctx) != null)
		{
			return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("use_content_observer", false);
		}

		return false;
	}

	public static void markContentObserverSupported(Context ctx, boolean value)
	{
		if (ensureContext(ctx) != null)
		{
			// Writes under content_observer_supported, which isContentObserverSupported reads; the
			// static field only picks it up on the next init.
			PreferenceManager.getDefaultSharedPreferences(appContext).edit()
					.putBoolean("content_observer_supported", true).commit();
		}
	}

	public static boolean isContentObserverSupported(Context ctx)
	{
		if (ensureContext(ctx) != null)
		{
			return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("content_observer_supported",
					false);
		}

		return false;
	}

	public static void markMmsWapPushSupported(Context ctx, boolean value)
	{
		if (ensureContext(ctx) != null)
		{
			PreferenceManager.getDefaultSharedPreferences(appContext).edit()
					.putBoolean("mms_wap_push_supported", true).commit();
		}
	}

	public static boolean isMmsWapPushSupported(Context ctx)
	{
		if (ensureContext(ctx) != null)
		{
			return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("mms_wap_push_supported", false);
		}

		return false;
	}

	public static void markMmsTransactionCompletedSupported(Context ctx, boolean value)
	{
		if (ensureContext(ctx) != null)
		{
			PreferenceManager.getDefaultSharedPreferences(appContext).edit()
					.putString("mms_transaction_completed_supported", "true").commit();
		}
	}

	// initializes the stored application context on first use; returns null when no context is available
	private static Context ensureContext(Context ctx)
	{
		// There are three cases. If both contexts are null, it returns null and callers fall back
		// to defaults. If only appContext is missing, init stores ctx's application context and
		// ctx is returned. Otherwise appContext is returned. Callers only test the result for null
		// and then use appContext directly.
		if (ctx == null && appContext == null)
			return null;
		else if (appContext == null)
			init(ctx.getApplicationContext());
		else
			ctx = appContext;

		return ctx;
	}
}
