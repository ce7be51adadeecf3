package net.sylelin.lab.soda.a.a.a.c;

import android.content.Context;

import java.io.IOException;

import net.sylelin.lab.soda.http.ProgressByteArrayEntity;
import net.sylelin.lab.soda.mms.LgUplusMmsPostRequest;
import net.sylelin.lab.soda.util.SodaUtils;

import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * HTTP to the MMS centre.
 */
public final class b {

	private static final int TIMEOUT_MS = 60 * 1000;

	/**
	 * Posts a PDU (method 1, the only one) to the MMS centre, through the APN's proxy when it has
	 * one, and returns the body of the answer.
	 *
	 * @throws IOException when the centre can't be reached or answers other than 200
	 */
	public static byte[] a(Context context, long token, String url, byte[] pdu, int method, boolean isProxySet,
			String proxyHost, int proxyPort) throws IOException {
		if (method != 1) {
			throw new IllegalArgumentException("Unsupported HTTP method: " + method);
		}
		RequestConfig.Builder config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS).setSocketTimeout(TIMEOUT_MS);
		if (isProxySet) {
			config.setProxy(new HttpHost(proxyHost, proxyPort));
		}
		HttpPost post = "45006".equals(SodaUtils.getSimOperator(context)) ? new LgUplusMmsPostRequest(url) : new HttpPost(url);
		post.setConfig(config.build());
		ProgressByteArrayEntity entity = new ProgressByteArrayEntity(context, token, pdu);
		entity.setContentType("application/vnd.wap.mms-message");
		post.setEntity(entity);
		post.setHeader("Accept", "*/*, application/vnd.wap.mms-message, application/vnd.wap.sic");

		CloseableHttpClient client = HttpClients.createDefault();
		try {
			CloseableHttpResponse response = client.execute(post);
			try {
				int status = response.getStatusLine().getStatusCode();
				if (status != 200) {
					throw new IOException("HTTP error: " + response.getStatusLine());
				}
				return EntityUtils.toByteArray(response.getEntity());
			} finally {
				response.close();
			}
		} finally {
			client.close();
		}
	}
}
