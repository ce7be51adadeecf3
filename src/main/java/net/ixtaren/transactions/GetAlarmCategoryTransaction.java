/*
 * Fetches the reminder category list by POSTing the serialized request and handing the parsed
 * reply to a callback. The constructor does everything: it builds a GsonRequest for
 * /reminder/category/list, attaches the Gson-encoded request as a JSON body, and enqueues it on
 * the shared Volley queue. The result comes back later through mCallback.onSuccess or onFail.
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
import net.ixtaren.crim.Log;
import net.ixtaren.requests.GetAlarmCategoryReq;
import net.ixtaren.requests.GsonRequest;
import net.ixtaren.responses.GetAlarmCategoryRes;
import net.ixtaren.utils.VolleyHelper;

public class GetAlarmCategoryTransaction {
	private Context mContext;
	private GetAlarmCategoryReq mReq;
	/**
	 * Gets the outcome from the two Volley listeners built in the constructor.
	 */
	private TransactionCallback<GetAlarmCategoryRes> mCallback;

	public GetAlarmCategoryTransaction(Context context, GetAlarmCategoryReq req, TransactionCallback<GetAlarmCategoryRes> callback) {
		mContext = context;
		mReq = req;
		mCallback = callback;

		RequestQueue queue = VolleyHelper.getRequestQueue();
		String url = Crim.getServerUrl() + "/reminder/category/list";
		Crim.getInstance();
		GsonRequest<GetAlarmCategoryRes> jsonObjRequest = new GsonRequest<GetAlarmCategoryRes>(Method.POST, url, GetAlarmCategoryRes.class,
				new Response.Listener<GetAlarmCategoryRes>() {
					@Override
					public void onResponse(GetAlarmCategoryRes res) {
						mCallback.onSuccess(res);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mCallback.onFail(error);
					}
				});

		Gson gson = new Gson();
		// The request object is serialized as-is, so every field Gson includes ends up in the POST
		// body.
		String body = gson.toJson(mReq);
		Log.d("GetAlarmCategoryTransaction", "request: " + body);
		// The body is attached before queue.add, because once queued the request can be dispatched
		// at any time.
		jsonObjRequest.setCustomBody(body.getBytes(), "application/json;charset=UTF-8");
		queue.add(jsonObjRequest);
	}
}
