/*
 * Holds one alarm entry as Gson reads it: customer identity and contact, its category by both name
 * and ID, a title and body, up to three URLs and an anniversary string.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

public class AlarmModel {
    @SerializedName("userId")
    public  String mUserId;

    @SerializedName("customerName")
    public String mCustomerName;

    /**
     * The JSON key is mobileNumber, although the field is named for a phone number.
     */
    @SerializedName("mobileNumber")
    public String mPhoneNumber;

    @SerializedName("categoryName")
    public String mCategoryName;

    @SerializedName("customerId")
    public String mCustomerId;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("contents")
    public String mContents;

    @SerializedName("url1")
    public String mUrl1;

    @SerializedName("url2")
    public String mUrl2;

    @SerializedName("url3")
    public String mUrl3;

    @SerializedName("anniversary")
    public String mAnniversary;

    @SerializedName("categoryId")
    public int mCategoryId;

    /**
     * mChecked and mOpenContent have no SerializedName and no initializer, so both start false
     * until other code sets them.
     */
    public boolean mChecked;

    public boolean mOpenContent;
}
