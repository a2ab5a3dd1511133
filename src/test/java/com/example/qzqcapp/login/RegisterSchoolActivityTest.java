/*
 * Drives RegisterSchoolActivity through its cascade of region, school and class spinners, where
 * each choice makes the activity reload a dependent list from the server. The tests cover binding,
 * skipping, required fields, failure toasts and the ways out. open seeds openid and firstdialog
 * before creation, and pick and fillForm walk the cascade top-down, each level waiting for the
 * next list. Results are read from toasts, the next started activity or the userdata preferences.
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
import android.widget.TextView;

import com.example.StubTest;
import com.example.qzqcapp.R;
import com.example.qzqcapp.tabhost.FirstActivity;
import com.example.service.MessageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterSchoolActivityTest extends StubTest {

	private RegisterSchoolActivity activity;

	/**
	 * The preferences are written before create() so that the activity chooses its layout from
	 * them.
	 */
	private void open(String openid, boolean signedIn) {
		userdata().edit().putString("openid", openid).putBoolean("firstdialog", signedIn).commit();
		activity = Robolectric.buildActivity(RegisterSchoolActivity.class).create().get();
	}

	private Spinner spinner(int id) {
		return (Spinner) activity.findViewById(id);
	}

	// Picks a spinner item and waits for the list it reloads from the server.
	private void pick(int id, int position, final int reloaded) throws Exception {
		// The wait compares adapter identity, so it ends only when the activity installs a new
		// adapter; a list refilled in place would not end it.
		final Object before = spinner(reloaded).getAdapter();
		spinner(id).setSelection(position);
		waitFor(() -> spinner(reloaded).getAdapter() != before);
	}

	// 北京市 / 北京市 / 东城区 / 东华门街道 / 东华门幼儿园, a class, 学生
	private void fillForm(String name, int classs) throws Exception {
		// Each region level reloads the school list. StubServer's get_school keeps schools whose
		// streetcode starts with areaId, so a prefix like 1101 matches 110101001 and 110108001,
		// while 110101 matches only 东华门幼儿园.
		pick(R.id.province, 1, R.id.school);
		pick(R.id.city, 1, R.id.school);
		pick(R.id.area, 1, R.id.school);
		pick(R.id.street, 1, R.id.school);
		// Item 0 of each spinner is its prompt, so the first real school sits at position 1.
		assertEquals("东华门幼儿园", spinner(R.id.school).getItemAtPosition(1).toString());
		// Choosing the school reloads the class list. For school 1001, StubServer lists 小一班 then
		// 小二班, so classs 1 picks 小一班, 2 picks 小二班 and 0 leaves the prompt.
		pick(R.id.school, 1, R.id.classs);
		spinner(R.id.classs).setSelection(classs);
		// User type position 1 is later expected to be stored as usertype "1".
		spinner(R.id.school_usertypes).setSelection(1);
		((EditText) activity.findViewById(R.id.school_childname)).setText(name);
	}

	@Test
	public void signedInUserBindsAClassAndReloadsTheBinding() throws Exception {
		open("school-user", true);
		// A signed-in user starts on the summary view, and school_perfect1 opens the form.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollViewfromuser).getVisibility());
		activity.findViewById(R.id.school_perfect1).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollViewfromregister).getVisibility());
		fillForm("小明", 1);
		// Unlike the new-user path, this submit goes through without a confirmation dialog.
		activity.findViewById(R.id.school_perfect).performClick();
		waitFor(() -> activity.isFinishing());

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4", next.getStringExtra("CurrentTab"));
		assertEquals("东华门幼儿园", userdata().getString("school", ""));
		// The class is stored with a prefix before 小一班, and the street code is 东华门街道's in
		// StubServer's table.
		assertEquals("正在验证：小一班", userdata().getString("class", ""));
		assertEquals("110101001", userdata().getString("streetcode", ""));
		assertEquals("1", userdata().getString("usertype", ""));
		assertEquals("小明", userdata().getString("childname", ""));
	}

	@Test
	public void newUserBindsThenGoesOnToTheDetails() throws Exception {
		open("new-user", false);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollViewfromregister).getVisibility());
		// For a new user the transform button reads 跳过 and acts as a skip.
		assertEquals("跳过", ((TextView) activity.findViewById(R.id.transform)).getText().toString());
		fillForm("小红", 2);
		clickAndConfirm(activity.findViewById(R.id.school_perfect));
		// After binding, a new user continues to RegisterInfoActivity for the details.
		assertEquals(RegisterInfoActivity.class.getName(), nextActivity(activity));
	}

	@Test
	public void newUserMaySkipAfterConfirming() {
		open("skip-user", false);
		// Skipping asks first; confirm() accepts that dialog.
		activity.findViewById(R.id.transform).performClick();
		confirm();
		assertEquals(RegisterInfoActivity.class.getName(), nextActivity(activity));
	}

	@Test
	public void nameAndClassAreRequired() throws Exception {
		open("check-user", false);
		// An empty name with the class left at its prompt fails both checks. The name is reported
		// first, and the class check only shows once a name is filled.
		fillForm("", 0);
		activity.findViewById(R.id.school_perfect).performClick();
		assertEquals("姓名为必填项目，请填写", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.school_childname)).setText("小明");
		activity.findViewById(R.id.school_perfect).performClick();
		assertEquals("请将详细的班级信息填全！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void errorReplyAndFailedRequestAreReported() throws Exception {
		// With an empty openid, StubServer's set_schoolmassage replies error; after stopStub the
		// post fails outright.
		open("", false);
		fillForm("小明", 1);
		clickAndWaitForToast(activity.findViewById(R.id.school_perfect), "绑定幼儿园失败！");
		stopStub();
		clickAndWaitForToast(activity.findViewById(R.id.school_perfect), "URL验证失败！");
	}

	@Test
	public void levelWithoutRowsKeepsOnlyItsPrompt() {
		open("region-user", false);
		// There is no wait here, because the city list is expected right after the province
		// choice. Selecting the city prompt leaves area and street with only their prompt, a count
		// of 1.
		spinner(R.id.province).setSelection(1);
		assertEquals("北京市", spinner(R.id.city).getItemAtPosition(1).toString());
		spinner(R.id.city).setSelection(0);
		assertEquals(1, spinner(R.id.area).getCount());
		assertEquals(1, spinner(R.id.street).getCount());
	}

	@Test
	public void returnAndBackLeaveByTheUsersState() {
		// A new user's back button leads to sign-in, and a signed-in user's back key leads to
		// FirstActivity.
		open("back-user", false);
		activity.findViewById(R.id.back).performClick();
		assertEquals(LoginActivity.class.getName(), nextActivity(activity));

		open("back-user", true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(FirstActivity.class.getName(), nextActivity(activity));
	}

	@Test
	public void secondBackWithinTwoSecondsAsksToExit() {
		open("exit-user", false);
		// Two back presses in a row fall within the two-second window. Confirming the dialog then
		// stops MessageService and finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		confirm();
		assertEquals(MessageService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
