/*
 * Static login wrappers for two endpoints: a user login with an identifier and password, and a
 * sale login with an id and password. When Crim's application context is missing, both return a
 * context error through onFail. Otherwise they fill the request, construct the transaction and
 * forward its outcome to the caller unchanged. They differ in how they handle the password:
 * setLogin URL-encodes it before sending, and setSaleLogin passes it as given.
 */
package net.ixtaren.data;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Crim;
import net.ixtaren.requests.SetLoginReq;
import net.ixtaren.requests.SetSaleLoginReq;
import net.ixtaren.responses.SetLoginRes;
import net.ixtaren.responses.SetSaleLoginRes;
import net.ixtaren.transactions.SetLoginTransaction;
import net.ixtaren.transactions.SetSaleLoginTransaction;

public class CrimLogin {
	@SerializedName("userId")
	public String mUserId;
	
	@SerializedName("password")
	public String mPassword;
	
	public static void setLogin(String identifier, String password, final TransactionCallback<SetLoginRes> callback) {
	    if(getException() != null) {
            callback.onFail( getException() );
        } else {

    		SetLoginReq req = new SetLoginReq();
    		
    		// The identifier is copied without any encoding.
    		req.mUserId = identifier;
    		
    	
    		try {
    			// Form encoding with UTF-8 turns spaces into + and reserved characters into
    			// percent escapes, e.g. "a b&c" becomes "a+b%26c"; if encoding threw, mPassword
    			// would stay unset and the request would still be sent.
    			req.mPassword = URLEncoder.encode(password, "utf-8");
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		}
    		
    		new SetLoginTransaction(getContext(), req, new TransactionCallback<SetLoginRes>() {

                @Override
                public void onSuccess(SetLoginRes response) {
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
        return (getContext() == null) ? new VolleyError("Context is NULL!!") : null;
    }
    
    protected static Context getContext() {
        return Crim.getInstance().getApplicationContext();
    }

    public static void setSaleLogin(String mId, String mPassword, final TransactionCallback<SetSaleLoginRes> callback) {
        if(getException() != null) {
            callback.onFail( getException() );
        } else {
            SetSaleLoginReq req = new SetSaleLoginReq();
            req.mId = mId;
            // Unlike setLogin, the password is stored raw with no URL encoding.
            req.mPassword = mPassword;
            new SetSaleLoginTransaction(getContext(), req, new TransactionCallback<SetSaleLoginRes>() {

                @Override
                public void onFail(VolleyError e) {
                    callback.onFail(e);
                }

                @Override
                public void onSuccess(SetSaleLoginRes response) {
                    callback.onSuccess(response);
                }
                
            });
        }
    }
}
