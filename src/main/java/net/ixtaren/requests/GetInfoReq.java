package net.ixtaren.requests;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.crim.Crim;
import net.ixtaren.utils.CrimAppPref;

/**
 * Request body of /user/info, which checks the stored access token.
 */
public class GetInfoReq {

    /**
     * This is the token being checked, read when the request is built.
     */
    @SerializedName("accessToken") public String mAccessToken = CrimAppPref.getStringValue(Crim.getInstance().getApplicationContext(), "access_token", "");
}
