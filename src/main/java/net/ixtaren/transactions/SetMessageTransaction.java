package net.ixtaren.transactions;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.callback.TreviCallbackMessage;
import net.ixtaren.crim.Crim;
import net.ixtaren.crim.Log;
import net.ixtaren.requests.GsonRequest;
import net.ixtaren.requests.SetMessageReq;
import net.ixtaren.utils.VolleyHelper;

/**
 * Builds and enqueues a POST to the server's "/activity" path at construction time; the caller
 * learns the outcome only through the callback.
 */
public class SetMessageTransaction {
    private Context mContext;
    private SetMessageReq mReq;
    private TransactionCallback<TreviCallbackMessage> mCallback;

    public SetMessageTransaction(Context context, SetMessageReq req, TransactionCallback<TreviCallbackMessage> callback) {
        mContext = context;
        mReq = req;
        mCallback = callback;

        RequestQueue queue = VolleyHelper.getRequestQueue();
        GsonRequest<TreviCallbackMessage> request = new GsonRequest<TreviCallbackMessage>(Request.Method.POST, Crim.getInstance().getServerUrl()+"/activity",
                TreviCallbackMessage.class,
                new Response.Listener<TreviCallbackMessage>() {
                    @Override
                    public void onResponse(TreviCallbackMessage response) {
                        // Runs on the Volley delivery thread, normally the main thread, so the
                        // callback may touch UI.
                        mCallback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mCallback.onFail(error);
                    }
                });

        String json = new Gson().toJson(mReq);
        Log.d("SetMessageTransaction", "request = " + json);
        // The body is the request object serialized by Gson; getBytes() uses the platform default
        // charset while the header declares UTF-8.
        request.setCustomBody(json.getBytes(), "application/json;charset=UTF-8");
        queue.add(request);
    }

}
