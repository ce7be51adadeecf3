/*
 * Static wrappers for the phone authentication endpoints: requesting an auth number for a phone,
 * confirming it with a numeric code, signing in with a push token and phone number, and fetching
 * the app version. When Crim's application context is missing, each one returns the error from
 * getException through the caller's onFail. Otherwise it builds the request and constructs a
 * transaction whose callback forwards the result unchanged. Nothing here enforces an order between
 * the calls, and each request carries only the arguments given to that call.
 */
package net.ixtaren.data;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Crim;
import net.ixtaren.requests.SetAppAuthConfirmReq;
import net.ixtaren.requests.SetAppAuthReq;
import net.ixtaren.requests.SetAppSignInReq;
import net.ixtaren.responses.GetAppVersionRes;
import net.ixtaren.responses.SetAppAuthConfirmRes;
import net.ixtaren.responses.SetAppAuthRes;
import net.ixtaren.responses.SetAppSignInRes;
import net.ixtaren.transactions.GetAppVersionTransaction;
import net.ixtaren.transactions.SetAppAuthConfirmTransaction;
import net.ixtaren.transactions.SetAppAuthTransaction;
import net.ixtaren.transactions.SetAppSignInTransaction;

public class CrimAppAuth {
    /**
     * These two fields let the class double as a Gson model with the mobileNumber and authNumber
     * JSON names; the static methods do not use them.
     */
    @SerializedName("mobileNumber")
    public String mMobileNumber;
    
    @SerializedName("authNumber")
    public String mAuthNumber;
    
    public static void setAppAuthNumber(Context co, String _accessToken, String _phoneNumber, final TransactionCallback<SetAppAuthRes> callback) {
        if(getException() != null) {
            callback.onFail( getException() );
        } else {
            // The request is built with the caller's context, while the transaction below gets the
            // application context, and the two may be different objects.
            SetAppAuthReq req = new SetAppAuthReq(co);
            req.setAccessToken(_accessToken);
            req.setPhoneNumber(_phoneNumber);
            new SetAppAuthTransaction(getContext(), req, new TransactionCallback<SetAppAuthRes>(){

                @Override
                public void onSuccess(SetAppAuthRes response) {
                    callback.onSuccess(response);
                }

                @Override
                public void onFail(VolleyError e) {
                    callback.onFail(e);
                }
                
            });
        }
    }
    
    
    public static void confirmAppAuthNumber(String _access_token, int authCode, final TransactionCallback<SetAppAuthConfirmRes> callback) {
        if(getException() != null) {
            callback.onFail( getException() );
        } else {
            SetAppAuthConfirmReq req  = new SetAppAuthConfirmReq();
            req.setAccessToken(_access_token);
            // Because the code is an int it cannot keep leading zeros, e.g. a caller parsing
            // "0123" passes 123.
            req.setPushAuthCode(authCode);
            
            new SetAppAuthConfirmTransaction(getContext(), req, new TransactionCallback< SetAppAuthConfirmRes>(){
    
                @Override
                public void onFail(VolleyError e) {
                    callback.onFail(e);
                }
    
                @Override
                public void onSuccess(SetAppAuthConfirmRes response) {
                    callback.onSuccess(response);
                }
            });
    
            
        }
    }
    
    public static void setAppSignIn(String _access_token, int pushToken, String phoneNumber, final TransactionCallback<SetAppSignInRes> callback) {
        if(getException() != null) {
            callback.onFail( getException() );
        } else {
            SetAppSignInReq req  = new SetAppSignInReq();
            req.setAccessToken(_access_token);
            // The int pushToken is stored as the push token auth code, not as a token string.
            req.setPushTokenAuthCode(pushToken);
            req.setPhoneNumber(phoneNumber);
            
            new SetAppSignInTransaction(getContext(), req, new TransactionCallback<SetAppSignInRes>(){
                
                    @Override
                    public void onSuccess(SetAppSignInRes response) {
                        callback.onSuccess(response);
                    }
    
                    @Override
                    public void onFail(VolleyError e) {
                        callback.onFail(e);
                    }
            });
    
        }
    }
    
    public static void getAppVersion(final TransactionCallback<GetAppVersionRes> callback) {
        if(getException() != null) {
            callback.onFail( getException() );
        } else {
            // This transaction gets neither a request object nor a context, unlike the others,
            // though the context check above still applies.
            new GetAppVersionTransaction(new TransactionCallback<GetAppVersionRes>(){
                
                @Override
                public void onSuccess(GetAppVersionRes response) {
                    callback.onSuccess(response);
                }
                
                @Override
                public void onFail(VolleyError e) {
                    callback.onFail(e);
                }
            });
            
        }
    }
    
    
    
    
    
    //***********************************************************************************************************************************************
    //************************************                protected methods                     *****************************************
    //***********************************************************************************************************************************************

     
    protected static VolleyError getException() {
        // Same null-context check as the other data classes, building a new error on each call.
        return (getContext() == null) ? new VolleyError("Context is NULL!!") : null;
    }
    
    protected static Context getContext() {
        return Crim.getInstance().getApplicationContext();
    }
}
