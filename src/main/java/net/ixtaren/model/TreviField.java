/*
 * Describes a field with a priority and a fieldType, which the TYPE_ constants name as required,
 * optional or customized; enable is kept as a string.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

public class TreviField {
	public static final String TYPE_REQUIRED = "required";
	public static final String TYPE_OPTIONAL = "optional";
	public static final String TYPE_CUSTOMIZED = "customized";
	
	@SerializedName("field")
	public String mField;
	
	@SerializedName("priority")
	public int mPriority;
	
	@SerializedName("fieldType")
	public String mFieldType;
	
	@SerializedName("enable")
	public String mEnable;
	
}
