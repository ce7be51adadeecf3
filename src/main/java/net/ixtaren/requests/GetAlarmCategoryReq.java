package net.ixtaren.requests;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.crim.Crim;
import net.ixtaren.utils.CrimAppPref;

/**
 * Request body of /reminder/category/list, the user's reminder categories.
 */
public class GetAlarmCategoryReq {

    /**
     * Read from the preferences when the request is built; empty when no token is stored.
     */
    @SerializedName("accessToken") public String mAccessToken = CrimAppPref.getStringValue(Crim.getInstance().getApplicationContext(), "access_token", "");
}
