package net.ixtaren.requests;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.utils.CrimAppPref;

/**
 * Request body of /account/app/auth: asks the server to send the push code for binding this
 * phone to the account.
 */
public class SetAppAuthReq {

    @SerializedName("accessToken") public String mAccessToken;
    @SerializedName("phoneNumber") public String mPhoneNumber;
    @SerializedName("pushToken") public String mPushToken;

    public SetAppAuthReq(Context context) {
        // The stored GCM registration id, read at construction. It is empty until GCM has given
        // one.
        mPushToken = CrimAppPref.getStringValue(context, CrimAppPref.KEY_GCM_REG_ID, "");
    }

    /**
     * Access token and phone number come from the caller and are not read from the preferences.
     */
    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }
}
