/*
 * Gathers the content URIs the program uses as constants of an interface, so any class can refer
 * to them without an instance. Two of them come from static helper methods that run once, when the
 * interface is initialized. For each helper, only its return value becomes the constant, not the
 * earlier assignments inside it. The rest are parsed directly from fixed strings.
 */
package net.sylelin.lab.soda.core;

import android.net.Uri;

public interface UriConstants
{
	public static final Uri SMS_PROVIDER_URI = initSmsProviderUri();

	@SuppressWarnings("unused")
	static Uri initSmsProviderUri()
	{
		Uri uri = Uri.parse("content://com.lge.messageprovider");
		uri = Uri.parse("content://com.lge.messageprovider/msg");

		uri = Uri.parse("content://com.btb.sec.mms.provider");
		uri = Uri.parse("content://com.btb.sec.mms.provider/message");

		uri = Uri.parse("content://com.sec.mms.provider");
		uri = Uri.parse("content://com.sec.mms.provider/message");
		return Uri.parse("content://sec.message.sms");
	}

	public static final Uri MMS_PROVIDER_URI = initMmsProviderUri();

	@SuppressWarnings("unused")
	static Uri initMmsProviderUri()
	{
		Uri uri = Uri.parse("content://sec.message.mms");
		uri = Uri.parse("content://sec.message.mms-sms");

		uri = Uri.parse("content://sec.message.mms-rsp");
		uri = Uri.parse("content://sec.message.transaction");
		uri = Uri.parse("content://sec.message.media");
		uri = Uri.parse("content://sec.message.box");

		uri = Uri.parse("sec.message.settings");
		uri = Uri.parse("sec.message.extra");

		uri = Uri.parse("content://sec.message.personal");
		uri = Uri.parse("content://com.sec.mms.provider");
		uri = Uri.parse("content://sec.message.mmsattchcontent");

		uri = Uri.parse("content://com.sec.mms.provider/message/inbox");
		return Uri.parse("content://com.sec.mms.provider/message/sent");
	}

	public static final Uri MMS_SMS_URI = Uri.parse("content://mms-sms");
	public static final Uri CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations");
	public static final Uri CONVERSATIONS_SIMPLE_URI = Uri.parse("content://mms-sms/conversations?simple=true");

	public static final Uri SMS_URI = Uri.parse("content://sms");
	public static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
	public static final Uri SMS_SENT_URI = Uri.parse("content://sms/sent");
	public static final Uri MMS_URI = Uri.parse("content://mms");
	public static final Uri MMS_INBOX_URI = Uri.parse("content://mms/inbox");
	/**
	 * PrefsStore uses this URI's string as the key for its default timestamp, in both
	 * setDefaultTimestamp and setTimestamp.
	 */
	public static final Uri MMS_SENT_URI = Uri.parse("content://mms/sent");
	public static final Uri MMS_PART_URI = Uri.parse("content://mms/part");
}
