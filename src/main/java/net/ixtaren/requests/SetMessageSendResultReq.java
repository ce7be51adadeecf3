/*
 * Gson request body that reports per-recipient send results for one send id. It takes its token
 * from CrimAppPref under the access_token key at construction. The send id and the result list
 * stay null until their setters run.
 */
package net.ixtaren.requests;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import net.ixtaren.model.PhoneMessageResult;
import net.ixtaren.utils.CrimAppPref;

public class SetMessageSendResultReq {

    @SerializedName("accessToken") public String mAccessToken;
    @SerializedName("sendId") public String mSendId;
    @SerializedName("resultList") public PhoneMessageResult[] mResultList;

    /**
     * Constructor
     * @param context Context
     */
    public SetMessageSendResultReq(Context context) {

        mAccessToken = CrimAppPref.getStringValue(context, "access_token", "");
    }

    /**
     * setSendId
     * @param sendId String
     */
    public void setSendId(String sendId) {
        mSendId = sendId;
    }

    /**
     * setResultList
     * @param list ArrayList<PhoneMessageResult>
     */
    public void setResultList(ArrayList<PhoneMessageResult> list) {
        // Pre-sizing lets toArray fill this array in place. An empty list gives a zero-length
        // array, and a null list throws on size().
        mResultList = new PhoneMessageResult[list.size()];
        mResultList = list.toArray(mResultList);
    }
}
