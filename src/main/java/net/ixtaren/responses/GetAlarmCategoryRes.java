/*
 * Alarm category list response with the ResponseCode. Gson leaves the array null when its key is
 * absent.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.AlarmCategory;
import net.ixtaren.model.ResponseCode;

public class GetAlarmCategoryRes {

    @SerializedName("categoryList") public AlarmCategory[] mCategoryList;
    @SerializedName("responseCode") public ResponseCode mResponseCode;
}
