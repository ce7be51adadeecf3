/*
 * Like SetDeviceRes, reports its outcome as a plain int code field.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

public class SetExceptionInfoRes {
    @SerializedName("code") public int mCode;
}
