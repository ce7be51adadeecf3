/*
 * Looks up phone-number information by POSTing a GetUserInfoReq as JSON to the server's
 * /phone/number/info path. The reply reaches the TransactionCallback as a GetUserInfoRes, or as a
 * VolleyError on failure. It initialises VolleyHelper with the given context before taking the
 * request queue from it. It then builds the request, logs the JSON body under the tag
 * GetUserInfoTransaction and queues it.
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
import net.ixtaren.requests.GetUserInfoReq;
import net.ixtaren.requests.GsonRequest;
import net.ixtaren.responses.GetUserInfoRes;
import net.ixtaren.utils.VolleyHelper;

public class GetUserInfoTransaction {
	
	private TransactionCallback <GetUserInfoRes> mCallback;
	
	private GetUserInfoReq mReq;
	
	public GetUserInfoTransaction (Context context, GetUserInfoReq req, TransactionCallback <GetUserInfoRes> callback) {
		
		mReq = req;
		mCallback = callback;
		
		// The context is used only here, and this runs before the queue is fetched on the next
		// line.
		VolleyHelper.init(context);
		
		RequestQueue queue = VolleyHelper.getRequestQueue();
		Crim.getInstance();
		String requestUrl = Crim.getServerUrl() + "/phone/number/info";
		
		GsonRequest <GetUserInfoRes> request =
				new GsonRequest<GetUserInfoRes>(Request.Method.POST, requestUrl,
						GetUserInfoRes.class,
						new Response.Listener<GetUserInfoRes>() {
							@Override
				            public void onResponse(GetUserInfoRes response) {						            	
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
		// The same string that is logged is the one turned into body bytes, so the log shows
		// exactly what is sent.
		Log.d("GetUserInfoTransaction", "request = " + reqString);
		request.setCustomBody(reqString.getBytes(), "application/json;charset=UTF-8");
		queue.add(request);
	}
	
}
