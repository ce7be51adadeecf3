/*
 * Describes a contact as returned in a response; unlike CrimContactModel, birthday is a Date and
 * groups are full CrimContactGroupResModel records.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CrimContactResModel {

    @SerializedName("name")
    public String mName;

    /**
     * The mobileNumber key maps to mPhoneNumber here.
     */
    @SerializedName("mobileNumber")
    public String mPhoneNumber;

    @SerializedName("email")
    public String mEmail;

    @SerializedName("address")
    public String mAddress;

    @SerializedName("birthday")
    public Date mBirthday;

    @SerializedName("groups")
    public CrimContactGroupResModel[] mGroups;
}
