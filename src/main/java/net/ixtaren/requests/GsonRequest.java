package net.ixtaren.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request whose answer is JSON, parsed with Gson into the given class. The body is given
 * with setCustomBody; addParams gives form parameters.
 */
public class GsonRequest<T> extends Request<T> {

	/**
	 * Each request has its own Gson.
	 */
	private final Gson mGson = new Gson();
	private final Class<T> mClass;
	private final Response.Listener<T> mListener;
	/**
	 * Stays empty unless addParams is called. It is only used when no custom body is set.
	 */
	private final Map<String, String> mParams = new HashMap<String, String>();
	private byte[] mBody;
	private String mBodyContentType;

	public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mClass = clazz;
		mListener = listener;
	}

	/**
	 * A custom body takes precedence over the form parameters. With both null, Volley's defaults
	 * apply.
	 */
	public void setCustomBody(byte[] body, String contentType) {
		mBody = body;
		mBodyContentType = contentType;
	}

	public void addParams(Map<String, String> params) {
		// A key that is already present is overwritten by the later value.
		mParams.putAll(params);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mParams;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// Without a custom body, Volley form-encodes getParams. With no params the body is null.
		return mBody != null ? mBody : super.getBody();
	}

	@Override
	public String getBodyContentType() {
		return mBodyContentType != null ? mBodyContentType : super.getBodyContentType();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, or UTF-8 when none is named.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// An empty body parses to null, which reaches the listener as the response.
			return Response.success(mGson.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			// Malformed JSON goes to the error listener as a ParseError instead of the listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// Volley calls this only for parsed successes, on its delivery thread.
		mListener.onResponse(response);
	}
}
