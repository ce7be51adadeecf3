/*
 * Requests daily usage statistics by POSTing the Gson-encoded request to /statistic/usage/daily.
 * The constructor builds the GsonRequest with listeners that forward the parsed
 * GetDailyStatisticRes or the VolleyError to mCallback. It then sets the JSON body and adds the
 * request to the shared Volley queue. The reply arrives asynchronously, after the constructor has
 * returned.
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
import net.ixtaren.requests.GetDailyStatisticReq;
import net.ixtaren.requests.GsonRequest;
import net.ixtaren.responses.GetDailyStatisticRes;
import net.ixtaren.utils.VolleyHelper;

public class GetDailyStatisticTransaction {
	private Context mContext;
	private GetDailyStatisticReq mReq;
	/**
	 * Invoked from the Volley listeners once the request completes or fails.
	 */
	private TransactionCallback<GetDailyStatisticRes> mCallback;

	public GetDailyStatisticTransaction(Context context, GetDailyStatisticReq req, TransactionCallback<GetDailyStatisticRes> callback) {
		mContext = context;
		mReq = req;
		mCallback = callback;

		RequestQueue queue = VolleyHelper.getRequestQueue();
		Crim.getInstance();
		String url = Crim.getServerUrl() + "/statistic/usage/daily";
		GsonRequest<GetDailyStatisticRes> jsonObjRequest = new GsonRequest<GetDailyStatisticRes>(Method.POST, url, GetDailyStatisticRes.class,
				new Response.Listener<GetDailyStatisticRes>() {
					@Override
					public void onResponse(GetDailyStatisticRes response) {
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
		// The body is set before enqueueing so the request carries the serialized mReq when it is
		// dispatched; unlike some sibling transactions, it is not logged.
		jsonObjRequest.setCustomBody(body.getBytes(), "application/json;charset=UTF-8");
		queue.add(jsonObjRequest);
	}
}
