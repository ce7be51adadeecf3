/*
 * Gson target that holds only the response code read from the responseCode key.
 */
package net.ixtaren.callback;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.ResponseCode;

public class TreviCallbackMessage {

	@SerializedName("responseCode")
	public ResponseCode mResponseCode;

}
