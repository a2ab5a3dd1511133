package com.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.example.util.HttpURLTools;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/**
 * Starts the stub server of stubs/ for the tests, and lets a test wait for the app's background
 * requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTest {

	private static StubServer stub;

	@Before
	public void startStub() throws IOException {
		if (stub == null) {
			stub = StubServer.start(StubServer.PORT);
		}
	}

	protected static void stopStub() {
		stub.stop();
		stub = null;
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences userdata() {
		return app().getSharedPreferences("userdata", Context.MODE_PRIVATE);
	}

	protected static String nextActivity(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	// Posts to the stub as the app does: field "json", or another form field.
	protected static String post(String path, String key, String value) throws IOException {
		return HttpURLTools.HttpPostServer("http://127.0.0.1:" + StubServer.PORT + "/" + path, key, value);
	}

	// Runs the main looper until the condition holds, while background requests finish.
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// A tap on the latest dialog's 确定, which the dialog hands on through the main looper.
	protected static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// A tap on a button whose answer is a dialog, then a tap on its 确定.
	protected static void clickAndConfirm(View button) throws Exception {
		button.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		confirm();
	}

	// A tap on a button whose answer is a toast, once the background request behind it is done.
	protected static void clickAndWaitForToast(View button, final String toast) throws Exception {
		button.performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}
}
