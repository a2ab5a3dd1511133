package com.example.qzqcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.example.StubTest;
import com.example.qzqcapp.login.LoginActivity;
import com.example.qzqcapp.tabhost.FirstActivity;
import com.example.service.HttpService;
import com.example.util.DbUtil;
import com.example.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

public class VideoWebViewActivityTest extends StubTest {

	private static final String VIDEO = "http://127.0.0.1:18088/video/";
	private static final String HOME = VIDEO + "index.jsp?openid=";
	private VideoWebViewActivity activity;
	private WebView webView;

	@Before
	public void open() {
		// openid and firstdialog are set before the activity starts, so it opens as a signed-in
		// user and builds its page addresses with video-user.
		userdata().edit()
				.putString("openid", "video-user").putBoolean("firstdialog", true).commit();
		Intent intent = new Intent(app(), VideoWebViewActivity.class).putExtra("urlStr", HOME + "video-user");
		activity = Robolectric.buildActivity(VideoWebViewActivity.class, intent).setup().get();
		webView = (WebView) activity.findViewById(R.id.webView);
	}

	private ShadowWebView web() {
		return shadowOf(webView);
	}

	/**
	 * Every return path must start FirstActivity on tab "0" and finish the video screen.
	 */
	private void assertBackOnFirstTab() {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0", next.getStringExtra("CurrentTab"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bottomBarLoadsThePagesAndReturns() {
		assertEquals(HOME + "video-user", web().getLastLoadedUrl());
		activity.findViewById(R.id.id_screen).performClick();
		// The expected screen address quotes the openid in single quotes, while the home address
		// does not.
		assertEquals(VIDEO + "screen.jsp?openid='video-user'", web().getLastLoadedUrl());
		activity.findViewById(R.id.id_home).performClick();
		assertEquals(HOME + "video-user", web().getLastLoadedUrl());
		activity.findViewById(R.id.id_return).performClick();
		assertBackOnFirstTab();
	}

