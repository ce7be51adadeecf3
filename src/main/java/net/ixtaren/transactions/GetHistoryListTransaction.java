/*
 * Fetches recent activity by POSTing the Gson-encoded request to /activity/recent. The constructor
 * wires listeners that pass the parsed GetHistoryListRes or the VolleyError to mCallback. It then
 * serializes and logs the body, attaches it, and enqueues the request on the shared Volley queue.
 * This transaction takes no Context.
 */
package net.ixtaren.transactions;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Crim;
import net.ixtaren.crim.Log;
import net.ixtaren.requests.GetHistoryListReq;
import net.ixtaren.requests.GsonRequest;
import net.ixtaren.responses.GetHistoryListRes;
import net.ixtaren.utils.VolleyHelper;

public class GetHistoryListTransaction {
	private GetHistoryListReq mReq;
	/**
	 * Gets the result from the Volley listeners built in the constructor.
	 */
	private TransactionCallback<GetHistoryListRes> mCallback;

	public GetHistoryListTransaction(GetHistoryListReq req, TransactionCallback<GetHistoryListRes> callback) {
		mReq = req;
		mCallback = callback;

		RequestQueue queue = VolleyHelper.getRequestQueue();
		Crim.getInstance();
		String url = Crim.getServerUrl() + "/activity/recent";
		GsonRequest<GetHistoryListRes> jsonObjRequest = new GsonRequest<GetHistoryListRes>(Method.POST, url, GetHistoryListRes.class,
				new Response.Listener<GetHistoryListRes>() {
					@Override
					public void onResponse(GetHistoryListRes res) {
						mCallback.onSuccess(res);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mCallback.onFail(error);
					}
				});

		// set custom body
		Gson gson = new Gson();
		String body = gson.toJson(mReq);
		Log.d("HistoryList", "request = " + body);
		// The body must be attached before queue.add so the dispatched request carries it.
		jsonObjRequest.setCustomBody(body.getBytes(), "application/json;charset=UTF-8");
		queue.add(jsonObjRequest);
	}
}
