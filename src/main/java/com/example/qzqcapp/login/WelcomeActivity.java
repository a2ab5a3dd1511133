/*
 * Starts MessageService at once, then after DELAY milliseconds chooses the next screen from the
 * shared "firstdialog" flag and finishes itself.
 */
package com.example.qzqcapp.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.example.activity.ActivitySupport;
import com.example.qzqcapp.R;
import com.example.qzqcapp.tabhost.FirstActivity;
import com.example.service.MessageService;

/**
 * 启动页：启动消息服务，稍后进入主界面（已登录）或登录界面。
 */
public class WelcomeActivity extends ActivitySupport {

	/**
	 * Splash time in milliseconds, passed to postDelayed.
	 */
	private static final int DELAY = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		startService(new Intent(this, MessageService.class));
		// The Handler is created on the main thread, so the runnable runs there after the delay.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				// LoginActivity sets firstdialog true for 登录 and false for 注册, and sign-out clears
				// it, so only a signed-in user goes straight to the tabs.
				if (sp.getBoolean("firstdialog", false)) {
					intent.setClass(context, FirstActivity.class);
					// FirstActivity parses CurrentTab as an integer, so it is passed as the string
					// "0".
					intent.putExtra("CurrentTab", "0");
				} else {
					intent.setClass(context, LoginActivity.class);
				}
				startActivity(intent);
				finish();
			}
		}, DELAY);
	}
}
