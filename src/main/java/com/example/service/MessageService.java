/*
 * Runs a background service that polls every 60 seconds for connectivity and for a server message.
 * onStartCommand prepares a Notification, its manager and a PendingIntent to WelcomeActivity, and
 * starts a single MessageThread; onDestroy clears the thread's isRunning flag and interrupts it.
 * Each pass of the loop opens FirstActivity on tab "0" when no connected network is found (or,
 * without a ConnectivityManager, when the server URL is unreachable). It then fetches a message
 * through getServerMessage and, if the message is non-empty, posts it as a notification with a
 * fresh ID.
 */
package com.example.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.example.qzqcapp.R;
import com.example.qzqcapp.login.WelcomeActivity;
import com.example.qzqcapp.tabhost.FirstActivity;
import com.example.util.HttpUtil2;
import com.example.util.JSONUtils;
import com.example.util.NetUtils;
import com.example.util.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service {

	private MessageThread messageThread = null;

	private Intent messageIntent = null;

	private PendingIntent messagePendingIntent = null;

	private String result = null;

	private int messageNotificationID = 1000;

	private Notification messageNotification = null;

	private NotificationManager messageNotificationManager = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The notification, manager and pending intent are rebuilt on every start command, and the
		// running thread uses whichever were set last.
		messageNotification = new Notification();
		messageNotification.icon = R.drawable.icon;// 通知图标
		messageNotification.tickerText = "新消息";
		messageNotification.defaults = Notification.DEFAULT_SOUND;

		messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		messageIntent = new Intent(this, WelcomeActivity.class); // 当点击消息时转到,可根据自己的需求进行修改
		messagePendingIntent = PendingIntent.getActivity(this, 0,
				messageIntent, 0);

		// Only the first start command starts the MessageThread; onDestroy stops it.
		if (messageThread == null) {
			messageThread = new MessageThread();
			messageThread.isRunning = true;
			messageThread.start(); // 开始线程
		}

		return super.onStartCommand(intent, flags, startId);
	}

	// 停止线程
	@Override
	public void onDestroy() {
		messageThread.isRunning = false;
		// interrupt wakes the thread from Thread.sleep; the InterruptedException is caught inside
		// the loop, which then sees isRunning false and exits.
		messageThread.interrupt();
		super.onDestroy();
	}

	// 获取服务器发布信息：没有消息或请求失败时返回 null
	public String getServerMessage() {
		try {
			String url = getString(R.string.schoolfirst) + getString(R.string.get_message);
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("appcode", "YOUR_APP_CODE");
			ClientKey.put("appsecret", "YOUR_APP_SECRET");
			ClientKey.put("openid", SPUtils.get("userdata", this, "openid", ""));
			// Tag "4" matches the code passed to HttpPost; on a reply with another tag, the text
			// returned is whatever HttpService.BackMsg last held from any caller.
			String responsemsg = HttpService.getMsgFromThird(
					HttpUtil2.HttpPost(url, "json", String.valueOf(ClientKey), 4), "4");
			return JSONUtils.getString(responsemsg, "msg", null);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	class MessageThread extends Thread {

		public boolean isRunning = true;

		@Override
		public void run() {

			while (isRunning) {
				try {
					// Sleeping first means the first check runs one minute after the thread
					// starts.
					Thread.sleep(60000);
					ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					if (connectivity != null) {
						// 获取网络连接管理的对象
						NetworkInfo info = connectivity.getActiveNetworkInfo();
						if (info != null && info.isConnected()) {
							// 判断当前网络是否已经连接
							if (info.getState() == NetworkInfo.State.CONNECTED) {
								// 网络正常，不跳转
							} else {
								// 网络不好，页面跳转
								Intent intent = new Intent();
								intent.setClass(MessageService.this,
										FirstActivity.class);
								// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
								// Service context; CLEAR_TOP brings an existing FirstActivity
								// forward and closes activities above it.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("CurrentTab", "0");
								startActivity(intent);
							}
						} else {
							// 断网处理，页面跳转
							Intent intent = new Intent();
							intent.setClass(MessageService.this,
									FirstActivity.class);
							intent.putExtra("CurrentTab", "0");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					} else {
						// 无法获取连接管理器时，检查服务器地址是否可达
						String url = getString(R.string.schoolfirst)
								+ getString(R.string.get_user_school);
						if (NetUtils.checkURL(url) == false) {
							// 网络不好，页面跳转
							Intent intent = new Intent();
							intent.setClass(MessageService.this,
									FirstActivity.class);
							intent.putExtra("CurrentTab", "0");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}

					String message = getServerMessage();

					// Both null (no msg, or a failed request) and an empty string skip the
					// notification.
					if (message != null && !"".equals(message)) {
						// 发送通知
						messageNotification.setLatestEventInfo(
								MessageService.this, "新消息", message,
								messagePendingIntent);
						messageNotificationManager.notify(
								messageNotificationID, messageNotification);
						// Incrementing the ID keeps each notification separate instead of
						// replacing the previous one: the first uses 1000 and the next 1001.
						messageNotificationID = messageNotificationID + 1;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

}
