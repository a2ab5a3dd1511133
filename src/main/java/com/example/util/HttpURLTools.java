/*
 * Sends a single form field, key=value, as a UTF-8 POST. HttpPostServer makes the blocking request
 * and returns the body or null. HttpPost runs it on a new thread and moves the outcome to the main
 * looper. There a null result shows a toast, and any other result goes to the callback.
 */
package com.example.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 表单 POST（key=value，UTF-8）。
 */
public class HttpURLTools {

	public interface HttpPostCallback {
		void HttpPost(String object);
	}

	private Context context;

	public HttpURLTools(Context context) {
		this.context = context;
	}

	/*
	 * 在后台线程提交，在主线程把返回内容交给 callback；请求失败时提示，不回调
	 */
	public void HttpPost(final String url, final String key, final String value,
			final HttpPostCallback callback) {
		// Bound to the main looper, so the toast and the callback run on the UI thread even though
		// the request does not.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				String body = null;
				try {
					body = HttpPostServer(url, key, value);
				} catch (IOException e) {
					// An IOException leaves body null, so it is reported the same way as a non-200
					// answer.
					L.i(url, e.toString());
				}
				// A final copy lets the inner runnable read the value.
				final String result = body;
				handler.post(new Runnable() {
					public void run() {
						if (result == null) {
							Toast.makeText(context, "网络请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
						} else {
							callback.HttpPost(result);
						}
					}
				});
			}
		}).start();
	}

	/*
	 * 同步提交，返回内容；不是 HTTP 200 时返回 null
	 */
	public static String HttpPostServer(String url, String key, String value) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The limits are 5 s to connect and 10 s per read; past either one the call throws a
			// SocketTimeoutException, which is an IOException.
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// Only the value is URL-encoded and the key goes out as it is: key json with value "a
			// b" sends json=a+b.
			out.write((key + "=" + URLEncoder.encode(value, "UTF-8")).getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, gives null without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4 KB chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// disconnect runs on every path, including the early null return and exceptions.
			conn.disconnect();
		}
	}
}
