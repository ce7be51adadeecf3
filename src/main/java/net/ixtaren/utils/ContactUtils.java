package net.ixtaren.utils;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContactUtils
{
    private static final String TAG = "ContactUtils";
    
    public static String[] mProjections = { 
            ContactsContract.Contacts._ID,                      // 0
            ContactsContract.Contacts.LOOKUP_KEY,               // 1
            ContactsContract.Contacts.DISPLAY_NAME,             // 2
            ContactsContract.Contacts.HAS_PHONE_NUMBER,         // 3
            ContactsContract.Contacts.PHOTO_ID,                 // 4
            ContactsContract.Contacts.LAST_TIME_CONTACTED,      // 5
            ContactsContract.Contacts.TIMES_CONTACTED };        // 6

    /**
     * Looks up a visible, non-deleted group by title and inserts it if absent, then queries again
     * to read the new row's id.
     */
    private static String getGroupId(Context context, String grp_title){
        String selectionfilter = "deleted=? and group_visible=?";
        String[] selectionfilters = new String[] { "0", "1"};
        Cursor cursorGroup = context.getContentResolver().query(
            ContactsContract.Groups.CONTENT_URI,
            null,
            selectionfilter,
            selectionfilters,
            null);

        cursorGroup.moveToFirst();
        int nCount = cursorGroup.getCount();

        String kGroupId = null;
        for (int nLoop = 0; nLoop < nCount; nLoop++) 
        {
            String tempGroupId = cursorGroup.getString(cursorGroup.getColumnIndex(ContactsContract.Groups._ID));
            String title = cursorGroup.getString(cursorGroup.getColumnIndex(ContactsContract.Groups.TITLE));
            
            // title may be null for some groups, and title.equals would then throw.
            if(title.equals(grp_title)){
                kGroupId = tempGroupId;
                break;
            }
            
            cursorGroup.moveToNext();
        }
        cursorGroup.close();

        if(kGroupId == null){       // 없으면 INSERT
            ArrayList<ContentProviderOperation> opsGroup = new ArrayList<ContentProviderOperation>();
            opsGroup.add(ContentProviderOperation.newInsert(ContactsContract.Groups.CONTENT_URI)
                .withValue(ContactsContract.Groups.TITLE, grp_title)
                .withValue(ContactsContract.Groups.GROUP_VISIBLE, true)
                .withValue(ContactsContract.Groups.ACCOUNT_NAME, grp_title)
                .withValue(ContactsContract.Groups.ACCOUNT_TYPE, grp_title)
                .build());
            try
            {
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, opsGroup);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        // Re-querying returns null if the insert failed, because the batch error is only printed.
        kGroupId = checkHasGroup(context, grp_title);
        
        return kGroupId;
    }

    private static String checkHasGroup(Context context, String grp_title){
        String selectionfilter = "deleted=? and group_visible=?";
        String[] selectionfilters = new String[] { "0", "1"};
        Cursor cursorGroup = context.getContentResolver().query(
            ContactsContract.Groups.CONTENT_URI,
            null,
            selectionfilter,
            selectionfilters,
            null);

        cursorGroup.moveToFirst();
        int nCount = cursorGroup.getCount();

        String kGroupId = null;
        for (int nLoop = 0; nLoop < nCount; nLoop++) 
        {
            String tempGroupId = cursorGroup.getString(cursorGroup.getColumnIndex(ContactsContract.Groups._ID));
            String title = cursorGroup.getString(cursorGroup.getColumnIndex(ContactsContract.Groups.TITLE));
            
            if(title.equals(grp_title)){
                kGroupId = tempGroupId;
                break;
            }
            
            cursorGroup.moveToNext();
        }
        cursorGroup.close();
        
        return kGroupId;
    }
    
    /**
     * Removes dashes and spaces; with a leading "+", the first three characters are dropped, so
     * "+821012345678" becomes "1012345678" and then "01012345678".
     */
    public static String getMyPhoneNumber(Context context) {
        String myNumber = "";
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        myNumber = tManager.getLine1Number();
        if (myNumber == null || myNumber.length() <= 0) {
            return myNumber;
        } else {
            myNumber = myNumber.replace("-", "");
            myNumber = myNumber.replace(" ", "");

            if (myNumber.startsWith("+")) {
                // Assumes a two-digit country code after "+".
                myNumber = myNumber.substring(3, myNumber.length());
                if (myNumber.startsWith("1")) {
                    if (10 == myNumber.length()) {
                        myNumber = "0" + myNumber;
                    }

                }
            }
        }

        return myNumber;
    }
    
    /**
     * 연락처 photo 이미지를 가져옵니다.
     */
    public static Bitmap getPhoto(Context context, String Id) {
        Bitmap photoBmp = null;
        InputStream io;
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                Long.valueOf(Id));
        if (uri != null) {
            io = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
            if (io != null) {
                photoBmp = BitmapFactory.decodeStream(io);
                try {
                    io.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return photoBmp;
    }
    
    /**
     * 연락처 photo uri를 가져옵니다.
     *
     * @return photo uri
     */
    public static String getPhotoUrl(String Id) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                Long.valueOf(Id));
        if (uri == null) {
            return null;
        } else {
            return uri.toString();
        }
    }
    
    /**
     * Returns the first number starting with "01", with separators stripped, or null if none
     * matches.
     */
    public static String getPhoneNumber(Context context, String Id) {
        String phone_number = null;
        Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
        		ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{ Id }, null);
        if (phones != null) {
            while (phones.moveToNext()) {
                String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                
                if (IsPhoneNumber(number)) {
                    phone_number = number;
                    break;
                }
            }
            phones.close();

            if(phone_number != null && phone_number.length() > 0){
                phone_number = PhoneNumberUtils.stripSeparators(phone_number);
            }
        }

        return phone_number;
    }
    
    private static boolean IsPhoneNumber(String phoneNumber) {
        return phoneNumber.startsWith("01");
    }

    /**
     * 연락처 nickname을 가져옵니다.
     */
    public static String getDisplayName(Context context, String Id) {
    	String display_name= null;
    	String[] projection = new String[] { ContactsContract.Data.DATA1 };
    	String selection = ContactsContract.Data.CONTACT_ID +" = ? AND "+ ContactsContract.Data.MIMETYPE +" = ?";
    	String[] selectionagrs = new String[]{Id, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE};
        Cursor nicknames = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionagrs, null);
        if (nicknames != null) {
        	if(nicknames.getCount() > 0){
	        	nicknames.moveToFirst();
	        	display_name = nicknames.getString(nicknames.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.DATA));
        	}
        	nicknames.close();
        }
        return display_name;
    }

    /**
     * Only the first email row is returned, in provider order.
     */
    public static String getEmail(Context context, String Id) {
    	String email= null;
        Cursor emails = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
        		ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{ Id }, null);
        if (emails != null) {
        	if(emails.getCount() > 0){
	        	emails.moveToFirst();
	        	email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
        	}
        	emails.close();
        }
        return email;
    }

    /**
     * Returns only the street part of the first postal address.
     */
    public static String getAddress(Context context, String Id) {
    	String address= null;
        Cursor addresses = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.CONTACT_ID + " = ? AND "+ContactsContract.Data.MIMETYPE +" = ?",
                new String[]{ Id, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE }, null);

        if (addresses != null) {
        	if(addresses.getCount() > 0){
	        	addresses.moveToFirst();
	        	address = addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
	        }
        	addresses.close();
        }
        return address;
    }

    public static String getNote(Context context, String Id) {
    	String note= null;
    	String[] projection = new String[] { ContactsContract.Data.DATA1 };
    	String selection = ContactsContract.Data.CONTACT_ID +" = ? AND "+ ContactsContract.Data.MIMETYPE +" = ?";
    	String[] selectionagrs = new String[]{Id, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
        Cursor notes = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionagrs, null);

        if (notes != null) {
        	if(notes.getCount() > 0){
	        	notes.moveToFirst();
	        	note = notes.getString(notes.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
        	}
        	notes.close();
        }
        return note;
    }
}
