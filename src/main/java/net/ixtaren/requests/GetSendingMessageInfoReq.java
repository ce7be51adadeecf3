package net.ixtaren.requests;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.utils.CrimAppPref;

/**
 * Request body of /message/phone/info: the template and recipients of one send.
 */
public class GetSendingMessageInfoReq {

    @SerializedName("accessToken") public String mAccessToken;
    @SerializedName("sendId") public String mSendId;

    public GetSendingMessageInfoReq(Context context) {
        // The token is read through the given context at construction. Later changes to the stored
        // token are not seen.
        mAccessToken = CrimAppPref.getStringValue(context, "access_token", "");
    }

    public void setSendId(String sendId) {
        mSendId = sendId;
    }
}
