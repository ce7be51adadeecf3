/*
 * Fetches message usage statistics by POSTing the Gson-encoded GetUsedMessageInfoReq to
 * /message/statistic. The constructor builds a GsonRequest whose listeners forward the parsed
 * GetMessageStatisticRes or the VolleyError to mCallback. It then attaches the JSON body and adds
 * the request to the shared Volley queue, so the result arrives after construction.
 */
package net.ixtaren.transactions;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Crim;
import net.ixtaren.requests.GetUsedMessageInfoReq;
import net.ixtaren.requests.GsonRequest;
import net.ixtaren.responses.GetMessageStatisticRes;
import net.ixtaren.utils.VolleyHelper;

public class GetMessageStatisticTransaction {
	private Context mContext;
	/**
	 * The request type differs in name from the response type, but both belong to the same
	 * /message/statistic call.
	 */
	private GetUsedMessageInfoReq mReq;
	private TransactionCallback<GetMessageStatisticRes> mCallback;

	public GetMessageStatisticTransaction(Context context, GetUsedMessageInfoReq req, TransactionCallback<GetMessageStatisticRes> callback) {
		mContext = context;
		mReq = req;
		mCallback = callback;

		RequestQueue queue = VolleyHelper.getRequestQueue();
		Crim.getInstance();
		String url = Crim.getServerUrl() + "/message/statistic";
		GsonRequest<GetMessageStatisticRes> jsonObjRequest = new GsonRequest<GetMessageStatisticRes>(Method.POST, url,
				GetMessageStatisticRes.class, new Response.Listener<GetMessageStatisticRes>() {
					@Override
					public void onResponse(GetMessageStatisticRes response) {
						mCallback.onSuccess(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mCallback.onFail(error);
					}
				});

		Gson gson = new Gson();
		String body = gson.toJson(mReq);
		// The body is attached before enqueueing so the serialized request goes out with the POST.
		jsonObjRequest.setCustomBody(body.getBytes(), "application/json;charset=UTF-8");
		queue.add(jsonObjRequest);
	}
}
