/*
 * Sends a SetAppAuthConfirmReq as a JSON POST to the server's /account/app/confirm path when the
 * object is built. The constructor keeps the context, request and callback in fields. It builds
 * the URL from Crim.getServerUrl() and a GsonRequest typed to SetAppAuthConfirmRes whose listeners
 * pass the result or VolleyError on to the callback. It then sets the Gson body and adds the
 * request to the shared Volley queue.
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
import net.ixtaren.requests.GsonRequest;
import net.ixtaren.requests.SetAppAuthConfirmReq;
import net.ixtaren.responses.SetAppAuthConfirmRes;
import net.ixtaren.utils.VolleyHelper;

public class SetAppAuthConfirmTransaction {

	/**
	 * Only the two anonymous listeners read this, after the request completes.
	 */
	private TransactionCallback <SetAppAuthConfirmRes> mCallback;
	
	private Context mContext;
	
	private SetAppAuthConfirmReq mReq;
	
	public SetAppAuthConfirmTransaction (Context context, SetAppAuthConfirmReq req, TransactionCallback <SetAppAuthConfirmRes> callback) {
		
		mContext = context;
		mReq = req;
		mCallback = callback;
		
		RequestQueue queue = VolleyHelper.getRequestQueue();
		Crim.getInstance();
		String requestUrl = Crim.getServerUrl() + "/account/app/confirm";
		
		GsonRequest <SetAppAuthConfirmRes> request =
				new GsonRequest<SetAppAuthConfirmRes>(Request.Method.POST, requestUrl,
						SetAppAuthConfirmRes.class,
						new Response.Listener<SetAppAuthConfirmRes>() {
							@Override
				            public void onResponse(SetAppAuthConfirmRes response) {						            	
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
		// Serialising here captures the request's state at construction; later edits to mReq are
		// not sent.
		request.setCustomBody(gson.toJson(mReq).getBytes(), "application/json;charset=UTF-8");
		queue.add(request);
	}
	
}
