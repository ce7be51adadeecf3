/*
 * Login response holding the access token, user and company identity, app enablement, a password
 * reminder value and a list of phone numbers.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.ResponseCode;

public class SetLoginRes {

    /**
     * Unlike most responses here, the ResponseCode field is named mCode.
     */
    @SerializedName("responseCode") public ResponseCode mCode;
    @SerializedName("accessToken") public String mAccessToken;
    @SerializedName("userType") public String mUserType;
    @SerializedName("userName") public String mUserName;
    @SerializedName("adminId") public String mAdminId;
    @SerializedName("companyCode") public String mCompanyCode;
    @SerializedName("companyName") public String mCompanyName;
    @SerializedName("departmentCode") public String mDepartmentCode;
    @SerializedName("birthday") public String mBirthday;
    @SerializedName("enableApp") public boolean mEnableApp;
    /**
     * EnableApp and passwdReminder are primitives, so keys that are absent read as false and 0.
     */
    @SerializedName("passwdReminder") public int mPasswdReminder;
    @SerializedName("phoneNumberList") public String[] mPhoneNumberList;
}
