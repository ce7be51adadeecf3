/*
 * Fetches one person's record by POSTing to /people/ followed by the request's person id. The
 * constructor builds a GsonRequest that parses a GetPersonRes and passes only its mData to
 * mCallback, so callers receive a TreviCallbackPerson rather than the whole response. Instead of a
 * JSON body, it gives a map with a content type and the person id to addParams, then enqueues the
 * request on the shared Volley queue.
 */
package net.ixtaren.transactions;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.callback.TreviCallbackPerson;
import net.ixtaren.crim.Crim;
import net.ixtaren.requests.GetPersonReq;
import net.ixtaren.requests.GsonRequest;
import net.ixtaren.responses.GetPersonRes;
import net.ixtaren.utils.VolleyHelper;

public class GetPersonTransaction {
	protected static final boolean DEBUG_LOG = true;
	private Context mContext;
	private GetPersonReq mReq;
	private TransactionCallback<TreviCallbackPerson> mCallback;

	public GetPersonTransaction(Context context, GetPersonReq req, TransactionCallback<TreviCallbackPerson> callback) {
		mContext = context;
		mReq = req;
		mCallback = callback;

		RequestQueue queue = VolleyHelper.getRequestQueue();
		Crim.getInstance();
		// mReq must be non-null and mPersonID set. For example, an id of 42 gives a URL ending in
		// /people/42.
		String url = Crim.getServerUrl() + "/people/" + mReq.mPersonID;
		GsonRequest<GetPersonRes> jsonObjRequest = new GsonRequest<GetPersonRes>(Method.POST, url, GetPersonRes.class,
				new Response.Listener<GetPersonRes>() {
					@Override
					public void onResponse(GetPersonRes response) {
						// Unwraps the payload, so the callback's type is TreviCallbackPerson
						// rather than GetPersonRes.
						mCallback.onSuccess(response.mData);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mCallback.onFail(error);
					}
				});

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json;charset=UTF-8");
		// The person id is sent both in the URL path and in this map.
		headers.put("personId", mReq.mPersonID);
		jsonObjRequest.addParams(headers);
		
		queue.add(jsonObjRequest);
	}
}
