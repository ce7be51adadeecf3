/*
 * Fetches anniversary reminders for a date-countdown list by POSTing the serialized request to
 * /reminder/anniversary/get. This is the same endpoint GetAlarmListTransaction uses, but here the
 * Gson output is sent unchanged. The constructor builds the request and attaches the body before
 * enqueueing on the shared Volley queue. The parsed GetDdayAlarmListRes, or the error, goes to
 * mCallback.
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
import net.ixtaren.requests.GetDdayAlarmListReq;
import net.ixtaren.requests.GsonRequest;
import net.ixtaren.responses.GetDdayAlarmListRes;
import net.ixtaren.utils.VolleyHelper;

public class GetDdayAlarmListTransaction {
	private Context mContext;
	private GetDdayAlarmListReq mReq;
	/**
	 * Gets the result from the Volley listeners set up in the constructor.
	 */
	private TransactionCallback<GetDdayAlarmListRes> mCallback;

	public GetDdayAlarmListTransaction(Context context, GetDdayAlarmListReq req, TransactionCallback<GetDdayAlarmListRes> callback) {
		mContext = context;
		mReq = req;
		mCallback = callback;

		RequestQueue queue = VolleyHelper.getRequestQueue();
		Crim.getInstance();
		String url = Crim.getServerUrl() + "/reminder/anniversary/get";
		GsonRequest<GetDdayAlarmListRes> jsonObjRequest = new GsonRequest<GetDdayAlarmListRes>(Method.POST, url, GetDdayAlarmListRes.class,
				new Response.Listener<GetDdayAlarmListRes>() {
					@Override
					public void onResponse(GetDdayAlarmListRes res) {
						mCallback.onSuccess(res);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mCallback.onFail(error);
					}
				});

		Gson gson = new Gson();
		// Every field Gson emits is sent, including a category field of 0 if the request type has
		// one.
		String body = gson.toJson(mReq);
		jsonObjRequest.setCustomBody(body.getBytes(), "application/json;charset=UTF-8");
		queue.add(jsonObjRequest);
	}
}
