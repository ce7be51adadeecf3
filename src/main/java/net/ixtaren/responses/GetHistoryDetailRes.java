/*
 * Reads the activities key as CrimHistoryDetail entries. GetHistoryListRes reads the same key as
 * CrimActivity instead.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.CrimHistoryDetail;
import net.ixtaren.model.ResponseCode;

public class GetHistoryDetailRes {

    @SerializedName("activities") public CrimHistoryDetail[] mHistoryDetails;
    @SerializedName("responseCode") public ResponseCode mResponseCode;
}
