/*
 * Describes a message being sent: type, recipient numbers, title, contents and attachment strings,
 * each read straight from JSON.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.RecipientNumber;
import net.ixtaren.model.ResponseCode;

public class GetSendingMessageInfoRes {

    @SerializedName("messageType") public String mMessageType;
    /**
     * The key recipientNumberList maps to mRecipientNumber, which is singular in name but an
     * array.
     */
    @SerializedName("recipientNumberList") public RecipientNumber[] mRecipientNumber;
    @SerializedName("title") public String mTitle;
    @SerializedName("contents") public String mContents;
    @SerializedName("attachFileList") public String[] mAttachFileList;
    @SerializedName("responseCode") public ResponseCode mResponseCode;
}
