/*
 * Describes a contact group as returned in a response, with its IDs, owning userId, name,
 * timestamps and member customers.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CrimContactGroupResModel {

    @SerializedName("id")
    public String mId;

    @SerializedName("groupId")
    public String mGroupId;

    @SerializedName("userId")
    public String mUserId;

    @SerializedName("name")
    public String mName;

    /**
     * createdAt and updatedAt bind to java.util.Date, so Gson must be able to parse their JSON
     * form as dates.
     */
    @SerializedName("createdAt")
    public Date mCreatedAt;

    @SerializedName("updatedAt")
    public Date mUpdatedAt;

    /**
     * Each customer can list groups of this same type, so the two response classes nest inside
     * each other.
     */
    @SerializedName("customers")
    public CrimContactResModel[] mCustomers;


}
