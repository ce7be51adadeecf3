/*
 * Static entry points for the alarm endpoints: an alarm list filtered by type, date and optional
 * category, the Dday alarm list, and the alarm categories. Each method first checks that Crim's
 * application context is available; if it is not, the caller's onFail receives a VolleyError
 * before the method returns and nothing is sent. Otherwise the method builds the request object
 * and constructs the matching transaction with the context and a callback that forwards both
 * outcomes unchanged. It then returns without keeping the transaction.
 */
package net.ixtaren.data;

import android.content.Context;

import com.android.volley.VolleyError;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Crim;
import net.ixtaren.requests.GetAlarmCategoryReq;
import net.ixtaren.requests.GetAlarmListReq;
import net.ixtaren.requests.GetDdayAlarmListReq;
import net.ixtaren.responses.GetAlarmCategoryRes;
import net.ixtaren.responses.GetAlarmListRes;
import net.ixtaren.responses.GetDdayAlarmListRes;
import net.ixtaren.transactions.GetAlarmCategoryTransaction;
import net.ixtaren.transactions.GetAlarmListTransaction;
import net.ixtaren.transactions.GetDdayAlarmListTransaction;

public class CrimAlarm {
    
    /**
     * Type codes meant for getAlarm's _alarmType, which is copied into the request without
     * checking, so any other string is sent as well.
     */
    public static final String ALARM_REQUEST_TYPE_ALL = "ALL";
    public static final String ALARM_REQUEST_TYPE_A = "A";
    public static final String ALARM_REQUEST_TYPE_I = "I";
    
    public static void getAlarm(String _alarmType, long _date, long _cateagoryID, final TransactionCallback<GetAlarmListRes> callback) {
        // getException is called again inside the branch, so the error handed to onFail is a
        // second, newly built VolleyError.
        if(getException() != null) {
            callback.onFail( getException() );
        } else {
            GetAlarmListReq req = new GetAlarmListReq();
            req.setCategoryType(_alarmType);
            req.setViewDate(_date);
            // Zero or a negative id leaves the category unset, e.g. 0 skips setCategoryId while 7
            // sets category 7.
            if(_cateagoryID > 0) {
                req.setCategoryId(_cateagoryID);
            }
            
            // The transaction is constructed and not kept; its callback passes the response or
            // VolleyError to the caller unchanged.
            new GetAlarmListTransaction(getContext(), req, new TransactionCallback<GetAlarmListRes>() {

                @Override
                public void onSuccess(GetAlarmListRes response) {
                    callback.onSuccess(response);
                }

                @Override
                public void onFail(VolleyError e) {
                    callback.onFail(e);
                }

                
            });
        }
    }
    
    public static void getDdayAlarmList(final TransactionCallback<GetDdayAlarmListRes> callback) {
        if(getException() != null) {
            callback.onFail( getException() );
        } else {
            GetDdayAlarmListReq req = new GetDdayAlarmListReq();
            
            new GetDdayAlarmListTransaction(getContext(), req, new TransactionCallback<GetDdayAlarmListRes>() {

                @Override
                public void onSuccess(GetDdayAlarmListRes response) {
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
     * Same pattern as getDdayAlarmList, with a category request that takes no arguments.
     */
    public static void getAlarmCatrgory(final TransactionCallback<GetAlarmCategoryRes> callback) {
        if(getException() != null) {
            callback.onFail( getException() );
        } else {
            GetAlarmCategoryReq req = new GetAlarmCategoryReq();
            
            new GetAlarmCategoryTransaction(getContext(), req, new TransactionCallback<GetAlarmCategoryRes>() {

                @Override
                public void onSuccess(GetAlarmCategoryRes response) {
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
        // Null means the context is usable; a non-null result is the error each public method
        // hands to onFail instead of sending a request.
        return (getContext() == null) ? new VolleyError("Context is NULL!!") : null;
    }
    
    protected static Context getContext() {
        // Reaches the context through Crim's singleton, and Crim.getInstance creates an instance
        // when none exists yet.
        return Crim.getInstance().getApplicationContext();
    }
}
