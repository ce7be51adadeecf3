package net.ixtaren.requests;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.crim.Crim;
import net.ixtaren.utils.CrimAppPref;

/**
 * Request body of /reminder/anniversary/get: the reminders of one day, of a type and category.
 * categoryId comes first, so that GetAlarmListTransaction can cut "categoryId":0 with its comma.
 */
public class GetAlarmListReq {

    /**
     * Stays 0 when setCategoryId is not called.
     */
    @SerializedName("categoryId") public long mCategoryId;
    @SerializedName("viewDate") public long mViewDate;
    @SerializedName("categoryType") public String mCategoryType;
    /**
     * Read from the preferences when the request is built, so a token stored later is not picked
     * up.
     */
    @SerializedName("accessToken") public String mAccessToken = CrimAppPref.getStringValue(Crim.getInstance().getApplicationContext(), "access_token", "");

    public void setCategoryId(long categoryId) {
        mCategoryId = categoryId;
    }

    public void setViewDate(long viewDate) {
        mViewDate = viewDate;
    }

    public void setCategoryType(String categoryType) {
        mCategoryType = categoryType;
    }
}
