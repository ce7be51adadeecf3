/*
 * Sends a SetAppAuthReq to the server's /account/app/auth path as a JSON POST and reports the
 * reply through a TransactionCallback. The constructor stores its arguments and gets the queue
 * from VolleyHelper. It builds a GsonRequest whose success listener passes a SetAppAuthRes and
 * whose error listener passes the VolleyError. The JSON body is logged under the tag
 * SetAppAuthTransaction before it is queued.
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
import net.ixtaren.requests.SetAppAuthReq;
import net.ixtaren.responses.SetAppAuthRes;
import net.ixtaren.utils.VolleyHelper;

public class SetAppAuthTransaction {

	private TransactionCallback <SetAppAuthRes> mCallback;
	
	private Context mContext;
	
	private SetAppAuthReq mReq;
	
	public SetAppAuthTransaction (Context context, SetAppAuthReq req, TransactionCallback <SetAppAuthRes> callback) {
		
		mContext = context;
		mReq = req;
		mCallback = callback;
		
		RequestQueue queue = VolleyHelper.getRequestQueue();
		Crim.getInstance();
		String requestUrl = Crim.getServerUrl() + "/account/app/auth";
		
		GsonRequest <SetAppAuthRes> request =
				new GsonRequest<SetAppAuthRes>(Request.Method.POST, requestUrl,
						SetAppAuthRes.class,
						new Response.Listener<SetAppAuthRes>() {
							@Override
				            public void onResponse(SetAppAuthRes response) {						            	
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
		// Serialises the req parameter, the same object just stored in mReq, so the body matches
		// either reference.
		String reqString = gson.toJson(req);
		Log.d("SetAppAuthTransaction", "request = " + reqString);
		// Body bytes come from the platform charset, UTF-8 on Android, which agrees with the
		// declared content type.
		request.setCustomBody(reqString.getBytes(), "application/json;charset=UTF-8");
		queue.add(request);
	}
	
}
