/*
 * Calls HttpService and HttpUtil2 directly against the test server. After binding users through
 * set_schoolmassage, it checks user lookup, classmate lists and unbinding. It also covers the tag
 * check in getMsgFromThird and the fixed texts HttpPost returns for each kind of failed request.
 */
package com.example.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.StubTest;
import com.example.util.HttpUtil2;

import java.net.ServerSocket;

import org.junit.Test;

public class HttpServiceTest extends StubTest {

	/**
	 * Binds to school 1002 and class 100201, which StubServer names 中关村幼儿园 and 中一班. In get_friend,
	 * auth_type 2 counts as teacher and 1 as student.
	 */
	private static final String BOUND = "{\"schoolid\":\"1002\",\"classid\":\"100201\",\"openid\":\"%s\",\"auth_type\":\"%s\",\"name\":\"%s\"}";

	private void signIn(String openid) {
		userdata().edit().putString("openid", openid).commit();
	}

	@Test
	public void readsTheUserTheirFriendsAndUnbinds() throws Exception {
		post("school/set_schoolmassage", "json", String.format(BOUND, "teacher-1", "2", "李老师"));
		post("school/set_schoolmassage", "json", String.format(BOUND, "student-1", "1", "小刚"));
		signIn("teacher-1");

		assertTrue(HttpService.getUserMessage(app()).contains("中关村幼儿园"));
		// The class name is read from the usedata preferences, not userdata.
		assertEquals("中一班", app().getSharedPreferences("usedata", Context.MODE_PRIVATE).getString("classname", ""));
		String friends = HttpService.getUserFriend(app());
		// get_friend lists every user of the caller's class, the caller included, so teacher-1
		// appears under teacher and student-1 is the only student.
		assertTrue(friends, friends.contains("\"student\":{\"student-1\":\"小刚\"}"));
		assertEquals("{\"msg\":\"success\"}", HttpService.unbundling_drive_user(app()));
		signIn("nobody");
		// An openid that never bound has no StubServer entry, so unbinding gives error.
		assertEquals("{\"msg\":\"error\"}", HttpService.unbundling_drive_user(app()));
	}

	@Test
	public void onlyTheMatchingTagUpdatesTheMessage() {
		assertEquals("网络不稳定，请稍后再试", HttpService.getMsgFromThird("5-callbackmassage-网络不稳定，请稍后再试", "5"));
		// The reply's tag 6 does not match 5, so its {} text is not taken and the same text as
		// before comes back.
		assertEquals("网络不稳定，请稍后再试", HttpService.getMsgFromThird("6-callbackmassage-{}", "5"));
		try {
			// A reply without the separator throws instead of yielding a text.
			HttpService.getMsgFromThird("5", "5");
			throw new AssertionError("a reply without the separator has no text");
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void failedPostsGiveTheKnownTexts() throws Exception {
		// StubServer replies 404 to an unknown endpoint such as index.jsp, which maps to the
		// no-data text.
		assertEquals("7-callbackmassage-没有获取到请求数据",
				HttpUtil2.HttpPost("http://127.0.0.1:18088/video/index.jsp", "json", "{}", 7));
		// A bound socket that never accepts still takes the connection into its backlog but sends
		// nothing, so the read times out.
		ServerSocket silent = new ServerSocket(0);
		String url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
		assertEquals("7-callbackmassage-网络不稳定，请稍后再试", HttpUtil2.HttpPost(url, "json", "{}", 7));
		// Once the socket is closed, the connection is refused, which maps to the no-network text.
		silent.close();
		assertEquals("7-callbackmassage-对不起，您现在的没有网络，请检查", HttpUtil2.HttpPost(url, "json", "{}", 7));
	}
}
