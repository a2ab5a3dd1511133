/*
 * Treats a URL as reachable only if a default GET returns status 200 within 5 s to connect and 10
 * s to read; any IOException, timeouts included, counts as unreachable.
 */
package com.example.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils {

	// 地址能否访问（返回 HTTP 200）
	public static boolean checkURL(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			boolean ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
			conn.disconnect();
			return ok;
		} catch (IOException e) {
			return false;
		}
	}
}
