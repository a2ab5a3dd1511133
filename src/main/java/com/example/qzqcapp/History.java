/*
 * Reads every t_videolog row once in onCreate into a list of maps, then closes the cursor and the
 * database. The maps are bound to a two-line SimpleAdapter. The same list backs the click handler,
 * so ListView position i is map i.
 */
package com.example.qzqcapp;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.activity.ActivitySupport;
import com.example.util.DbUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放记录：t_videolog 里的视频（标题和时间，新的在前），点一项重新播放。
 */
public class History extends ActivitySupport {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android throws if it is called
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history);
		final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = DbUtil.getDatabase(context);
		// createtime is text, so order by compares strings; this gives newest first only while
		// every value has a fixed-width form such as yyyy-MM-dd HH:mm:ss.
		Cursor cursor = db.rawQuery(
				"select videotitle, createtime, videurl from t_videolog order by createtime desc", null);
		while (cursor.moveToNext()) {
			Map<String, String> record = new HashMap<String, String>();
			// These keys must match the from array given to SimpleAdapter below and the videurl
			// lookup in the click handler.
			record.put("videotitle", cursor.getString(0));
			record.put("createtime", cursor.getString(1));
			record.put("videurl", cursor.getString(2));
			records.add(record);
		}
		cursor.close();
		// Everything needed is already copied into records, so the database can be closed before
		// the list is shown.
		db.close();
		ListView list = (ListView) findViewById(R.id.history_list);
		list.setAdapter(new SimpleAdapter(context, records, android.R.layout.simple_list_item_2,
				new String[] { "videotitle", "createtime" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(context, VideoWebViewActivity.class);
				// position indexes records directly because the adapter shows records in the same
				// order.
				intent.putExtra("urlStr", records.get(position).get("videurl"));
				startActivity(intent);
				// Finishing here means back from the video goes to the screen before the history,
				// not to the history.
				finish();
			}
		});
	}
}
