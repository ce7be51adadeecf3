/*
 * Records one activity sent to a group: its type, the recipients array, message title and text, up
 * to three file URLs and a time.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

public class GroupActivity {
    @SerializedName("actType")
    public String mActType;

    @SerializedName("recipients")
    public CrimGroupRecipient[] mRecipients;

    @SerializedName("msgTitle")
    public String mMsgTitle;

    /**
     * The createAt key is stored in mDateTime as a long.
     */
    @SerializedName("createAt")
    public long mDateTime;

    @SerializedName("msgText")
    public String mMsgText;

    @SerializedName("msgFileUrl1")
    public String mMsgFileUrl1;

    @SerializedName("msgFileUrl2")
    public String mMsgFileUrl2;

    @SerializedName("msgFileUrl3")
    public String mMsgFileUrl3;
}
