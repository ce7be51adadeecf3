/*
 * Application subclass that starts crash reporting and the Soda messaging library when the process
 * starts, and holds static helpers that the rest of the SDK calls. Those helpers supply the server
 * URL and API version, read and write string and int values in the default shared preferences,
 * check permissions, hold a debug-log flag and turn a Volley error into a plain Exception. The
 * static mInstance is set in the constructor, and the data classes reach the application context
 * through it.
 */
package net.ixtaren.crim;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import ib.soda.Soda;
import ib.soda.model.SodaException;

import io.fabric.sdk.android.Fabric;

import net.ixtaren.utils.Constants;

/**
 * Main application class for Crim SDK.
 */
public class Crim extends Application {
    
    protected static final String SERVER_INFO = "https://api.service.example";
    
    
    protected static final String API_VERSION = "/v1.0";
    
    /**
     * Preference keys; CrimUsedMessageInfo reads ACCESS_TOKEN through CrimAppPref under this name.
     */
    public static final String ACCESS_TOKEN = "access_token";
    public static final String TICKET_NUMBER = "ticket_number";
    public static final String EMAIL = "email";
    
    /**
     * Starts false and is read and written only through isDebugLogEnabled and setDebugLogEnabled.
     */
    protected static boolean mIsDebugLog = false;
    /**
     * Set by initialize, which onCreate calls; it stays null until then.
     */
    protected static Application mApplication = null;
    protected static Crim mInstance = null;
    
    /**
     * Returns the object whose constructor ran last; when none exists yet it builds one, and that
     * object's constructor also makes it mInstance.
     */
    public static Crim getInstance() {
        if(mInstance == null) {
            mInstance = new Crim();
        }
        return mInstance;
    }
    
    public Crim() {
        // The system constructs the Application, so this assignment is what makes getInstance
        // return the live application object from then on.
        mInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // Records the application and only prints a stack trace when the INTERNET permission is
        // missing; startup goes on either way.
        initialize(this);
        // A SodaException from any call below skips the calls after it and is only printed, so the
        // app keeps running with Soda partly configured.
        try {
            Log.d("CrimApplication", "onCreate");
            Soda.initialize(this, true);
            Soda.setDisplayNameViewMode(false);
            Soda.setMaxSmsLength(140);
            // poll every 10 minutes
            Soda.setObserverPollingDuration(this, Constants.MESSAGE_OBSERVER_DEFAULT_TIME);
        } catch (SodaException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The system property crim.server, when set, points the app at another server.
     */
    public static String getServerUrl() {
        // The property is read on every call, so a value set later changes URLs built afterwards,
        // such as the image download URL in CrimImage.
        return System.getProperty("crim.server", SERVER_INFO);
    }
    
    public static String getApiVersion() {
        return API_VERSION;
    }
    
    public static void put(Context co, String key, String value) {
        SharedPreferences _preferences = PreferenceManager.getDefaultSharedPreferences(co);
        // commit() writes synchronously and its boolean result is ignored; a later getString or
        // getValue with the same key reads the value back from the same default store.
        _preferences.edit().putString(key, value).commit();
    }
    
    public static void put(Context co, String key, int value) {
        SharedPreferences _preferences = PreferenceManager.getDefaultSharedPreferences(co);
        _preferences.edit().putInt(key, value).commit();
    }
    
    public static void setValue(Context co, String key, String value) {
        // Alias for put; both names write the same default preferences.
        put(co, key, value);
    }
    
    public static void setIntValue(Context co, String key, int value) {
        put(co, key, value);
    }
    
    public static String getString(Context co, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(co);
        // Returns null when the key has never been stored.
        return preferences.getString(key, null);
    }
    
    public static int getInt(Context co, String key, int defalut_value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(co);
        // SharedPreferences throws ClassCastException if the key holds a value that is not an int,
        // such as one written with the String overload of put.
        return preferences.getInt(key, defalut_value);
    }
    
    public static String getValue(Context co, String key) {
        return getString(co, key);
    }
    
    public static int getIntValue(Context co, String key, int defalut_value) {
        return getInt(co, key, defalut_value);
    }
    
    public void initialize(Application app) {
        mApplication = app;
        // The check runs against the application context; a missing permission only prints a stack
        // trace and initialization continues.
        if(hasPermission(getApplicationContext(), "android.permission.INTERNET") == false) {
            try {
                throw new Exception("android.permission.INTERNET required!!!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public static boolean hasPermission(Context context, String permission) {
        boolean returnValue = false;
        // checkCallingOrSelfPermission also counts the app's own permissions, so inside the app
        // this tests what the app itself holds.
        int res = context.checkCallingOrSelfPermission(permission);
        returnValue = ( res == PackageManager.PERMISSION_GRANTED );
        return returnValue;
    }

    public static boolean isDebugLogEnabled() {
        return mIsDebugLog;
    }

    public static void setDebugLogEnabled(boolean isDebugLog) {
        mIsDebugLog = isDebugLog;
    }
    
    /**
     * The message is the HTTP status code followed directly by Volley's localized message with no
     * separator, e.g. status 404 with message "x" gives "404x"; a null error or one with no
     * network response gives "Unknown error".
     */
    public static Exception getTreviException(VolleyError volleyError) {
        Exception return_value;
        if(volleyError!=null && volleyError.networkResponse!=null) {
            return_value = new Exception(volleyError.networkResponse.statusCode+volleyError.getLocalizedMessage());
        } else {
            return_value = new Exception("Unknown error");
        }
        
        return return_value;
    }
}
