/*
 * Represents one activity record keyed by activityKey and customerKey, with its type as a string,
 * the contact's name and phone number, and a sendId.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

public class CrimActivity {
    @SerializedName("activityKey")
    public int mActivityKey;

    @SerializedName("customerKey")
    public int mCustomerKey;

    @SerializedName("activityType")
    public String mActivityType;

    /**
     * dateTime is read as a long number, not as a string or Date.
     */
    @SerializedName("dateTime")
    public long mDateTime;

    @SerializedName("name")
    public String mName;

    @SerializedName("phoneNumber")
    public String mPhoneNumber;

    @SerializedName("sendId")
    public int mSendId;
}
