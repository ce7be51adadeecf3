/*
 * Describes the device by model, manufacturer, OS version, telecom and Android ID, plus a string
 * array under messageApks.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

public class TreviPhoneInfo {
	@SerializedName("phoneModelName")
	public String mPhoneModelName;
	
	@SerializedName("phoneManufacturer")
	public String mPhoneManufacturer;
	
	@SerializedName("osVersion")
	public String mOSVersion;
	
	@SerializedName("telecom")
	public String mTelecom;
	
	@SerializedName("androidID")
	public String mAndroidID;
	
	@SerializedName("messageApks")
	public String[] mMessageApks;
}
