package net.ixtaren.requests;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.crim.Crim;
import net.ixtaren.utils.CrimAppPref;

/**
 * Request body of /activity/list, one page of one customer's activities, newest first.
 */
public class GetHistoryDetailReq {

    /**
     * Read from the preferences at construction; empty when no token is stored.
     */
    @SerializedName("accessToken") public String mAccessToken = CrimAppPref.getStringValue(Crim.getInstance().getApplicationContext(), "access_token", "");
    @SerializedName("customerId") public String mCustomerId;
    /**
     * Both page and size stay 0 unless they are set.
     */
    @SerializedName("page") public int mPage;
    @SerializedName("size") public int mSize;

    public void setCustomerId(String customerId) {
        mCustomerId = customerId;
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setSize(int size) {
        mSize = size;
    }
}
