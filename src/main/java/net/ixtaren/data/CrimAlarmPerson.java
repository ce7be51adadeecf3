/*
 * Gson model of a person entry holding a type code and message, a name and a mobile number, mapped
 * by the JSON names in the annotations.
 */
package net.ixtaren.data;

import com.google.gson.annotations.SerializedName;

public class CrimAlarmPerson {
	@SerializedName("typeCode")
	public String mTypeCode;
	
	@SerializedName("typeMessage")
	public String mTypeMsg;
	
	@SerializedName("name")
	public String mName;
	
	@SerializedName("mobileNumber")
	public String mMobileNumber;
}
