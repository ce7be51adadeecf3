/*
 * Gson target for one person record in a server response, with each field filled from the JSON key
 * named in its annotation. getTreviPerson copies the parsed values into a TreviPerson model for
 * use elsewhere.
 */
package net.ixtaren.callback;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.TreviActionInfo;
import net.ixtaren.model.TreviCustomField;
import net.ixtaren.model.TreviPerson;
import net.ixtaren.model.TreviTag;

public class TreviCallbackPerson {

	@SerializedName("name")
	public String mName;

	@SerializedName("birthday")
	public String mBirthday;

	@SerializedName("profileImg")
	public String mProfileImg;

	@SerializedName("displayName")
	public String mDisplayName;

	@SerializedName("gender")
	public String mGender;

	@SerializedName("phoneNumber")
	public String mPhoneNumber;

	@SerializedName("email")
	public String mEmail;

	/**
	 * Gson leaves primitive fields at their defaults when a key is absent, so a missing age reads
	 * as 0 and a missing isFavorite reads as false.
	 */
	@SerializedName("age")
	public int mAge;

	@SerializedName("job")
	public String mJob;

	@SerializedName("zipCode")
	public String mZipcode;

	@SerializedName("address")
	public String mAddress;

	@SerializedName("note")
	public String mNote;

	@SerializedName("progress")
	public String mProgress;

	@SerializedName("isFavorite")
	public boolean mIsFavorite;

	@SerializedName("lastActionInfo")
	public TreviActionInfo mLastActionInfo;

	@SerializedName("personId")
	public String mPersonID;

	@SerializedName("contactId")
	public String mContactID;

	@SerializedName("createdAt")
	public String mCreatedAt;

	@SerializedName("tags")
	public TreviTag mTags[];

	@SerializedName("customFields")
	public TreviCustomField mCustomFields[];

	/**
	 * Copies every field except progress. The action info, the tag array and the custom field
	 * array are assigned by reference, so the returned person shares them with this object and
	 * changes to their elements show in both.
	 */
	public TreviPerson getTreviPerson() {

		TreviPerson person = new TreviPerson();

		person.mName = this.mName;
		person.mBirthday = this.mBirthday;
		person.mProfileImg = this.mProfileImg;
		person.mDisplayName = this.mDisplayName;
		person.mPhoneNumber = this.mPhoneNumber;
		person.mEmail = this.mEmail;
		person.mGender = this.mGender;
		person.mAge = this.mAge;
		person.mJob = this.mJob;
		person.mZipcode = this.mZipcode;
		person.mAddress = this.mAddress;
		person.mNote = this.mNote;
		person.mIsFavorite = this.mIsFavorite;
		person.mLastActionInfo = this.mLastActionInfo;
		person.mPersonID = this.mPersonID;
		person.mContactID = this.mContactID;
		person.mCreatedAt = this.mCreatedAt;
		person.mTags = this.mTags;
		person.mCustomFields = this.mCustomFields;

		return person;
	}
}
