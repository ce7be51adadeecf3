package net.ixtaren.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of /account/app/confirm: the push code that arrived on this phone.
 */
public class SetAppAuthConfirmReq {

    @SerializedName("accessToken") public String mAccessToken;
    /**
     * An int, so Gson writes it as a JSON number.
     */
    @SerializedName("pushAuthCode") public int mPushAuthCode;

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setPushAuthCode(int pushAuthCode) {
        mPushAuthCode = pushAuthCode;
    }
}
