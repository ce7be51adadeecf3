/*
 * Holds a custom field's ID, name and value; all three are ints, so each JSON value must be
 * numeric.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

public class TreviCustomField {
	@SerializedName("fieldId")
	public int mFieldID;
	
	@SerializedName("fieldName")
	public int mFieldName;
	
	@SerializedName("fieldValue")
	public int mFieldValue;
}
