/*
 * Sends a JSON POST to the server's /message/phone/info path as soon as the object is constructed
 * and reports the reply through a TransactionCallback. The constructor takes the shared queue from
 * VolleyHelper and builds the URL from Crim.getServerUrl(). It wraps the URL in a GsonRequest
 * typed to GetSendingMessageInfoRes, serialises the request with Gson, logs that JSON, sets it as
 * the body and queues the request.
 */
package net.ixtaren.transactions;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Crim;
import net.ixtaren.crim.Log;
import net.ixtaren.requests.GetSendingMessageInfoReq;
import net.ixtaren.requests.GsonRequest;
import net.ixtaren.responses.GetSendingMessageInfoRes;
import net.ixtaren.utils.VolleyHelper;

public class GetSendingMessageInfoTransaction {

	/**
	 * Read by both listeners when the reply arrives, after the constructor has returned, so it
	 * must not be null.
	 */
	private TransactionCallback <GetSendingMessageInfoRes> mCallback;
	
	private GetSendingMessageInfoReq mReq;
	
	
	public GetSendingMessageInfoTransaction (GetSendingMessageInfoReq req, TransactionCallback <GetSendingMessageInfoRes> callback) {
		
		mReq = req;
		mCallback = callback;
		
		RequestQueue queue = VolleyHelper.getRequestQueue();
		Crim.getInstance();
		String requestUrl = Crim.getServerUrl() + "/message/phone/info";
		
		GsonRequest <GetSendingMessageInfoRes> request =
				new GsonRequest<GetSendingMessageInfoRes>(Request.Method.POST, requestUrl,
						GetSendingMessageInfoRes.class,
						new Response.Listener<GetSendingMessageInfoRes>() {
							@Override
				            public void onResponse(GetSendingMessageInfoRes response) {						            	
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
		Log.d("GetSendingMessageInfo", "request = " + reqString);
		// The bytes are fixed here, so changing the request object after construction does not
		// change what is sent.
		request.setCustomBody(reqString.getBytes(), "application/json;charset=UTF-8");
		queue.add(request);
	}
	
}
