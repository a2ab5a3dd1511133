/*
 * Checks the splash screen: it starts MessageService at once, then opens LoginActivity, or tab 0
 * of FirstActivity when userdata has firstdialog set. The test does not extend StubTest and writes
 * the preferences itself.
 */
package com.example.qzqcapp.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.example.qzqcapp.tabhost.FirstActivity;
import com.example.service.MessageService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private Intent start() {
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals(MessageService.class.getName(),
				shadowOf(welcome).getNextStartedService().getComponent().getClassName());
		// Idling the main looper for three seconds lets the delayed navigation run; without it, no
		// next activity would be recorded yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void startsTheServiceThenSignIn() {
		assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void signedInUserGoesToTheFirstTab() {
		// firstdialog must be committed before start() builds the activity.
		RuntimeEnvironment.getApplication().getSharedPreferences("userdata", Context.MODE_PRIVATE)
				.edit().putBoolean("firstdialog", true).commit();
		Intent next = start();
		assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0", next.getStringExtra("CurrentTab"));
	}
}
