/*
 * Adapts the two callbacks of a Volley request to one object. Responses reach onSuccess through
 * onResponse, and errors reach onFail through the listener from getErrorListener, which the caller
 * must also pass to the request.
 */
package net.ixtaren.callback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class TransactionCallback<T> implements Response.Listener<T> {

	private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			onFail(error);
		}
	};

	public abstract void onFail(VolleyError error);
	public abstract void onSuccess(T response);

	@Override
	public void onResponse(T response) {
		onSuccess(response);
	}

	public Response.ErrorListener getErrorListener() {
		return mErrorListener;
	}
}
