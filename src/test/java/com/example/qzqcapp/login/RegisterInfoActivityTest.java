/*
 * Drives RegisterInfoActivity under Robolectric against the test server that stopStub can cut off.
 * The tests cover the signed-in and new-user layouts, the email and birth-date checks, the error
 * and failure toasts, and where each way out leads. Each test seeds openid and firstdialog through
 * open before the activity exists, so the layout and exits follow those two values. Outcomes are
 * read from toasts, the next started activity and the userdata preferences.
 */
package com.example.qzqcapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.StubTest;
import com.example.qzqcapp.R;
import com.example.qzqcapp.tabhost.FirstActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterInfoActivityTest extends StubTest {

	private RegisterInfoActivity activity;

	/**
	 * The preferences are committed before create() so that onCreate already sees them;
	 * firstdialog true is the signed-in case.
	 */
	private void open(String openid, boolean signedIn) {
		userdata().edit().putString("openid", openid).putBoolean("firstdialog", signedIn).commit();
		activity = Robolectric.buildActivity(RegisterInfoActivity.class).create().get();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void signedInUserSubmitsDetailsAndReloadsThem() throws Exception {
		// A signed-in user starts on the summary view, and info_perfect1 switches to the editable
		// form.
		open("info-user", true);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ScrollViewfromuser).getVisibility());
		activity.findViewById(R.id.info_perfect1).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ScrollViewfromschool).getVisibility());
		type(R.id.info_nikename, "乐乐");
		type(R.id.info_birth, "2010-05-01");
		type(R.id.info_email, "wang@example.com");
		// With an invite code typed, ifextend is expected to be true once the details are saved.
		type(R.id.info_expand, "INVITE1");
		((Spinner) activity.findViewById(R.id.info_gender)).setSelection(1);
		((Spinner) activity.findViewById(R.id.province)).setSelection(1);
		// The submit is confirmed through a dialog and completes asynchronously, so the test waits
		// until the activity finishes before reading its results.
		clickAndConfirm(activity.findViewById(R.id.info_perfect));
		waitFor(() -> activity.isFinishing());

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
		// A signed-in user goes back to tab 4 of FirstActivity.
		assertEquals("4", next.getStringExtra("CurrentTab"));
		assertEquals("2010-05-01", userdata().getString("birth", ""));
		assertEquals("wang@example.com", userdata().getString("email", ""));
		// Position 1 of the province and gender spinners is expected to be stored as 北京市 and 公主.
		assertEquals("北京市", userdata().getString("home_province", ""));
		assertEquals("乐乐", userdata().getString("nikename", ""));
		assertTrue(userdata().getBoolean("ifextend", false));
		assertEquals("公主", userdata().getString("childgender", ""));
		// The server's get_user_school reply must carry the same gender, proving the details
		// reached the server and not only the preferences.
		assertTrue(post("school/get_user_school", "json", "{\"openid\":\"info-user\"}").contains("\"childgender\":\"公主\""));
	}

	@Test
	public void newUserFillsTheFormThenSignsIn() throws Exception {
		open("new-info-user", false);
		// A new user lands straight on the form, with info_login hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ScrollViewfromschool).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.info_login).getVisibility());
		clickAndConfirm(activity.findViewById(R.id.info_perfect));
		// After confirming, a new user is sent to LoginActivity rather than FirstActivity.
		assertEquals(LoginActivity.class.getName(), nextActivity(activity));
	}

	@Test
	public void badEmailOrBirthDateIsRefused() {
		open("email-user", true);
		// A phone number is refused as an email; then, with a valid email, a date lacking its day
		// is refused.
		type(R.id.info_email, "13812345678");
		activity.findViewById(R.id.transform).performClick();
		assertEquals("请输入正确email", ShadowToast.getTextOfLatestToast());
		type(R.id.info_email, "wang@example.com");
		type(R.id.info_birth, "2010-05");
		activity.findViewById(R.id.transform).performClick();
		assertEquals("请输入正确出生日期", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void errorReplyAndFailedRequestAreReported() throws Exception {
		// StubServer answers an empty openid with an error msg, giving the first toast; after
		// stopStub the request itself fails, giving the second.
		open("", false);
		clickAndWaitForToast(activity.findViewById(R.id.info_perfect), "信息完善失败！");
		stopStub();
		clickAndWaitForToast(activity.findViewById(R.id.info_perfect), "URL验证失败！");
	}

	@Test
	public void returnAndBackLeaveByTheUsersState() {
		// The exit follows firstdialog: a new user's back button leads to LoginActivity, and a
		// signed-in user's back key leads to FirstActivity. Between the two cases, open rewrites
		// the preferences and builds a fresh activity.
		open("back-user", false);
		activity.findViewById(R.id.back).performClick();
		assertEquals(LoginActivity.class.getName(), nextActivity(activity));

		open("back-user", true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(FirstActivity.class.getName(), nextActivity(activity));
	}
}
