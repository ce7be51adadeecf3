package net.ixtaren.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of /account/signin.
 */
public class SetLoginReq {

    /**
     * Fields are assigned directly and stay null when unset.
     */
    @SerializedName("userId") public String mUserId;
    @SerializedName("password") public String mPassword;
}
