/*
 * Maps the JSON key dailyUsages onto mDailyUsage, an array of DailyUsage entries, beside the
 * ResponseCode.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.DailyUsage;
import net.ixtaren.model.ResponseCode;

public class GetDailyStatisticRes {

    @SerializedName("dailyUsages") public DailyUsage[] mDailyUsage;
    @SerializedName("responseCode") public ResponseCode mResponseCode;
}
