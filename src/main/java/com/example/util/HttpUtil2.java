/*
 * Wraps the blocking form POST so it never throws an IOException; the result is the tag, then
 * "-callbackmassage-", then the body or one of three fixed messages.
 */
package com.example.util;

import android.text.TextUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

public class HttpUtil2 {

	/*
	 * 同步表单提交，返回 "tag-callbackmassage-内容"；失败时内容是 HttpService.getMsgFromThird 认识的三句话之一
	 */
	public static String HttpPost(String url, String key, String content, int tag) {
		String text;
		try {
			String body = HttpURLTools.HttpPostServer(url, key, content);
			// An empty or null body, where null means a non-200 status, becomes the no-data
			// message: tag 3 with a 500 answer gives "3-callbackmassage-没有获取到请求数据".
			text = TextUtils.isEmpty(body) ? "没有获取到请求数据" : body;
		} catch (ConnectException | UnknownHostException e) {
			text = "对不起，您现在的没有网络，请检查";
		} catch (IOException e) {
			text = "网络不稳定，请稍后再试";
		}
		return tag + "-callbackmassage-" + text;
	}
}
