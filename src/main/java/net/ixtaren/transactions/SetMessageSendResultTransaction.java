/*
 * Reports a message-send outcome by POSTing a SetMessageSendResultReq as JSON to the server's
 * /message/phone/result path. The constructor runs the whole exchange setup in order. It stores
 * its arguments, takes the shared Volley queue, builds the URL from Crim.getServerUrl() and
 * creates a GsonRequest typed to SetMessageSendResultRes with listeners that forward success or
 * VolleyError to the callback. Finally it logs the JSON body, sets it and queues the request.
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
import net.ixtaren.requests.SetMessageSendResultReq;
import net.ixtaren.responses.SetMessageSendResultRes;
import net.ixtaren.utils.VolleyHelper;

public class SetMessageSendResultTransaction {

	private TransactionCallback <SetMessageSendResultRes> mCallback;
	
	@SuppressWarnings("unused")
	private Context mContext;
	
	private SetMessageSendResultReq mReq;
	
	public SetMessageSendResultTransaction (Context context, SetMessageSendResultReq req, TransactionCallback <SetMessageSendResultRes> callback) {
		
		mContext = context;
		mReq = req;
		mCallback = callback;
		
		RequestQueue queue = VolleyHelper.getRequestQueue();
		Crim.getInstance();
		String requestUrl = Crim.getServerUrl() + "/message/phone/result";
		
		// Both listeners capture this instance, so it stays reachable until Volley delivers a
		// result.
		GsonRequest <SetMessageSendResultRes> request =
				new GsonRequest<SetMessageSendResultRes>(Request.Method.POST, requestUrl,
						SetMessageSendResultRes.class,
						new Response.Listener<SetMessageSendResultRes>() {
							@Override
				            public void onResponse(SetMessageSendResultRes response) {			            	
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
		Log.d("SetMessageSendResult", "request = " + reqString);
		// The logged string is the exact body, encoded with the platform charset, UTF-8 on
		// Android, which matches the declared content type.
		request.setCustomBody(reqString.getBytes(), "application/json;charset=UTF-8");
		queue.add(request);
		
	}
}
