/*
 * Holds a person profile bound to JSON keys, plus static helpers that check for an application
 * context and build person requests. getContext reads the context from the Crim singleton, and
 * getException turns a missing context into a VolleyError. getPerson checks the ID and builds a
 * GetPersonReq. The String[] overload of setPerson wraps each tag string in a TreviTag and passes
 * them to the TreviTag[] overload, which copies each argument onto a SetPersonReq.
 */
package net.ixtaren.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.callback.TreviCallbackPerson;
import net.ixtaren.crim.Crim;
import net.ixtaren.requests.GetPersonReq;
import net.ixtaren.requests.SetPersonReq;

public class TreviPerson {


	@SerializedName("personId")
	public String mPersonID;

	@SerializedName("phoneNumber")
	public String mPhoneNumber;

	@SerializedName("contactId")
	public String mContactID;

	@SerializedName("name")
	public String mName;

	@SerializedName("displayName")
	public String mDisplayName;

	@SerializedName("birthday")
	public String mBirthday;

	@SerializedName("profileImg")
	public String mProfileImg;

	@SerializedName("email")
	public String mEmail;

	@SerializedName("gender")
	public String mGender;

	/**
	 * Age is numeric, while birthday is kept as a string, so the two are not derived from each
	 * other here.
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

	@SerializedName("isFavorite")
	public boolean mIsFavorite;

	@SerializedName("tags")
	public TreviTag[] mTags;

	@SerializedName("customFields")
	public TreviCustomField[] mCustomFields;

	/**
	 * This nested object is parsed as a TreviActionInfo, whose feed type uses that class's TYPE_
	 * codes.
	 */
	@SerializedName("lastActionInfo")
	public TreviActionInfo mLastActionInfo;

	@SerializedName("createdAt")
	public String mCreatedAt;

	/**
	 * Reads the context from the Crim singleton on every call, so the result reflects whatever
	 * that instance holds at that moment.
	 */
	protected static Context getContext() {
		return Crim.getInstance().getApplicationContext();
	}

	/**
	 * Returns an error only when no context is available and null otherwise; callers treat a
	 * non-null result as the signal to fail.
	 */
	protected static VolleyError getException() {
		if (getContext() == null)
			return new VolleyError("Context is NULL!!");
		return null;
	}

	public static void getPerson(String personID, TransactionCallback<TreviCallbackPerson> transaction) {
		// A blank ID also fails: "  " trims to length 0, and a null ID fails before trim is
		// reached; getException is evaluated again for the callback argument.
		if (getException() != null || personID == null || personID.trim().length() <= 0) {
			transaction.onFail(getException());
			return;
		}

		GetPersonReq req = new GetPersonReq();
		// The trim above is only a check, so the request receives the ID string exactly as passed,
		// surrounding spaces included.
		req.setPersonID(personID);
	}

	public static void setPerson(String name, String phoneNumber, String birthday, String profileImage, String email,
								 String gender, int age, String job, String zipcode, String address, String note,
								 boolean isFavorite, String[] tags, TreviCustomField[] customField, boolean hasError,
								 TransactionCallback<TreviCallbackPerson> transaction) {

		// Stays null when tags is null or empty, which also skips the loop below, because the loop
		// condition checks trevi_tags first.
		TreviTag[] trevi_tags = null;

		if (tags != null && tags.length > 0) {
			trevi_tags = new TreviTag[tags.length];
		}

		// Each string becomes a TreviTag with only mTagName set, leaving ID and creation time
		// null; for example, {"a","b"} yields tags named a and b at indices 0 and 1.
		for (int i = 0; trevi_tags != null && i < tags.length; i++) {
			String tag = tags[i];
			TreviTag model = new TreviTag();
			model.mTagName = tag;

			trevi_tags[i] = model;
		}

		// Hands the converted array to the TreviTag[] overload, where a null array leaves the
		// request's tags unset.
		setPerson(name, phoneNumber, birthday, profileImage, email, gender, age, job, zipcode, address, note, isFavorite, trevi_tags, customField, hasError, transaction);
	}


    /**
     * 트레비 인물 정보 설정 요청을 구성한다.
     * @param name 이름
     * @param phoneNumber 전화번호
     * @param birthday 생년월일
     * @param profileImage 프로필 이미지
     * @param email 이메일 아이디
     * @param gender 성별
     * @param age 나이
     * @param job 직업
     * @param zipcode 우편번호
     * @param address 주소
     * @param note 특징적인 부분
     * @param isFavorite 즐겨찾기 체크여부
     * @param tags 태그 배열
     * @param customField 사용자 정의 필드 배열
     */

    public static void setPerson(String name, String phoneNumber, String birthday, String profileImage, String email,
                                 String gender, int age, String job, String zipcode, String address, String note,
                                 boolean isFavorite, TreviTag[] tags, TreviCustomField[] customField, boolean hasError,
                                 TransactionCallback<TreviCallbackPerson> transaction) {

        if (getException() != null) {
            transaction.onFail(getException());
        }

        // Copies each profile argument onto the SetPersonReq field with the matching meaning.
        SetPersonReq req = new SetPersonReq();
        req.mName = name;
        req.mPhoneNumber = phoneNumber;
        req.mBirthday = birthday;
        req.mProfileImg = profileImage;
        req.mEmail = email;
        req.mGender = gender;
        req.mAge = age;
        req.mJob = job;
        req.mZipcode = zipcode;
        req.mAddress = address;
        req.mNote = note;
        req.mIsFavorite = isFavorite;

        // Empty arrays are treated like null, so the request field keeps its default instead of
        // receiving a zero-length array.
        if (tags != null && tags.length > 0)
            req.mTags = tags;

        if (customField != null && customField.length > 0)
            req.mCustomFields = customField;
    }



	public static void updatePerson(String personId, String name, String phoneNumber, String birthday, String profileImage,
									String email, String gender, int age, String job, String zipcode, String address, String note,
									boolean isFavorite, TreviTag[] tags, TreviCustomField[] customField,
									TransactionCallback<TreviCallbackPerson> transaction) {

	}

}
