/*
 * Message quota counts, cash balances and per-type prices, all ints that read as 0 when absent,
 * with the ResponseCode.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.ResponseCode;

public class GetUsedMessageInfoRes {

    /**
     * Names differ from GetMessageStatisticRes: todayTotalCount and monthlyTotalOverCount here,
     * against todayMaxCount and monthlyOverMaxCount there.
     */
    @SerializedName("todaySentCount") public int mTodaySentCount;
    @SerializedName("todayTotalCount") public int mTodayTotalCount;
    @SerializedName("monthlyOverCount") public int mMonthlyOverCount;
    @SerializedName("monthlyTotalOverCount") public int mMonthlyTotalOverCount;
    @SerializedName("remindCash") public int mRemindCash;
    @SerializedName("remindFreeCash") public int mRemindFreeCash;
    @SerializedName("smsPrice") public int mSmsPrice;
    @SerializedName("lmsPrice") public int mLmsPrice;
    @SerializedName("mmsPrice") public int mMmsPrice;
    @SerializedName("responseCode") public ResponseCode mResponseCode;
}
