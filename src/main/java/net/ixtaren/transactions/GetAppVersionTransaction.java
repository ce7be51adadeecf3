/*
 * Asks the server for the app version with a plain GET to /phone/version and passes the parsed
 * GetAppVersionRes, or the VolleyError, to the callback. The request has no body or parameters, so
 * the constructor only builds the GsonRequest and enqueues it on the shared Volley queue.
 */
package net.ixtaren.transactions;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Crim;
import net.ixtaren.requests.GsonRequest;
import net.ixtaren.responses.GetAppVersionRes;
import net.ixtaren.utils.VolleyHelper;

public class GetAppVersionTransaction {
	private TransactionCallback<GetAppVersionRes> mCallback;

	public GetAppVersionTransaction(TransactionCallback<GetAppVersionRes> callback) {
		mCallback = callback;

		RequestQueue queue = VolleyHelper.getRequestQueue();
		Crim.getInstance();
		String url = Crim.getServerUrl() + "/phone/version";
		GsonRequest<GetAppVersionRes> jsonObjRequest = new GsonRequest<GetAppVersionRes>(Method.GET, url, GetAppVersionRes.class,
				new Response.Listener<GetAppVersionRes>() {
					@Override
					public void onResponse(GetAppVersionRes res) {
						mCallback.onSuccess(res);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mCallback.onFail(error);
					}
				});
		// Nothing is attached before enqueueing, because a GET here carries no body.
		queue.add(jsonObjRequest);
	}
}
