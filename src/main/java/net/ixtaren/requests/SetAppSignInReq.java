package net.ixtaren.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of /account/app/signin: binds this phone number to the account.
 */
public class SetAppSignInReq {

    @SerializedName("accessToken") public String mAccessToken;
    /**
     * The same code that /account/app/confirm accepted; AppAuthActivity passes it unchanged.
     */
    @SerializedName("pushTokenAuthCode") public int mPushTokenAuthCode;
    @SerializedName("phoneNumber") public String mPhoneNumber;

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setPushTokenAuthCode(int pushTokenAuthCode) {
        mPushTokenAuthCode = pushTokenAuthCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }
}
