/*
 * Stores and reads the app's settings as entries in one private SharedPreferences file. Each typed
 * setValue overload opens that file, writes a single key and commits it at once. Each getter
 * returns the caller's default when the key is absent. The KEY_ constants give callers shared
 * names for the entries. clearAllValues resets only the account and profile entries, while
 * removeAllPreferences empties the whole file.
 */
package net.ixtaren.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class CrimAppPref {

/**
 * Name of the preferences file that every method here opens; changing it leaves values saved under
 * the old name unreachable.
 */
private static final String PROJECT_PREFERENCE = "CrimApp_Preference";

    /**
     * Entries are found by these literal strings, so changing a literal loses the value already
     * stored under it. The caller picks each key's type, and reading a key with a getter of
     * another type than it was written with throws ClassCastException.
     */
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_SERVER = "textory_server";
    public static final String KEY_GCM_REG_ID = "gcm_reg_id";
    public static final String KEY_LAST_REGISTRED_AT = "registred_at";
    public static final String KEY_USER_INFO_INIT = "user_info_init";
    public static final String KEY_HAS_INIT = "has_init";
    public static final String KEY_IS_LOGIN = "is_login";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_EMAIL_ADDRESS = "email_address";
    public static final String KEY_DISPLAY_NAME = "display_name";
    public static final String KEY_POS_X = "pos_x";
    public static final String KEY_POS_Y = "pos_y";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_USER_PROFILE = "user_profile";
    public static final String KEY_IS_NOTI_COMMON = "is_noti_common";
    public static final String KEY_LOGIN_DAY = "login_day";
    public static final String KEY_ALARM_SETTING = "is_alarm_on";
    public static final String KEY_ALARM_HOUR_OF_DAY = "hour_of_day";
    public static final String KEY_ALARM_MINUTE = "minute";
    public static final String KEY_ALARM_SETTED = "alarm_set";
    public static final String KEY_TODAY_ALARM_COUNT = "today_alarm_count";
    public static final String KEY_TODAY_MESSAGE_COUNT = "today_message_count";
    public static final String KEY_CONTACT_AUTO_SYNC = "contact_auto_sync";
    public static final String KEY_PAGE_SIZE = "page_size";
    public static final String KEY_SMS_SENT_RESULT = "sms_result";
    public static final String KEY_LMS_SENT_RESULT = "lms_result";
    public static final String KEY_MMS_SENT_RESULT = "mms_result";
    public static final String KEY_MESSAGE_SENT_COUNT = "message_sent_count";
    public static final String KEY_MESSAGE_SENT_TYPE = "message_sent_type";
    public static final String KEY_MESSAGE_SENDING = "message_sending";
    public static final String KEY_SMS_SENT_ID = "sms_sent_id";
    public static final String KEY_MMS_SENT_ID = "mms_sent_id";

    public static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String KEY_USER_BIRTHDAY = "user_birthday";
    public static final String KEY_INDUSTRY = "industry";
    public static final String KEY_COMPANY_NAME = "company_name";
    public static final String KEY_COMPANY_ADDRESS = "company_address";
    public static final String KEY_COMPANY_ZIP_CODE = "company_zip_code";
    public static final String KEY_IS_NOTI_EXPIRED = "is_noti_expired";
    public static final String KEY_NOTI_EXPIRED_DATE = "noti_expired_date";
    public static final String KEY_NOTI_TITLE = "noti_title";
    public static final String KEY_NOTI_CONTENT = "noti_content";
    public static final String KEY_SALES_ID_LOGIN = "is_sales_id_login";
    public static final String KEY_SALES_CODE = "sales_code";
    public static final String KEY_CUSTOMER_NAME = "customer_name";
    public static final String KEY_NOTI_WIFI = "noti_wifi";
    public static final String KEY_SESSION_CHECK_TIME = "session_chcek_time";
    public static final String KEY_MESSAGE_SEND_TEST = "is_test_message_send";
    public static final String KEY_MESSAGE_TEST_DATE = "tested_date";
    
    /**
     * ImageUtil.saveBitmap puts this prefix before an absolute path to build the file URI it
     * returns.
     */
    public static final String IMG_FILE = "file://";
    /**
     * Appended to the external storage root; the slash at each end lets a file name be appended
     * directly.
     */
    public static final String IMG_SAVE_FOLDER = "/mms_send_img_folder/";
    public static final int ALARM_MAIN_ACTIVITY_REQUEST_CODE = 1;
    public static final int DEFAULT_PAGE_SIZE = 10;
    public static final int IMAGE_FADE_IN_DURATION = 500;
    public static final String PROJECT_GCM_ID = "YOUR_GCM_SENDER_ID";
    
    public static final String GENDER_MALE = "male";
    
    /**
     * The flag becomes false, and each listed string entry is removed, because putString with null
     * acts as remove; getStringValue then returns the caller's default for it. Other entries, such
     * as KEY_IS_LOGIN and KEY_USER_ID, keep their values. Every call commits on its own, so this
     * costs one disk write per key, and a failure partway leaves a partial reset.
     */
    public static void clearAllValues(Context context) {
    	setValue(context, KEY_USER_INFO_INIT, false);
    	setValue(context, KEY_ACCESS_TOKEN, null);
    	setValue(context, KEY_LAST_REGISTRED_AT, null);
    	
    	setValue(context, KEY_EMAIL_ADDRESS, null);
    	setValue(context, KEY_PASSWORD, null);
    	setValue(context, KEY_DISPLAY_NAME, null);
    	setValue(context, KEY_USER_PROFILE, null);
    	setValue(context, KEY_PHONE_NUMBER, null);
    	setValue(context, KEY_INDUSTRY, null);
    	setValue(context, KEY_COMPANY_NAME, null);
    	setValue(context, KEY_COMPANY_ADDRESS, null);
    	setValue(context, KEY_COMPANY_ZIP_CODE, null);
    	setValue(context, KEY_USER_BIRTHDAY, null);
    }
    
    /**
     * commit() writes to disk before returning, so calling this on the main thread blocks on file
     * I/O; its boolean result is ignored, so a failed write goes unnoticed.
     */
    public static void setValue(Context context, String key, int value)
    {
        SharedPreferences pref = context.getSharedPreferences(PROJECT_PREFERENCE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt(key, value);
        ed.commit();
    }

    public static void setValue(Context context, String key, boolean value)
    {
        SharedPreferences pref = context.getSharedPreferences(PROJECT_PREFERENCE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean(key, value);
        ed.commit();
    }
    /**
     * A null value removes the key instead of storing null.
     */
    public static void setValue(Context context, String key, String value)
    {
        SharedPreferences pref = context.getSharedPreferences(PROJECT_PREFERENCE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(key, value);
        ed.commit();
    }
    
    /**
     * Returns defalut_value only when the key is missing; a key saved through a different overload
     * throws instead.
     */
    public static int getIntValue(Context context, String key, int defalut_value)
    {
        SharedPreferences pref = context.getSharedPreferences(PROJECT_PREFERENCE, Activity.MODE_PRIVATE);
        return pref.getInt(key, defalut_value);
    }
    public static boolean getBooleanValue(Context context, String key, boolean defalut_value)
    {
        SharedPreferences pref = context.getSharedPreferences(PROJECT_PREFERENCE, Activity.MODE_PRIVATE);
        return pref.getBoolean(key, defalut_value);
    }

    /**
     * The default comes back both for keys never written and for keys cleared by clearAllValues.
     */
    public static String getStringValue(Context context, String key, String defalut_value)
    {
        SharedPreferences pref = context.getSharedPreferences(PROJECT_PREFERENCE, Activity.MODE_PRIVATE);
        return pref.getString(key, defalut_value);
    }
    
    /**
     * clear() removes every entry, including those clearAllValues keeps; mode 0 is the same value
     * as MODE_PRIVATE, so this is the same file.
     */
    public static void removeAllPreferences(Context ctx) {
        Log.d("CrimAppPref", "removeAllPreferences");
        SharedPreferences pref = ctx.getSharedPreferences(PROJECT_PREFERENCE, 0);
        SharedPreferences.Editor ed = pref.edit();
        ed.clear();
        ed.commit();
    }
    
    /**
     * Values saved through the int overload are stored as ints, so getLongValue cannot read them
     * back.
     */
    public static void setValue(Context context, String key, long value)
    {
        SharedPreferences pref = context.getSharedPreferences(PROJECT_PREFERENCE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putLong(key, value);
        ed.commit();
    }
    
    public static long getLongValue(Context context, String key, long default_value)
    {
        SharedPreferences pref = context.getSharedPreferences(PROJECT_PREFERENCE, Activity.MODE_PRIVATE);
        return pref.getLong(key, default_value);
    }
}
