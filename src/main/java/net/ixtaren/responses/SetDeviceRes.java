/*
 * Reports its outcome as a bare int code, not a ResponseCode object.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

public class SetDeviceRes {
    @SerializedName("code") public int mCode;
}
