package net.sylelin.lab.soda.kitkat.data;

import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;

import net.sylelin.lab.soda.core.UriConstants;

/**
 * Names one conversation thread of the message store.
 */
public final class ConversationKey {

	private final long mThreadId;

	private ConversationKey(long threadId) {
		mThreadId = threadId;
	}

	public static ConversationKey forThreadId(Context context, long threadId, boolean allowQuery) {
		return new ConversationKey(threadId);
	}

	/** The thread id of the conversation with this address, created when there is none yet. */
	public static long getThreadIdForAddress(Context context, String address) {
		return Telephony.Threads.getOrCreateThreadId(context, address);
	}

	/** content://mms-sms/conversations/&lt;thread id&gt; */
	public Uri getUri() {
		return Uri.withAppendedPath(UriConstants.CONVERSATIONS_URI, String.valueOf(mThreadId));
	}

	@Override
	public String toString() {
		return "ConversationKey[" + mThreadId + "]";
	}
}
