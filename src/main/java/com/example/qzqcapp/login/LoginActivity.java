package com.example.qzqcapp.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;

import com.example.activity.ActivitySupport;
import com.example.qzqcapp.R;
import com.example.qzqcapp.tabhost.FirstActivity;

/**
 * Stand-in for the outside sign-in service, which is not part of this code and can't be had
 * here: it only takes an account and hands it to the app as its openid. 登录 signs in
 * (firstdialog true); 注册 starts the new-user path through the register screens.
 */
public class LoginActivity extends ActivitySupport {

	private EditText login_account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		login_account = (EditText) findViewById(R.id.login_account);
		findViewById(R.id.login_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				signIn(true, FirstActivity.class);
			}
		});
		findViewById(R.id.login_register).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				signIn(false, RegisterSchoolActivity.class);
			}
		});
	}

	private void signIn(boolean firstdialog, Class<?> next) {
		String account = login_account.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			DisplayToast("请输入账号");
			return;
		}
		sp.edit().putString("openid", account).putString("username", account)
				.putBoolean("firstdialog", firstdialog).commit();
		Intent intent = new Intent();
		intent.setClass(context, next);
		intent.putExtra("CurrentTab", "0");
		startActivity(intent);
		finish();
	}
}
