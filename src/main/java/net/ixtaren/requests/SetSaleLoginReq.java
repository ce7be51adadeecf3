/*
 * Sales login request that pairs a caller-set id and password with a stored access token.
 */
package net.ixtaren.requests;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.crim.Crim;
import net.ixtaren.utils.CrimAppPref;

public class SetSaleLoginReq {

    @SerializedName("accessToken") public String mAccessToken;
    @SerializedName("id") public String mId;
    @SerializedName("password") public String mPassword;

    public SetSaleLoginReq() {
        // This reads through the Crim singleton's application context, so Crim must exist before
        // construction.
        mAccessToken = CrimAppPref.getStringValue(Crim.getInstance().getApplicationContext(), "access_token", "");
    }
}
