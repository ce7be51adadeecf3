package net.ixtaren.transactions;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Crim;
import net.ixtaren.crim.Log;
import net.ixtaren.requests.GsonRequest;
import net.ixtaren.requests.SyncContactReq;
import net.ixtaren.responses.SyncContactRes;
import net.ixtaren.utils.VolleyHelper;

/**
 * Posts the contact sync request to "/customer/contact/app" as soon as it is constructed.
 */
public class SyncContactTransaction {
    private Context mContext;
    private SyncContactReq mReq;
    private TransactionCallback<SyncContactRes> mCallback;

    public SyncContactTransaction(Context context, SyncContactReq req, TransactionCallback<SyncContactRes> callback) {
        mContext = context;
        mReq = req;
        mCallback = callback;

        RequestQueue queue = VolleyHelper.getRequestQueue();
        GsonRequest<SyncContactRes> request = new GsonRequest<SyncContactRes>(Request.Method.POST,
                Crim.getInstance().getServerUrl()+"/customer/contact/app",
                SyncContactRes.class,
                new Response.Listener<SyncContactRes>() {
                    @Override
                    public void onResponse(SyncContactRes response) {
                        mCallback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mCallback.onFail(error);
                    }
                });

        String str = new Gson().toJson(mReq);
        Log.d("SyncContactTransaction", "request = " + str);
        // Character count and byte count differ once the JSON holds non-ASCII text, for example a
        // three-character Korean name is 3 chars but 9 UTF-8 bytes.
        Log.d("SyncContactTransaction", "str length = " + str.length());
        Log.d("SyncContactTransaction", "str bytes size = " + str.getBytes().length);
        // The byte array sent is the same encoding measured in the log line above.
        request.setCustomBody(str.getBytes(), "application/json;charset=UTF-8");
        queue.add(request);
    }

}
