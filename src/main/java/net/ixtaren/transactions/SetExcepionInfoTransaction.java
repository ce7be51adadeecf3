/*
 * Reports crash information by serialising a SetExceptionInfoReq to JSON and POSTing it to the
 * server. The JSON string is produced and logged first, before the URL or the request exists. That
 * same string becomes the body once the GsonRequest is built. The request's listeners forward
 * either a SetExceptionInfoRes or the VolleyError to the TransactionCallback. The constructor does
 * all of this and returns as soon as the request is queued.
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
import net.ixtaren.requests.SetExceptionInfoReq;
import net.ixtaren.responses.SetExceptionInfoRes;
import net.ixtaren.utils.VolleyHelper;

/**
 * Queues a POST to /crashLogs with the serialised request as its body. DEBUG_LOG is not read
 * here.
 */
public class SetExcepionInfoTransaction {
	protected static final boolean DEBUG_LOG = false;
	
	/**
	 * Read only by the listeners, which run after the constructor has returned.
	 */
	private TransactionCallback <SetExceptionInfoRes> mCallback;
	private Context mContext;
	private SetExceptionInfoReq mReq;

	public SetExcepionInfoTransaction ( Context context, SetExceptionInfoReq req, TransactionCallback <SetExceptionInfoRes> callback) {

		mContext = context;
		mCallback = callback;
		mReq = req;
		
		RequestQueue queue = VolleyHelper.getRequestQueue();
		// jsonStr is logged below and sent as the request's body.
		String jsonStr = new Gson().toJson(mReq);
		Log.d("", "SetExcepionInfoTransaction jsonStr: " + jsonStr);
		Crim.getInstance();
		String requestUrl =  Crim.getServerUrl() + "/crashLogs";
		
		// Nothing is sent until queue.add, so building the request after serialisation does not
		// change what reaches the server.
		GsonRequest <SetExceptionInfoRes> request =
				new GsonRequest<SetExceptionInfoRes>(Request.Method.POST, requestUrl,
								SetExceptionInfoRes.class,
								new Response.Listener<SetExceptionInfoRes>() {
									@Override
                                    public void onResponse(SetExceptionInfoRes res) {
										mCallback.onSuccess(res);
									}
								},
								new Response.ErrorListener () {
									@Override
									public void onErrorResponse(VolleyError volleyError) {
										mCallback.onFail(volleyError);
									}
								});
		// getBytes() uses the platform charset, UTF-8 on Android, consistent with the declared
		// content type.
		request.setCustomBody(jsonStr.getBytes(), "application/json;charset=UTF-8");
		queue.add(request);
	}
	
}
