/*
 * Static wrappers for the message usage endpoints: used-message info, today's message statistic,
 * and a daily statistic for a request the caller builds. When Crim's application context is
 * missing, each returns a VolleyError through onFail. Otherwise it sends its request through a
 * transaction whose callback forwards the result unchanged. The first two both send a
 * GetUsedMessageInfoReq, but only the first sets its access token explicitly.
 */
package net.ixtaren.data;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Crim;
import net.ixtaren.crim.Log;
import net.ixtaren.requests.GetDailyStatisticReq;
import net.ixtaren.requests.GetUsedMessageInfoReq;
import net.ixtaren.responses.GetDailyStatisticRes;
import net.ixtaren.responses.GetMessageStatisticRes;
import net.ixtaren.responses.GetUsedMessageInfoRes;
import net.ixtaren.transactions.GetDailyStatisticTransaction;
import net.ixtaren.transactions.GetMessageStatisticTransaction;
import net.ixtaren.transactions.GetUsedMessageInfoTransaction;
import net.ixtaren.utils.CrimAppPref;

public class CrimUsedMessageInfo {
    
    public static void getUsedMessageInfo(final TransactionCallback<GetUsedMessageInfoRes> callback) {
        if(getException() != null) {
            callback.onFail( getException() );
        } else {
            GetUsedMessageInfoReq req = new GetUsedMessageInfoReq();
            // The token comes from CrimAppPref under Crim.ACCESS_TOKEN; with nothing stored the
            // empty string is sent rather than null, and this value replaces whatever the request
            // held after construction.
            req.mAccessToken = CrimAppPref.getStringValue(getContext(), Crim.ACCESS_TOKEN, "");
            
            new GetUsedMessageInfoTransaction(getContext(), req, new TransactionCallback<GetUsedMessageInfoRes>() {

                @Override
                public void onSuccess(GetUsedMessageInfoRes response) {
                    callback.onSuccess(response);
                }

                @Override
                public void onFail(VolleyError e) {
                    callback.onFail(e);
                }
                
            });
        }
    }
    
    public static void getTodayUsedMessageStatistic(final TransactionCallback<GetMessageStatisticRes> callback) {
        if(getException() != null) {
            callback.onFail( getException() );
        } else {
            // The request's constructor fills in the stored access token.
            GetUsedMessageInfoReq req = new GetUsedMessageInfoReq();
            
            // The same request type as getUsedMessageInfo goes to the statistic endpoint, and only
            // the transaction differs.
            new GetMessageStatisticTransaction(getContext(), req, new TransactionCallback<GetMessageStatisticRes>() {

                @Override
                public void onSuccess(GetMessageStatisticRes response) {
                    callback.onSuccess(response);
                }

                @Override
                public void onFail(VolleyError e) {
                    callback.onFail(e);
                }
                
            });
        }
    }

    /**
     * The caller builds the whole request, and this method sends it unchanged.
     */
    public static void getDailyStatistic(GetDailyStatisticReq req, final TransactionCallback<GetDailyStatisticRes> callback) {
        if(getException() != null) {
            callback.onFail( getException() );
        } else {
            Gson gson = new Gson();
            // The JSON string serves only the log line below; the transaction receives the request
            // object, not this string, and the conversion runs on every call.
            String requestString = gson.toJson(req);
            
            Log.d("DailyStatistic", "Request = " + requestString);
            
            new GetDailyStatisticTransaction(getContext(), req, new TransactionCallback<GetDailyStatisticRes>() {

                @Override
                public void onSuccess(GetDailyStatisticRes response) {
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
}
