package net.sylelin.lab.soda.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import net.sylelin.lab.soda.mms.LgUplusMmsPostRequest;
import net.sylelin.lab.soda.util.SodaUtils;

import org.apache.http.Header;

/**
 * HTTP to the MMS centre.
 */
public final class HttpUtils {

	public static final int HTTP_POST_METHOD = 1;

	private static final int TIMEOUT_MS = 60 * 1000;

	/**
	 * Posts a PDU (HTTP_POST_METHOD, the only method) to the MMS centre, through the APN's proxy
	 * when it has one, and returns the body of the answer.
	 *
	 * @throws IOException when the centre can't be reached or answers other than 200
	 */
	public static byte[] httpConnection(Context context, long token, String url, byte[] pdu, int method, boolean isProxySet,
			String proxyHost, int proxyPort) throws IOException {
		if (method != HTTP_POST_METHOD) {
			throw new IllegalArgumentException("Unsupported HTTP method: " + method);
		}
		Proxy proxy = isProxySet ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)) : Proxy.NO_PROXY;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(pdu.length);
			connection.setRequestProperty("Content-Type", "application/vnd.wap.mms-message");
			connection.setRequestProperty("Accept", "*/*, application/vnd.wap.mms-message, application/vnd.wap.sic");
			if ("45006".equals(SodaUtils.getSimOperator(context))) {
				for (Header header : new LgUplusMmsPostRequest(url).getAllHeaders()) {
					connection.setRequestProperty(header.getName(), header.getValue());
				}
			}
			OutputStream out = connection.getOutputStream();
			new ProgressByteArrayEntity(context, token, pdu).writeTo(out);
			out.close();

			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP error: " + status + " " + connection.getResponseMessage());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
