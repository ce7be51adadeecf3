/*
 * Describes a person's last action: mFeedType holds one of the TYPE_ codes below, next to a
 * contents string and a createdAt string.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

public class TreviActionInfo {
	/**
	 * The codes run 0, 1, 3, 4, 5; no constant here uses 2.
	 */
	public static final int TYPE_RECEIVE_MESSAGE = 0;
	public static final int TYPE_SEND_MESSAGE = 1;
	public static final int TYPE_RECEIVE_CALL = 3;
	public static final int TYPE_SEND_CALL = 4;
	public static final int TYPE_MISSED_CALL = 5;
	
	@SerializedName("feedType")
	public int mFeedType;

	@SerializedName("contents")
	public String mContents;
	
	@SerializedName("createdAt")
	public String mCreatedAt;
}
