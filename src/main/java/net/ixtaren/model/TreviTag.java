/*
 * Holds one tag's ID, name and creation time as strings; the String[] overload of
 * TreviPerson.setPerson fills only the name.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

public class TreviTag {
	@SerializedName("tagId")
	public String mTagID;

	@SerializedName("tagName")
	public String mTagName;

	@SerializedName("createdAt")
	public String mCreatedAt;
}
