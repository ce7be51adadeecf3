/*
 * Carries proxy settings, an MMSC value, and Wi-Fi and data connection states, each stored as a
 * string, including the proxy port.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

public class TreviNetworkInfo {
	@SerializedName("proxy")
	public String mProxy;
	
	@SerializedName("proxyAddress")
	public String mProxyAddress;
	
	@SerializedName("proxyPort")
	public String mProxyPort;
	
	@SerializedName("mmsc")
	public String mMmsc;
	
	@SerializedName("wifiConnection")
	public String mWifiConnection;
	
	@SerializedName("dataConnection")
	public String mDataConnection;
}