	@Test
	public void backWalksTheHistoryThenClearsAndReturns() {
		// With history available, back goes one page back and the activity stays; with none left,
		// it clears the cache and history and returns to the tabs.
		web().setCanGoBack(true);
		// A true result says the key was handled.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals(1, web().getGoBackInvocations());
		assertFalse(activity.isFinishing());
		web().setCanGoBack(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(web().wasClearCacheCalled());
		assertTrue(web().wasClearHistoryCalled());
		assertBackOnFirstTab();
	}

	@Test
	public void searchPutsTheTextInTheAddress() {
		((EditText) activity.findViewById(R.id.video_serch)).setText("儿歌");
		activity.findViewById(R.id.b_video_serch).performClick();
		// The expected keyword is the UTF-8 percent-encoding of 儿歌 wrapped in single quotes.
		assertEquals(VIDEO + "search.jsp?openid=video-user&keyword='%E5%84%BF%E6%AD%8C'", web().getLastLoadedUrl());
	}

	@Test
	public void playedVideosAreRecordedOnceAndPlayAgain() throws Exception {
		String play = VIDEO + "play.jsp?openid=video-user&id=7";
		// Makes each loadUrl run the activity's page-load client callbacks, which is where a play
		// page gets recorded.
		web().performSuccessfulPageLoadClientCallbacks();
		webView.loadUrl(HOME + "video-user");
		webView.loadUrl(play);
		// Loading the same play page twice must still leave one row.
		webView.loadUrl(play);
		// Recording happens in the background, so the test waits for the first row before it
		// counts.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows() > 0;
			}
		});
		assertEquals(1, rows());

		activity.findViewById(R.id.id_record).performClick();
		Intent record = shadowOf(activity).getNextStartedActivity();
		assertEquals(History.class.getName(), record.getComponent().getClassName());
		History history = Robolectric.buildActivity(History.class, record).setup().get();
		ListView list = (ListView) history.findViewById(R.id.history_list);
		assertEquals(1, list.getCount());
		// Tapping row 0 must hand its stored address back as urlStr.
		list.performItemClick(null, 0, 0);
		assertEquals(play, shadowOf(history).getNextStartedActivity().getStringExtra("urlStr"));
	}

	/**
	 * Opens the database through DbUtil as the app does, counts the t_videolog rows and closes
	 * both handles.
	 */
	private int rows() {
		SQLiteDatabase db = DbUtil.getDatabase(activity);
		Cursor cursor = db.rawQuery("select * from t_videolog", null);
		int rows = cursor.getCount();
		cursor.close();
		db.close();
		return rows;
	}

	@Test
	public void scannedCodeShowsInTheDialog() throws Exception {
		// Menu.FIRST + 1 is the scan item; it starts CaptureActivity for a result.
		shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		ShadowSurfaceView surface = shadowOf((android.view.SurfaceView) capture.findViewById(R.id.preview_view));
		// Robolectric does not create a real surface, so the test calls each registered callback
		// itself to open the camera.
		for (SurfaceHolder.Callback callback : surface.getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getFakeSurfaceHolder());
		}
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A YUV 4:2:0 frame has width×height luminance bytes plus half as many chroma bytes; for
		// 640×480 that is 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// An all-white frame holds no code, so decoding fails and the screen stays open.
		java.util.Arrays.fill(frame, (byte) 255);
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse(capture.isFinishing());

		// The code is drawn as a square of side height in the top-left of the luminance plane,
		// black as 0 and white as 255, with row y starting at y × width.
		BitMatrix code = new QRCodeWriter().encode("qzqc://class/100101", BarcodeFormat.QR_CODE, size.height, size.height);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.height; x++) {
				frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

		// Hands the capture result back to the video screen, which shows the text in a dialog.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("qzqc://class/100101", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void refreshReloadsAndLogOutUnbindsAndSignsOut() throws Exception {
		post("center/user_best", "json", "{\"openid\":\"video-user\",\"email\":\"v@example.com\"}");
		webView.loadUrl(VIDEO + "other.jsp");
		// Menu.FIRST reloads the home page, whatever page is showing.
		shadowOf(activity).clickMenuItem(Menu.FIRST);
		assertEquals(HOME + "video-user", web().getLastLoadedUrl());

		// Menu.FIRST + 2 asks before signing out; confirm taps 确定, and the unbinding request then
		// runs off the main thread, so the test waits for finish.
		shadowOf(activity).clickMenuItem(Menu.FIRST + 2);
		confirm();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		// BackMsg holds the stub's answer to the unbinding request.
		assertEquals("{\"msg\":\"success\"}", HttpService.BackMsg);
		assertEquals(LoginActivity.class.getName(),
				nextActivity(activity));
		// openid reads empty because sign-out cleared userdata.
		assertEquals("", userdata().getString("openid", ""));
	}

	@Test
	public void customViewGoesFullScreenAndLeaves() {
		WebChromeClient chrome = web().getWebChromeClient();
		final boolean[] hidden = new boolean[1];
		WebChromeClient.CustomViewCallback callback = new WebChromeClient.CustomViewCallback() {
			public void onCustomViewHidden() {
				hidden[0] = true;
			}
		};
		View video = new View(activity);
		chrome.onShowCustomView(video, callback);
		// Showing a custom view must reveal video_view and hide the l1 container.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.l1).getVisibility());
		// One tap keeps the custom view; a second tap leaves it, calls onCustomViewHidden and
		// shows the WebView again.
		tap(video);
		assertTrue(activity.inCustomView());
		tap(video);
		assertFalse(activity.inCustomView());
		assertTrue(hidden[0]);
		assertEquals(View.VISIBLE, webView.getVisibility());

		chrome.onShowCustomView(video, callback);
		// Back in full screen only leaves the custom view and does not finish the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(activity.inCustomView());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pageGetsTheLocationOnlyWhenTheUserAllows() {
		final Boolean[] allowed = new Boolean[1];
		GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
			public void invoke(String origin, boolean allow, boolean retain) {
				allowed[0] = allow;
			}
		};
		// An origin outside the video site gets a dialog, and no answer is given until the user
		// taps; 取消 denies.
		web().getWebChromeClient().onGeolocationPermissionsShowPrompt("http://elsewhere.example", callback);
		assertEquals(null, allowed[0]);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, allowed[0]);
		// For the video site the prompt asks too, and 确定 allows.
		web().getWebChromeClient().onGeolocationPermissionsShowPrompt(VIDEO, callback);
		confirm();
		assertEquals(true, allowed[0]);
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Each tap is a single ACTION_DOWN event at (0, 0).
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}
}
