/*
 * Loads grouped activity history by POSTing the serialized request to /activity/group and passing
 * the parsed GetHistoryGroupRes, or the error, to the callback. The constructor builds the
 * GsonRequest and serializes mReq twice, once for the debug log and once for the body. It then
 * enqueues the request on the shared Volley queue.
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
import net.ixtaren.requests.GetHistoryGroupReq;
import net.ixtaren.requests.GsonRequest;
import net.ixtaren.responses.GetHistoryGroupRes;
import net.ixtaren.utils.VolleyHelper;

public class GetHistoryGroupTransaction {
	private Context mContext;
	private GetHistoryGroupReq mReq;
	/**
	 * Called from the Volley listeners when the request completes or fails.
	 */
	private TransactionCallback<GetHistoryGroupRes> mCallback;

	public GetHistoryGroupTransaction(Context context, GetHistoryGroupReq req, TransactionCallback<GetHistoryGroupRes> callback) {
		mContext = context;
		mReq = req;
		mCallback = callback;

		RequestQueue queue = VolleyHelper.getRequestQueue();
		Crim.getInstance();
		String url = Crim.getServerUrl() + "/activity/group";
		GsonRequest<GetHistoryGroupRes> jsonObjRequest = new GsonRequest<GetHistoryGroupRes>(Method.POST, url, GetHistoryGroupRes.class,
				new Response.Listener<GetHistoryGroupRes>() {
					@Override
					public void onResponse(GetHistoryGroupRes response) {
						mCallback.onSuccess(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mCallback.onFail(error);
					}
				});

		// This is a separate serialization from the body on the next line; the two match only
		// because mReq is not changed in between.
		Log.d("GetGroupList", "request = " + new Gson().toJson(mReq));
		jsonObjRequest.setCustomBody(new Gson().toJson(mReq).getBytes(), "application/json;charset=UTF-8");

		queue.add(jsonObjRequest);
	}
}
