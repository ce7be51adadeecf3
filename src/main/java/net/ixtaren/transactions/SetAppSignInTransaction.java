/*
 * POSTs a SetAppSignInReq as JSON to the server's /account/app/signin path and forwards the
 * outcome to a TransactionCallback. Everything runs in the constructor. It gets the shared queue
 * and derives the URL from Crim.getServerUrl(). It creates a GsonRequest typed to SetAppSignInRes
 * with listeners that call onSuccess or onFail, then logs and sets the serialised body and queues
 * the request.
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
import net.ixtaren.requests.SetAppSignInReq;
import net.ixtaren.responses.SetAppSignInRes;
import net.ixtaren.utils.VolleyHelper;

public class SetAppSignInTransaction {

	private TransactionCallback <SetAppSignInRes> mCallback;
	
	private Context mContext;
	
	private SetAppSignInReq mReq;
	
	public SetAppSignInTransaction (Context context, SetAppSignInReq req, TransactionCallback <SetAppSignInRes> callback) {
		mContext = context;
		mReq = req;
		mCallback = callback;
		
		RequestQueue queue = VolleyHelper.getRequestQueue();
		Crim.getInstance();
		String requestUrl = Crim.getServerUrl() + "/account/app/signin";
		
		// The request is not sent until queue.add below, so the body must be set before that call.
		GsonRequest <SetAppSignInRes> request =
				new GsonRequest<SetAppSignInRes>(Request.Method.POST, requestUrl,
						SetAppSignInRes.class,
						new Response.Listener<SetAppSignInRes>() {
							@Override
				            public void onResponse(SetAppSignInRes response) {						            	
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
		Log.d("SetAppSignInTransaction", "request = " + reqString);
		// The string logged on the line above is exactly the body sent, captured at construction.
		request.setCustomBody(reqString.getBytes(), "application/json;charset=UTF-8");
		queue.add(request);
	}
	
}
