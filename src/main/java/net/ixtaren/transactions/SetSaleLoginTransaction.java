package net.ixtaren.transactions;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Crim;
import net.ixtaren.requests.GsonRequest;
import net.ixtaren.requests.SetSaleLoginReq;
import net.ixtaren.responses.SetSaleLoginRes;
import net.ixtaren.utils.VolleyHelper;

/**
 * Constructing this sends a POST to "/phone/sales" immediately; there is no separate send step.
 */
public class SetSaleLoginTransaction {
    private Context mContext;
    private SetSaleLoginReq mReq;
    private TransactionCallback<SetSaleLoginRes> mCallback;

    public SetSaleLoginTransaction(Context context, SetSaleLoginReq req, TransactionCallback<SetSaleLoginRes> callback) {
        mContext = context;
        mReq = req;
        mCallback = callback;

        RequestQueue queue = VolleyHelper.getRequestQueue();
        GsonRequest<SetSaleLoginRes> request = new GsonRequest<SetSaleLoginRes>(Request.Method.POST, Crim.getInstance().getServerUrl()+"/phone/sales",
                SetSaleLoginRes.class,
                new Response.Listener<SetSaleLoginRes>() {
                    @Override
                    public void onResponse(SetSaleLoginRes response) {
                        mCallback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mCallback.onFail(error);
                    }
                });

        // The request is serialized twice, once for the log and once for the body, so both show
        // the same JSON only if the request object is not changed in between.
        Log.d("SetSaleLoginTransaction", "request = " + new Gson().toJson(req));
        // getBytes() uses the platform default charset, so the body matches the declared UTF-8
        // only where that default is UTF-8.
        request.setCustomBody(new Gson().toJson(req).getBytes(), "application/json;charset=UTF-8");
        queue.add(request);
    }

}
