/*
 * App auth response with a newPhoneNumber flag, false when absent, plus the ResponseCode.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.ResponseCode;

public class SetAppAuthRes {
    @SerializedName("newPhoneNumber") public boolean mNewPhoneNumber;
    @SerializedName("responseCode") public ResponseCode mResponseCode;
}
