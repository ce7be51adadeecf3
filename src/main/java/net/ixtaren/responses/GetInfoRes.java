/*
 * Gson target for a user profile response: identity, company, contact and app-registration details
 * plus the ResponseCode. Every field is a plain String except passwdReminder, enableApp and the
 * ResponseCode.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.ResponseCode;

public class GetInfoRes {

    @SerializedName("responseCode") public ResponseCode mResponseCode;
    @SerializedName("userInfoId") public String mUserInfoId;
    @SerializedName("userId") public String mUserId;
    @SerializedName("address") public String mAddress;
    @SerializedName("birthday") public String mBirthday;
    @SerializedName("gender") public String mGender;
    @SerializedName("compCode") public String mCompCode;
    @SerializedName("companyName") public String mCompanyName;
    @SerializedName("level") public String mLevel;
    @SerializedName("salesRep") public String mSalesRep;
    @SerializedName("email") public String mEmail;
    @SerializedName("profileImage") public String mProfileImage;
    /**
     * Primitive field, so a missing passwdReminder key reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    @SerializedName("passwdReminder") public int mPasswdReminder;
    /**
     * Likewise, a missing enableApp key leaves false.
     */
    @SerializedName("enableApp") public boolean mEnableApp;
    @SerializedName("appPhoneNumber") public String mAppPhoneNumber;
    @SerializedName("appCarrier") public String mAppCarrier;
    @SerializedName("userName") public String mUserName;
    @SerializedName("telNumber") public String mTelNumber;
    @SerializedName("userPhoneNumber") public String mUserPhoneNumber;
}
