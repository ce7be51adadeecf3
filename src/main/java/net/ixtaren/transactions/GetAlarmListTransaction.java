/*
 * Fetches anniversary reminders for one category, or for all categories, by POSTing the serialized
 * request to /reminder/anniversary/get. The constructor builds the GsonRequest, encodes mReq with
 * Gson, and strips the category field when it is 0. It then enqueues the request on the shared
 * Volley queue. The parsed GetAlarmListRes, or the VolleyError, is passed to mCallback when the
 * request finishes.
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
import net.ixtaren.requests.GetAlarmListReq;
import net.ixtaren.requests.GsonRequest;
import net.ixtaren.responses.GetAlarmListRes;
import net.ixtaren.utils.VolleyHelper;

public class GetAlarmListTransaction {
	private Context mContext;
	private GetAlarmListReq mReq;
	private TransactionCallback<GetAlarmListRes> mCallback;

	public GetAlarmListTransaction(Context context, GetAlarmListReq req, TransactionCallback<GetAlarmListRes> callback) {
		mContext = context;
		mReq = req;
		mCallback = callback;

		RequestQueue queue = VolleyHelper.getRequestQueue();
		Crim.getInstance();
		String url = Crim.getServerUrl() + "/reminder/anniversary/get";
		GsonRequest<GetAlarmListRes> jsonObjRequest = new GsonRequest<GetAlarmListRes>(Method.POST, url, GetAlarmListRes.class,
				new Response.Listener<GetAlarmListRes>() {
					@Override
					public void onResponse(GetAlarmListRes response) {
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
		// a category id of 0 means "all categories" and is left out of the request
		if (mReq.mCategoryId==0) {
			// The match includes the trailing comma, so {"categoryId":0,...} loses only that pair.
			// The edit only takes effect when Gson writes the field under exactly that name with
			// another field after it.
			body = body.replace("\"categoryId\":0,", "");
		}
		// The body is logged after stripping, so the log matches what is actually sent.
		Log.d("GetAlarmListTransaction", "request: " + body);
		jsonObjRequest.setCustomBody(body.getBytes(), "application/json;charset=UTF-8");
		queue.add(jsonObjRequest);
	}
}
