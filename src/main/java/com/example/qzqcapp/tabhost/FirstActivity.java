/*
 * Builds a five-tab TabHost from TABS. Tabs 0 and 4 use views already in the layout, and the
 * middle three get a TextView made by one factory. It selects the tab named by the "CurrentTab"
 * extra. It then wires the video area to open the home page in VideoWebViewActivity, and the mine
 * area's buttons to the register screens and sign-out.
 */
package com.example.qzqcapp.tabhost;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.example.activity.ActivitySupport;
import com.example.qzqcapp.R;
import com.example.qzqcapp.VideoWebViewActivity;
import com.example.qzqcapp.login.RegisterInfoActivity;
import com.example.qzqcapp.login.RegisterSchoolActivity;

/**
 * 主界面：五个标签，打开 "CurrentTab" 指定的那个（没有时为 "0"）。
 * 标签 1 到 3 是本程序之外的部分，只有一个名称。
 */
public class FirstActivity extends ActivitySupport {

	private static final String[] TABS = { "首页", "班级", "好友", "消息", "我的" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first);
		TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
		// setup must run before tabs are added, because this TabHost is found by id rather than
		// supplied by a TabActivity.
		tabHost.setup();
		// One factory serves all three middle tabs; it is called with each tab's tag, which equals
		// its label from TABS.
		TabHost.TabContentFactory label = new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				TextView view = new TextView(context);
				view.setText(tag);
				return view;
			}
		};
		for (int i = 0; i < TABS.length; i++) {
			TabSpec spec = tabHost.newTabSpec(TABS[i]).setIndicator(TABS[i]);
			// Indices are positions in TABS: 0 is 首页 and 4 is 我的; reordering TABS would give these
			// layout views to other tabs.
			if (i == 0) {
				spec.setContent(R.id.tab_video);
			} else if (i == 4) {
				spec.setContent(R.id.tab_mine);
			} else {
				spec.setContent(label);
			}
			tabHost.addTab(spec);
		}
		String tab = getIntent().getStringExtra("CurrentTab");
		// The extra is decimal text: "4" opens 我的, and a missing extra opens 首页.
		tabHost.setCurrentTab(Integer.parseInt(tab == null ? "0" : tab));

		findViewById(R.id.tab_video).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, VideoWebViewActivity.class);
				// The address is the two string resources joined with the saved openid; when no
				// openid is saved, the address ends with an empty value.
				intent.putExtra("urlStr", getString(R.string.videofirst)
						+ getString(R.string.video_home) + sp.getString("openid", ""));
				startActivity(intent);
			}
		});
		findViewById(R.id.mine_school).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(context, RegisterSchoolActivity.class));
			}
		});
		findViewById(R.id.mine_info).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(context, RegisterInfoActivity.class));
			}
		});
		findViewById(R.id.mine_logout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// isunlogin asks first, then clears userdata and opens the login screen.
				isunlogin();
			}
		});
	}
}
