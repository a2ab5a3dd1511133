/*
 * Runs MessageService with no active network and one queued message for the signed-in openid. It
 * checks that repeated start commands keep one worker thread and that destroy ends it. It also
 * checks that the offline state opens the first tab and that the message becomes a notification
 * leading to WelcomeActivity.
 */
package com.example.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.example.StubTest;
import com.example.qzqcapp.login.WelcomeActivity;
import com.example.qzqcapp.tabhost.FirstActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

public class MessageServiceTest extends StubTest {

	@Test
	public void offlineOpensTheFirstTabAndMessagesBecomeNotifications() throws Exception {
		userdata().edit().putString("openid", "parent-1").commit();
		// StubServer merges query and body fields, so openid in the URL and msg in the body queue
		// the text for parent-1. get_message then hands it out once.
		post("publish?openid=parent-1", "msg", "明天春游");
		// A null active network makes the service see the device as offline.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		final NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

		ServiceController<MessageService> controller = Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
		Thread thread = ReflectionHelpers.getField(controller.get(), "messageThread");
		// A second start command must not replace messageThread.
		controller.startCommand(0, 2);
		assertSame(thread, ReflectionHelpers.getField(controller.get(), "messageThread"));
		// The first check comes a minute after the start.
		long end = System.currentTimeMillis() + 75000;
		// Polls every 200 ms until a notification appears or 75 seconds pass.
		while (shadowOf(notifications).size() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		// After destroy, the thread must end within five seconds.
		controller.destroy();
		thread.join(5000);
		assertFalse(thread.isAlive());
		Intent first = shadowOf(app()).getNextStartedActivity();
		assertEquals(FirstActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("0", first.getStringExtra("CurrentTab"));
		// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
		assertTrue((first.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// The published text becomes the content of notification id 1000.
		Notification notification = shadowOf(notifications).getNotification(1000);
		assertEquals("明天春游", shadowOf(notification).getContentText().toString());
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
