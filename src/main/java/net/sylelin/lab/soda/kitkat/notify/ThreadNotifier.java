package net.sylelin.lab.soda.kitkat.notify;

import android.content.Context;
import android.net.Uri;

import net.sylelin.lab.soda.core.UriConstants;

/**
 * Tells the observers of a conversation thread that its messages changed.
 */
public final class ThreadNotifier {

	private static final ThreadNotifier sInstance = new ThreadNotifier();

	public static ThreadNotifier getInstance() {
		return sInstance;
	}

	public void invalidateThread(Context context, Long threadId) {
		if (threadId != null) {
			context.getContentResolver().notifyChange(
					Uri.withAppendedPath(UriConstants.CONVERSATIONS_URI, String.valueOf(threadId)), null);
		}
	}
}
