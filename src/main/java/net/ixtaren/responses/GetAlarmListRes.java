/*
 * Pairs the alarmList array with the same ResponseCode object the other responses carry.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.AlarmModel;
import net.ixtaren.model.ResponseCode;

public class GetAlarmListRes {

    @SerializedName("alarmList") public AlarmModel[] mAlarmList;
    @SerializedName("responseCode") public ResponseCode mResponseCode;
}
