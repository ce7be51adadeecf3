/*
 * Loads the activity list for a history detail view by POSTing the Gson-encoded request to
 * /activity/list. In the constructor, listeners are created that forward the parsed
 * GetHistoryDetailRes or the VolleyError to mCallback. The body is then serialized, logged and
 * attached, and finally the request is added to the shared Volley queue, so the reply arrives
 * asynchronously.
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
import net.ixtaren.requests.GetHistoryDetailReq;
import net.ixtaren.requests.GsonRequest;
import net.ixtaren.responses.GetHistoryDetailRes;
import net.ixtaren.utils.VolleyHelper;

public class GetHistoryDetailTransaction {
	private Context mContext;
	private GetHistoryDetailReq mReq;
	/**
	 * Receives the outcome from the listeners below.
	 */
	private TransactionCallback<GetHistoryDetailRes> mCallback;

	public GetHistoryDetailTransaction(Context context, GetHistoryDetailReq req, TransactionCallback<GetHistoryDetailRes> callback) {
		mContext = context;
		mReq = req;
		mCallback = callback;

		RequestQueue queue = VolleyHelper.getRequestQueue();
		Crim.getInstance();
		String url = Crim.getServerUrl() + "/activity/list";
		GsonRequest<GetHistoryDetailRes> jsonObjRequest = new GsonRequest<GetHistoryDetailRes>(Method.POST, url, GetHistoryDetailRes.class,
				new Response.Listener<GetHistoryDetailRes>() {
					@Override
					public void onResponse(GetHistoryDetailRes res) {
						mCallback.onSuccess(res);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mCallback.onFail(error);
					}
				});

		Gson gson = new Gson();
		String body = gson.toJson(mReq);
		// The same string that is logged is the one sent, because both use the single
		// serialization in body.
		Log.d("GetHistoryDetailTransaction", "request = " + body);
		jsonObjRequest.setCustomBody(body.getBytes(), "application/json;charset=UTF-8");
		queue.add(jsonObjRequest);
	}
}
