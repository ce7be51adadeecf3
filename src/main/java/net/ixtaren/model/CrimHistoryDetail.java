/*
 * Holds the detail of one history activity: its key and type, a message type, title, text and
 * memo, up to three file URLs, and its timing values.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

public class CrimHistoryDetail {
    @SerializedName("activityKey")
    public int mActivityKey;

    @SerializedName("activityType")
    public String mActivityType;

    @SerializedName("msgType")
    public String mMsgType;

    /**
     * callTime is an int while createAt is a long, so the two cannot be mixed without conversion.
     */
    @SerializedName("callTime")
    public int mCallTime;

    @SerializedName("msgTitle")
    public String mMsgTitle;

    @SerializedName("msgText")
    public String mMsgText;

    @SerializedName("memoText")
    public String mMemoText;

    @SerializedName("msgFileUrl1")
    public String mMsgFileUrl1;

    @SerializedName("msgFileUrl2")
    public String mMsgFileUrl2;

    @SerializedName("msgFileUrl3")
    public String mMsgFileUrl3;

    /**
     * The JSON key is createAt, not the createdAt used by other models.
     */
    @SerializedName("createAt")
    public long mCreateAt;
}
