/*
 * Sends error-log information to the server. setExcepionInfo hands the caller's filled request to
 * a transaction built with the application context from Crim. It logs the returned code or the
 * error message at debug level, then forwards the result to the caller's callback. getException
 * reports a VolleyError only when that context is null.
 */
package net.ixtaren.data;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Crim;
import net.ixtaren.requests.SetExceptionInfoReq;
import net.ixtaren.responses.SetExceptionInfoRes;
import net.ixtaren.transactions.SetExcepionInfoTransaction;

/**
 * Trevi Exception Info 관련 클래스
 * 에러 로그정보를 전송한다.
 *
 */
public class TreviExceptionInfo {

    /**
     * 전송한다.
     *
     * @param request       에러정보
     * @param callback      Callback
     */
    public static void setExcepionInfo(SetExceptionInfoReq request, final TransactionCallback<SetExceptionInfoRes> callback) {

        // The context comes from getContext, not from the caller, so it can be null when Crim
        // holds none; getException is the check for that case.
        SetExcepionInfoTransaction transaction = new SetExcepionInfoTransaction(getContext(), request, new TransactionCallback<SetExceptionInfoRes>() {
            @Override
            public void onSuccess(SetExceptionInfoRes returnObject) {

                // mCode is read before the result is forwarded, so a null response throws here and
                // the caller is never told.
                Log.d("CRiM : SetExcepionInfoTransaction", "onSuccess: Returned Code:" + returnObject.mCode);
                callback.onSuccess(returnObject);
            }

            @Override
            public void onFail(VolleyError e) {

                Log.d("CRiM : SetExcepionInfoTransaction", "onFail: " + e.getLocalizedMessage());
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

        return Crim.getInstance().getApplicationContext();
    }
}
