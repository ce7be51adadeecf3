package net.ixtaren.requests;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.crim.Crim;
import net.ixtaren.utils.CrimAppPref;

/**
 * Request body of /activity/recent, the latest activity of each customer.
 */
public class GetHistoryListReq {

    /**
     * Read from the preferences when the request is built; empty when no token is stored.
     */
    @SerializedName("accessToken") public String mAccessToken = CrimAppPref.getStringValue(Crim.getInstance().getApplicationContext(), "access_token", "");
}
