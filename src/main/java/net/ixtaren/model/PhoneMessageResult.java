/*
 * Reports for one phone number whether an operation succeeded, with a description string alongside
 * the boolean result.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

public class PhoneMessageResult {
    @SerializedName("phoneNumber")
    public String mPhoneNumber;

    @SerializedName("result")
    public boolean mResult;

    @SerializedName("description")
    public String mDescription;
}
