/*
 * Activity history list response. The activities key deserializes into CrimActivity entries
 * alongside the ResponseCode.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.CrimActivity;
import net.ixtaren.model.ResponseCode;

public class GetHistoryListRes {

    @SerializedName("activities") public CrimActivity[] mActivities;
    @SerializedName("responseCode") public ResponseCode mResponseCode;
}
