/*
 * Holds a contact name and mobile number; both setters return this, so calls can be chained.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

public class TreviContact {
	@SerializedName("name")
	public String mName;
	
	@SerializedName("mobileNumber")
	public String mPhoneNumber;
	
	/**
	 * Takes the phone number first and the name second.
	 */
	public TreviContact(String phoneNumber, String name) {
		mName = name;
		mPhoneNumber = phoneNumber;
	}
	
	/**
	 * Ignores a null or empty name and keeps the current one, so setName("") leaves a name set by
	 * the constructor unchanged.
	 */
	public TreviContact setName(String name) {
		if (name == null || name.length() <= 0)
			return this;
		
		mName = name;
		return this;
	}
	
	/**
	 * Unlike setName, stores null or empty input as given.
	 */
	public TreviContact setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
		return this;
	}
}
