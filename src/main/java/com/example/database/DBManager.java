/*
 * Opens "region.db" through a SQLiteOpenHelper. The first time the file is created, onCreate fills
 * it by running each ;-separated statement of the raw region script. getDatabase returns null
 * until openDatabase has run, and closeDatabase closes that same handle.
 */
package com.example.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.qzqcapp.R;

import java.util.Scanner;

/**
 * 本地的省市区街道数据库（表 tb_prov_city_area_street）。第一次建库时执行 res/raw/region.sql。
 */
public class DBManager {

	public static final String DB_NAME = "region.db";
	private Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		database = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				Scanner script = new Scanner(context.getResources().openRawResource(R.raw.region), "UTF-8");
				script.useDelimiter(";");
				while (script.hasNext()) {
					String sql = script.next().trim();
					// Trimming and skipping empty pieces drops the whitespace after the last ";",
					// so execSQL is never given an empty statement.
					if (sql.length() > 0) {
						db.execSQL(sql);
					}
				}
				script.close();
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		database.close();
	}
}
