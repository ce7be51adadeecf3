/*
 * Wraps a person record under the data key as a TreviCallbackPerson.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.callback.TreviCallbackPerson;

public class GetPersonRes {

    @SerializedName("data") public TreviCallbackPerson mData;

}
