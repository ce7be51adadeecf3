/*
 * The JSON key ddayAlarmList lands in a field named mAlarmList. GetAlarmListRes uses that same
 * field name for a different element type.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.DdayAlarmModel;
import net.ixtaren.model.ResponseCode;

public class GetDdayAlarmListRes {

    @SerializedName("ddayAlarmList") public DdayAlarmModel[] mAlarmList;
    @SerializedName("responseCode") public ResponseCode mResponseCode;
}
