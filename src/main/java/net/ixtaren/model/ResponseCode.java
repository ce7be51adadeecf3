/*
 * Carries a numeric response code with its message and an extra comment string, each read from the
 * key of the same name.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

public class ResponseCode {
    @SerializedName("responseCode")
    public int mResponseCode;

    @SerializedName("responseMessage")
    public String mResponseMessage;

    @SerializedName("comment")
    public String mComment;
}
