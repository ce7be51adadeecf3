/*
 * Pairs a group's ID with its name; CrimContactModel carries an array of these under the groups
 * key.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

public class CrimContactGroupModel {
    @SerializedName("groupId")
    public String mGroupId;

    @SerializedName("groupName")
    public String mGroupName;
}
