/*
 * Builds a contact for sending. Callers set the name, number and ID through setters and collect
 * groups with addGroup. They then call setGroups to copy the collected list into the groups array
 * that Gson writes.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CrimContactModel {
    @SerializedName("name")
    public String mName;

    @SerializedName("mobileNumber")
    public String mMobileNumber;

    @SerializedName("email")
    public String mEmail;

    @SerializedName("address")
    public String mAddress;

    @SerializedName("birthday")
    public String mBirthday;

    @SerializedName("groups")
    public CrimContactGroupModel[] mGroups;

    /**
     * Unlike the fields above, mContactId has no SerializedName.
     */
    public String mContactId;

    /**
     * addGroup appends to this working list, and its contents reach mGroups only through
     * setGroups.
     */
    private ArrayList<CrimContactGroupModel> mGroupArray = new ArrayList<>();

    public void addGroup(CrimContactGroupModel model) {
        mGroupArray.add(model);
    }

    public void setName(String name) {
        mName = name;
    }

    public void setMobileNumber(String mobileNumber) {
        mMobileNumber = mobileNumber;
    }

    public void setContactId(String contactId) {
        mContactId = contactId;
    }

    /**
     * Takes a snapshot: groups added after this call stay out of mGroups until setGroups runs
     * again. Two addGroup calls give an array of length 2, and no calls give an empty array rather
     * than null.
     */
    public void setGroups() {
        mGroups = new CrimContactGroupModel[mGroupArray.size()];
        // The array is sized to the list exactly, so toArray fills that same array and returns it.
        mGroups = mGroupArray.toArray(mGroups);
    }
}
