package net.ixtaren.requests;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.utils.CrimAppPref;

/**
 * Request body of /phone/number/info: the customer who has this phone number.
 */
public class GetUserInfoReq {

    @SerializedName("accessToken") public String mAccessToken;
    @SerializedName("phoneNumber") public String mPhoneNumber;

    public GetUserInfoReq(Context context) {
        // The token is read through the given context at construction. Later changes to the stored
        // token are not seen.
        mAccessToken = CrimAppPref.getStringValue(context, "access_token", "");
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }
}
