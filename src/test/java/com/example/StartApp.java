/*
 * Runs the real launch path under Robolectric. It creates WelcomeActivity and prints the service
 * it started. It then advances the main looper past the splash delay and builds the activity named
 * by the next started intent. Last, it prints that activity's visible views depth-first: text
 * views with their text and hint, and other leaf views by class name.
 */
package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.qzqcapp.login.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of the README's start command (mvn -q test -Dtest=StartApp): Robolectric stands
 * in for the device, launches the real WelcomeActivity and prints the screen that it opens. The
 * test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		System.out.println("WelcomeActivity started " + shadowOf(welcome).getNextStartedService().getComponent().getClassName());
		// Three seconds of looper time covers the 2000 ms postDelayed in WelcomeActivity, so its
		// runnable has started the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		// The intent is passed to the new activity so it sees the same extras, such as CurrentTab.
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("and opened " + screen.getClass().getName() + ":");
		print(screen.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			// A hidden view skips its whole subtree.
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// The hint part is added only when the hint is non-null.
			System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText()
					+ (text.getHint() == null ? "" : "\" hint \"" + text.getHint()) + "\"");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		} else {
			System.out.println(indent + view.getClass().getSimpleName());
		}
	}
}
