/*
 * Posts a Gson-serialised GetUsedMessageInfoReq to the server's /message/statistic path and hands
 * the outcome to a TransactionCallback. All of the work happens in the constructor. It fetches the
 * shared queue, builds the URL from Crim.getServerUrl(), attaches listeners that forward a
 * GetUsedMessageInfoRes or a VolleyError to the callback, sets the JSON body and queues the
 * request. Unlike the logging variants, it never writes the body to the log.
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
import net.ixtaren.requests.GetUsedMessageInfoReq;
import net.ixtaren.requests.GsonRequest;
import net.ixtaren.responses.GetUsedMessageInfoRes;
import net.ixtaren.utils.VolleyHelper;

public class GetUsedMessageInfoTransaction {

	private TransactionCallback <GetUsedMessageInfoRes> mCallback;
	
	private GetUsedMessageInfoReq mReq;
	
	@SuppressWarnings("unused")
	private Context mContext;
	
	public GetUsedMessageInfoTransaction (Context context, GetUsedMessageInfoReq req, TransactionCallback <GetUsedMessageInfoRes> callback) {
		
		mContext = context;
		mReq = req;
		mCallback = callback;
		
		RequestQueue queue = VolleyHelper.getRequestQueue();
		Crim.getInstance();
		String requestUrl = Crim.getServerUrl() + "/message/statistic";
		
		// The listeners run asynchronously once Volley delivers a result, so the constructor
		// returns before onSuccess or onFail is reached.
		GsonRequest <GetUsedMessageInfoRes> request =
				new GsonRequest<GetUsedMessageInfoRes>(Request.Method.POST, requestUrl,
						GetUsedMessageInfoRes.class,
						new Response.Listener<GetUsedMessageInfoRes>() {
							@Override
				            public void onResponse(GetUsedMessageInfoRes response) {						            	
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
		// The body is serialised once, at construction, and the default charset of getBytes() is
		// UTF-8 on Android, matching the declared content type.
		request.setCustomBody(gson.toJson(mReq).getBytes(), "application/json;charset=UTF-8");
		queue.add(request);
		
	}
}
