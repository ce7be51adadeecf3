/*
 * POSTs a SetDeleteHistoryMemoReq as JSON to the server's /activity/delete path and reports the
 * result to a TransactionCallback. Unlike most of its siblings, it takes no Context. The
 * constructor stores the request and callback, builds a GsonRequest typed to
 * SetDeleteHistoryMemoRes against the URL from Crim.getServerUrl(), sets the Gson body and queues
 * it without logging.
 */
package net.ixtaren.transactions;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Crim;
import net.ixtaren.requests.GsonRequest;
import net.ixtaren.requests.SetDeleteHistoryMemoReq;
import net.ixtaren.responses.SetDeleteHistoryMemoRes;
import net.ixtaren.utils.VolleyHelper;

public class SetDeleteHistoryMemoTransaction {

	private SetDeleteHistoryMemoReq mReq;
	/**
	 * Dereferenced inside the listeners on completion, so a null callback fails only when the
	 * reply arrives.
	 */
	private TransactionCallback <SetDeleteHistoryMemoRes> mCallback;
	
	public SetDeleteHistoryMemoTransaction (SetDeleteHistoryMemoReq req, TransactionCallback <SetDeleteHistoryMemoRes> callback) {
		
		mReq = req;
		mCallback = callback;
		
		RequestQueue queue = VolleyHelper.getRequestQueue();
		Crim.getInstance();
		String requestUrl = Crim.getServerUrl() + "/activity/delete";
		
		GsonRequest <SetDeleteHistoryMemoRes> request =
				new GsonRequest<SetDeleteHistoryMemoRes>(Request.Method.POST, requestUrl,
						SetDeleteHistoryMemoRes.class,
						new Response.Listener<SetDeleteHistoryMemoRes>() {
							@Override
				            public void onResponse(SetDeleteHistoryMemoRes response) {						            	
								mCallback.onSuccess(response);
							}
						},
						new Response.ErrorListener () {
							@Override
							public void onErrorResponse(VolleyError error) {								
								mCallback.onFail(error);
							}
						});
		
		
		Gson gson = new Gson();
		// The JSON is built once at construction, so later changes to mReq have no effect on the
		// request.
		request.setCustomBody(gson.toJson(mReq).getBytes(), "application/json;charset=UTF-8");
		queue.add(request);
	}
}
