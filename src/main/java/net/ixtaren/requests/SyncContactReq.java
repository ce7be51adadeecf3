/*
 * Converts device contacts into a private serializable form, paired with the token read from
 * CrimAppPref at construction. setContactList must run before serialization, or customers stays
 * null. Each call replaces any earlier list entirely.
 */
package net.ixtaren.requests;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import net.ixtaren.model.CrimContactGroupModel;
import net.ixtaren.model.CrimContactModel;
import net.ixtaren.utils.CommonUtil;
import net.ixtaren.utils.CrimAppPref;

public class SyncContactReq {
    @SerializedName("token") public String mAccessToken;
    @SerializedName("customers") public ContactModel[] mCustomers;

    /**
     * Constructor
     * @param context Context
     */
    public SyncContactReq(Context context) {
        mAccessToken = CrimAppPref.getStringValue(context, "access_token", "");
    }

    /**
     * setContactList
     * @param contacts ArrayList<CrimContactModel>
     */
    public void setContactList(ArrayList<CrimContactModel> contacts) {
        // The array has one entry per input contact, in the same order. An empty list gives an
        // empty array.
        mCustomers = new ContactModel[contacts.size()];

        for(int i=0; i<mCustomers.length; i++) {
                ContactModel contactModel = new ContactModel();
                // The short name is a copy cut down by CommonUtil.strCut, while fullName on the
                // next line keeps the untouched original.
                contactModel.mName = CommonUtil.strCut(contacts.get(i).mName, null, 8, 0, true, false);
                contactModel.mFullName = contacts.get(i).mName;
                // Separators are stripped, so 010-1234-5678 becomes 01012345678.
                contactModel.mMobileNumber = PhoneNumberUtils.stripSeparators(contacts.get(i).mMobileNumber);
                contactModel.mAddress = contacts.get(i).mAddress;
                contactModel.mEmail = contacts.get(i).mEmail;
                contactModel.mBirthday = contacts.get(i).mBirthday;
                // The groups array is shared by reference with the source contact, not copied.
                contactModel.mGroups = contacts.get(i).mGroups;

                mCustomers[i] = contactModel;
        }
    }


    /**
     * Class ContactModel
     * phone book info
     */
    private class ContactModel {
        @SerializedName("name") public String mName;
        @SerializedName("fullName") public String mFullName;
        @SerializedName("mobileNumber") public String mMobileNumber;
        @SerializedName("address") public String mAddress;
        @SerializedName("email") public String mEmail;
        @SerializedName("birthday") public String mBirthday;
        @SerializedName("groups") public CrimContactGroupModel[] mGroups;
    }
}
