/*
 * Pairs a URL with a MIME type, which is stored under the JSON key type.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

public class TreviAttachment {
	@SerializedName("type")
	public String mMimeType;
	
	@SerializedName("url")
	public String mUrl;
	
	/**
	 * Leaves both fields null.
	 */
	public TreviAttachment() {
		
	}
	
	/**
	 * Takes the URL first and the MIME type second.
	 */
	public TreviAttachment(String url, String mimeType) {
		mUrl = url;
		mMimeType = mimeType;
	}
}
