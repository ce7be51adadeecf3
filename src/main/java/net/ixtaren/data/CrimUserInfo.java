/*
 * Static helpers that fetch user information from the server. Each builds a request, hands it with
 * a callback to a transaction object, and relays that transaction's onSuccess or onFail result
 * unchanged to the caller's callback. getException and getContext both read the application
 * context held by the instance that Crim.getInstance returns, and a VolleyError is reported only
 * when that context is null.
 */
package net.ixtaren.data;

import android.content.Context;

import com.android.volley.VolleyError;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Crim;
import net.ixtaren.requests.GetInfoReq;
import net.ixtaren.requests.GetUserInfoReq;
import net.ixtaren.responses.GetInfoRes;
import net.ixtaren.responses.GetUserInfoRes;
import net.ixtaren.transactions.GetInfoTransaction;
import net.ixtaren.transactions.GetUserInfoTransaction;

/**
 * Trevi User Info 관련 Class
 * 사용자 정보를 조회한다.
 */
public class CrimUserInfo {

    /**
     * Trevi 사용자 정보를 요청한다.
     *
     * @param context       App Context
     * @param phoneNumber   전화번호
     * @param callback      Callback
     */
    public static void getUserInfo(final Context context, final String phoneNumber, final TransactionCallback<GetUserInfoRes> callback) {

        // The phone number is set on the request without any check here, so a null or blank value
        // reaches setPhoneNumber as given.
        GetUserInfoReq req = new GetUserInfoReq(context);
        req.setPhoneNumber(phoneNumber);

        // The anonymous callback only forwards. The caller's callback must be non-null, or the
        // forward throws NullPointerException when the transaction reports back.
        GetUserInfoTransaction transaction = new GetUserInfoTransaction(context, req, new TransactionCallback<GetUserInfoRes>() {
            @Override
            public void onSuccess(GetUserInfoRes response) {

                callback.onSuccess(response);
            }

            @Override
            public void onFail(VolleyError e) {

                callback.onFail(e);
            }
        });
    }

    /**
     * Trevi 사용자 정보를 요청한다.
     *
     * @param context       App Context
     * @param callback      Callback
     */
    public static void getInfo(final Context context, final TransactionCallback<GetInfoRes> callback) {

        // Unlike the request in getUserInfo, this request takes no context and no parameters.
        GetInfoReq req = new GetInfoReq();

        GetInfoTransaction transacion = new GetInfoTransaction(context, req, new TransactionCallback<GetInfoRes>() {
            @Override
            public void onSuccess(GetInfoRes response) {

                callback.onSuccess(response);
            }

            @Override
            public void onFail(VolleyError e) {

                callback.onFail(e);
            }
        });
    }

    /**
     * NULL 체크
     *
     * @return  nullException
     */
    protected static VolleyError getException() {

        // Starts as null, so a non-null return means one thing only: the application context is
        // missing.
        VolleyError nullException = null;

        if (getContext() == null) {

            nullException = new VolleyError("Context is NULL!!");
        }

        return nullException;
    }


    /**
     * Get Application Context
     *
     * @return  application context
     */
    protected static Context getContext() {

        // Crim is asked again on every call instead of keeping a copy, so the result follows
        // whatever context Crim holds at that moment.
        return Crim.getInstance().getApplicationContext();
    }
}
