package net.ixtaren.requests;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.crim.Crim;
import net.ixtaren.utils.CrimAppPref;

/**
 * Request body of /activity/group, one page of the recipients of a group send.
 */
public class GetHistoryGroupReq {

    /**
     * Read from the preferences at construction; empty when no token is stored.
     */
    @SerializedName("accessToken") public String mAccessToken = CrimAppPref.getStringValue(Crim.getInstance().getApplicationContext(), "access_token", "");
    @SerializedName("actKey") public int mActKey;
    /**
     * Both page and size stay 0 unless they are set.
     */
    @SerializedName("page") public int mPage;
    @SerializedName("size") public int mSize;

    public void setActKey(int actKey) {
        mActKey = actKey;
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setSize(int size) {
        mSize = size;
    }
}
