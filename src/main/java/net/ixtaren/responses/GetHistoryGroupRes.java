/*
 * Maps the groupMessages key to GroupActivity entries plus the ResponseCode. The array is null
 * when the key is missing.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.GroupActivity;
import net.ixtaren.model.ResponseCode;

public class GetHistoryGroupRes {

    @SerializedName("groupMessages") public GroupActivity[] mGroupMessage;
    @SerializedName("responseCode") public ResponseCode mResponseCode;
}
