package net.ixtaren.requests;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.crim.Crim;
import net.ixtaren.utils.CrimAppPref;

/**
 * Request body of /statistic/usage/daily, the messages sent per day of one month.
 */
public class GetDailyStatisticReq {

    /**
     * Read from the preferences at construction; empty when no token is stored.
     */
    @SerializedName("accessToken") public String mAccessToken = CrimAppPref.getStringValue(Crim.getInstance().getApplicationContext(), "access_token", "");
    /**
     * Null until setYearMonth is called.
     */
    @SerializedName("yearMonth") public String mYearMonth;

    /** The month as yyyyMM. */
    public void setYearMonth(String yearMonth) {
        mYearMonth = yearMonth;
    }
}
