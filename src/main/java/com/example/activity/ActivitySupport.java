/*
 * Base activity for the app's screens. onCreate sets context and opens the private "userdata"
 * preferences, so subclasses must call super.onCreate before they use either field. isExit and
 * isunlogin both confirm through ask. Exit stops MessageService and finishes the screen. Sign-out
 * runs the unbinding request on a background thread, then on the UI thread clears the preferences
 * and opens LoginActivity. clearCacheFolder works on its own and deletes old files depth-first.
 */
package com.example.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.example.qzqcapp.login.LoginActivity;
import com.example.service.HttpService;
import com.example.service.MessageService;

import java.io.File;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 所有界面的基类：当前界面、"userdata" 用户数据、退出与注销。
 */
public class ActivitySupport extends Activity {

	protected Context context = null;
	protected SharedPreferences sp = null;
	// 上一次按返回键（或点击）的时间，用于"再按一次"的判断
	protected long mExitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Every subclass opens this same file, so keys one screen writes, such as openid and
		// firstdialog, are read by the others.
		sp = getSharedPreferences("userdata", Context.MODE_PRIVATE);
	}

	public void DisplayToast(String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	/*
	 * 退出程序
	 */
	public void isExit() {
		ask("确定要退出程序吗？", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				stopService(new Intent(context, MessageService.class));
				finish();
			}
		});
	}

	/*
	 * 退出登录：解绑推送账号，清除用户数据，回到登录界面
	 */
	public void isunlogin() {
		ask("确定要退出登录吗？", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The unbinding call is a network request, so it runs off the UI thread; the work
				// after it is posted back with runOnUiThread because activities and views must be
				// touched on the main thread.
				new Thread(new Runnable() {
					public void run() {
						HttpService.unbundling_drive_user(context);
						runOnUiThread(new Runnable() {
							public void run() {
								// Clearing everything removes firstdialog as well, so the next
								// start through WelcomeActivity goes to the login screen.
								sp.edit().clear().commit();
								Intent intent = new Intent();
								intent.setClass(context, LoginActivity.class);
								startActivity(intent);
								finish();
							}
						});
					}
				}).start();
			}
		});
	}

	// 提示框：确定时执行 yes，取消时关闭
	private void ask(String message, DialogInterface.OnClickListener yes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", yes);
		// A null listener lets 取消 simply dismiss the dialog.
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	public HttpClient getHttpClient() {
		return new DefaultHttpClient();
	}

	/*
	 * 清除 dir 下最后修改早于 time 的文件（先子目录），返回删除的个数
	 */
	public int clearCacheFolder(File dir, long time) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			for (File child : dir.listFiles()) {
				if (child.isDirectory()) {
					// Children are emptied first so that a subdirectory whose contents were all
					// removed can be deleted by the check below; delete fails on a non-empty
					// directory, and that failure is not counted.
					deletedFiles += clearCacheFolder(child, time);
				}
				// A file counts only if it is older than time and delete succeeds; with time =
				// 1000, a file modified at 900 is removed and counted, and one modified at 1000 is
				// kept.
				if (child.lastModified() < time && child.delete()) {
					deletedFiles++;
				}
			}
		}
		return deletedFiles;
	}
}
