/* Replacement of the xUtils HTTP client: each request runs with HttpURLConnection on its own
 * thread, query-string parameters are appended to the URL (GET and POST alike), and the
 * callback is posted to the main looper. No answer or a non-2xx status goes to onFailure. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
	private final int timeout;

	public HttpUtils() {
		this(15000);
	}

	public HttpUtils(int timeout) {
		this.timeout = timeout;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * This returns nothing, where xUtils returns an HttpHandler that can cancel the request, so a
	 * request started here cannot be cancelled.
	 */
	public void send(final HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<String> callBack) {
		final String full = params == null ? url : params.appendTo(url);
		final Handler main = new Handler(Looper.getMainLooper());
		// Each request gets a new thread with no cap on how many run at once, unlike xUtils, which
		// queues requests on a small shared pool.
		new Thread(new Runnable() {
			public void run() {
				int code = 0;
				String failure;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setRequestMethod(method.name());
					code = conn.getResponseCode();
					if (code >= 200 && code < 300) {
						final String body = read(conn.getInputStream());
						main.post(new Runnable() {
							public void run() {
								callBack.onSuccess(new ResponseInfo<String>(body));
							}
						});
						return;
					}
					failure = conn.getResponseMessage();
				} catch (Exception e) {
					failure = e.toString();
				}
				final HttpException error = new HttpException(code, failure);
				final String msg = failure;
				main.post(new Runnable() {
					public void run() {
						callBack.onFailure(error, msg);
					}
				});
			}
		}).start();
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
