/*
 * Signs in by POSTing a SetLoginReq as JSON to the server's /account/signin path and handing the
 * reply to a TransactionCallback. The constructor stores its arguments, fetches the shared queue
 * and builds the URL from Crim.getServerUrl(). It creates a GsonRequest typed to SetLoginRes whose
 * listeners call onSuccess or onFail, then logs the JSON under the tag LoginTransaction, sets it
 * as the body and queues it.
 */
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
import net.ixtaren.requests.SetLoginReq;
import net.ixtaren.responses.SetLoginRes;
import net.ixtaren.utils.VolleyHelper;

public class SetLoginTransaction {

	private TransactionCallback <SetLoginRes> mCallback;
	
	private Context mContext;
	
	private SetLoginReq mReq;
	
	public SetLoginTransaction (Context context, SetLoginReq req, TransactionCallback <SetLoginRes> callback) {
		
		mContext = context;
		mReq = req;
		mCallback = callback;
		
		RequestQueue queue = VolleyHelper.getRequestQueue();
		Crim.getInstance();
		String requestUrl = Crim.getServerUrl() + "/account/signin";
		
		// The listeners fire asynchronously after queueing, so callers must not expect a result
		// when the constructor returns.
		GsonRequest <SetLoginRes> request =
				new GsonRequest<SetLoginRes>(Request.Method.POST, requestUrl,
						SetLoginRes.class,
						new Response.Listener<SetLoginRes>() {
							@Override
				            public void onResponse(SetLoginRes response) {				            	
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
		String reqString = gson.toJson(mReq);
		Log.d("LoginTransaction", "request = " + reqString);
		// The body is fixed from reqString here; changing mReq afterwards does not affect the
		// request.
		request.setCustomBody(reqString.getBytes(), "application/json;charset=UTF-8");
		queue.add(request);
	}
	
}
