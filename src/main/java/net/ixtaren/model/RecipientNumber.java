/*
 * Holds a recipient's name and phone number plus the replacement words changeWord2 through
 * changeWord5, each bound to its own key.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

public class RecipientNumber {
    @SerializedName("name")
    public String mName;

    @SerializedName("phoneNumber")
    public String mPhoneNumber;

    @SerializedName("changeWord2")
    public String mChangeWord2;

    @SerializedName("changeWord3")
    public String mChangeWord3;

    @SerializedName("changeWord4")
    public String mChangeWord4;

    @SerializedName("changeWord5")
    public String mChangeWord5;
}
