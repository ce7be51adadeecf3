package net.ixtaren.requests;

import com.google.gson.annotations.SerializedName;

/**
 * The phone's device information.
 */
public class SetDeviceInfoReq {

    /**
     * There are no setters; fields are assigned directly, and unset ones stay null.
     */
    @SerializedName("devId") public String mDevID;
    @SerializedName("osVersion") public String mOsVersion;
    @SerializedName("appVersion") public String mAppVersion;
    @SerializedName("model") public String mModel;
    @SerializedName("pushToken") public String mPushToken;
    @SerializedName("phoneNumber") public String mPhoneNumber;
}
