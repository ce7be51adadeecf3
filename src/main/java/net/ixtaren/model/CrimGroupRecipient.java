/*
 * Identifies one recipient of a group activity by customerKey, name and mobile number;
 * GroupActivity holds an array of these.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

public class CrimGroupRecipient {
    @SerializedName("customerKey")
    public int mCustomerKey;

    @SerializedName("name")
    public String mName;

    @SerializedName("mobileNumber")
    public String mMobileNumber;
}
