/*
 * Plain Gson data holder for one person record, with no constructor or logic, so callers fill the
 * public fields directly and each one is written under its @SerializedName key.
 */
package net.ixtaren.requests;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.TreviActionInfo;
import net.ixtaren.model.TreviCustomField;
import net.ixtaren.model.TreviTag;

public class SetPersonReq {
    @SerializedName("contactId") public String mContactID;
    @SerializedName("personId") public String mPersonID;
    @SerializedName("displayName") public String mDisplayName;
    @SerializedName("name") public String mName;
    @SerializedName("phoneNumber") public String mPhoneNumber;
    @SerializedName("email") public String mEmail;
    /**
     * Age and isFavorite are primitives and cannot be null. If unset, they are sent as 0 or false,
     * where an unset String field is left out under Gson's default settings.
     */
    @SerializedName("age") public int mAge;
    @SerializedName("zipCode") public String mZipcode;
    @SerializedName("gender") public String mGender;
    @SerializedName("job") public String mJob;
    @SerializedName("address") public String mAddress;
    @SerializedName("note") public String mNote;
    @SerializedName("profileImg") public String mProfileImg;
    @SerializedName("customFields") public TreviCustomField[] mCustomFields;
    @SerializedName("tags") public TreviTag[] mTags;
    @SerializedName("lastActionInfo") public TreviActionInfo mLastActionInfo;
    @SerializedName("createdAt") public String mCreatedAt;
    @SerializedName("birthday") public String mBirthday;
    @SerializedName("isFavorite") public boolean mIsFavorite;
}
