/*
 * Today's and this month's message counters and remaining cash balances, all ints, with the
 * ResponseCode.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.ResponseCode;

public class GetMessageStatisticRes {

    /**
     * These int counters stay 0 when their keys are missing from the JSON.
     */
    @SerializedName("todaySentCount") public int mTodaySentCount;
    @SerializedName("todayMaxCount") public int mTodayMaxCount;
    @SerializedName("monthlyOverCount") public int mMonthlyOverCount;
    @SerializedName("monthlyOverMaxCount") public int mMonthlyOverMaxCount;
    @SerializedName("remindCash") public int mRemindCash;
    @SerializedName("remindFreeCash") public int mRemindFreeCash;
    @SerializedName("responseCode") public ResponseCode mResponseCode;
}
