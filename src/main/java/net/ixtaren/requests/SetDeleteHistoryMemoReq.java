package net.ixtaren.requests;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.crim.Crim;
import net.ixtaren.utils.CrimAppPref;

/**
 * Request body of /activity/delete, the activity keys of the memos to delete.
 */
public class SetDeleteHistoryMemoReq {

    @SerializedName("accessToken") public String mAccessToken = CrimAppPref.getStringValue(Crim.getInstance().getApplicationContext(), "access_token", "");
    /**
     * The array is kept as given, not copied, so later changes to it show in the body.
     */
    @SerializedName("keys") public String[] mKeys;

    public void setKeys(String[] keys) {
        mKeys = keys;
    }
}
