/*
 * Sign-in response whose only content is the ResponseCode object.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.ResponseCode;

public class SetAppSignInRes {

    @SerializedName("responseCode") public ResponseCode mResponseCode;
}
