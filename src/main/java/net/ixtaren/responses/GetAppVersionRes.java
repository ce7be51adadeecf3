/*
 * Response giving the app version as a raw, unparsed string plus the ResponseCode.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.ResponseCode;

public class GetAppVersionRes {

    @SerializedName("appVersion") public String mAppVersion;
    @SerializedName("responseCode") public ResponseCode mResponseCode;
}
