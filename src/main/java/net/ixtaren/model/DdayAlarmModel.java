/*
 * Holds an alarm with a type, customer name, phone number, an int dday and contents.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

public class DdayAlarmModel {
    @SerializedName("type")
    public String mType;

    @SerializedName("customerName")
    public String mCustomerName;

    @SerializedName("phoneNumber")
    public String mPhoneNumber;

    @SerializedName("dday")
    public int mDday;

    @SerializedName("contents")
    public String mContents;

    /**
     * Has no SerializedName key and starts false until set.
     */
    public boolean mChecked = false;
}
