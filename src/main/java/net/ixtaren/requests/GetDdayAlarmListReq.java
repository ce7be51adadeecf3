package net.ixtaren.requests;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.crim.Crim;
import net.ixtaren.utils.CrimAppPref;

/**
 * Request body of /reminder/anniversary/get, the reminders around today.
 */
public class GetDdayAlarmListReq {

    /**
     * Read from the preferences when the request is built; empty when no token is stored.
     */
    @SerializedName("accessToken") public String mAccessToken = CrimAppPref.getStringValue(Crim.getInstance().getApplicationContext(), "access_token", "");
}
