/*
 * Fetches the user's profile by POSTing the serialized request to /user/info and forwarding the
 * parsed GetInfoRes, or the VolleyError, to the callback. It is the only transaction in this set
 * that calls VolleyHelper.init with the given Context before fetching the queue. It can therefore
 * be the first network call made. The request is built, given a JSON body and enqueued.
 */
package net.ixtaren.transactions;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Crim;
import net.ixtaren.crim.Log;
import net.ixtaren.requests.GetInfoReq;
import net.ixtaren.requests.GsonRequest;
import net.ixtaren.responses.GetInfoRes;
import net.ixtaren.utils.VolleyHelper;

public class GetInfoTransaction {
	private GetInfoReq mReq;
	private TransactionCallback<GetInfoRes> mCallback;

	public GetInfoTransaction(Context context, GetInfoReq req, TransactionCallback<GetInfoRes> callback) {
		mReq = req;
		mCallback = callback;

		// init runs before getRequestQueue so that a queue is ready even when no earlier
		// transaction has set one up.
		VolleyHelper.init(context);
		RequestQueue queue = VolleyHelper.getRequestQueue();
		Crim.getInstance();
		String url = Crim.getServerUrl() + "/user/info";
		GsonRequest<GetInfoRes> jsonObjRequest = new GsonRequest<GetInfoRes>(Method.POST, url, GetInfoRes.class,
				new Response.Listener<GetInfoRes>() {
					@Override
					public void onResponse(GetInfoRes response) {
						mCallback.onSuccess(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mCallback.onFail(error);
					}
				});
		Gson gson = new Gson();
		Log.d("GetInfoTransaction", "request = " + gson.toJson(mReq));
		// The body is serialized again here, separately from the logged string; both match as long
		// as mReq stays unchanged.
		jsonObjRequest.setCustomBody(gson.toJson(mReq).getBytes(), "application/json;charset=UTF-8");
		queue.add(jsonObjRequest);
	}
}
