/*
 * Opens the app's private "qzqcapp.db" and creates t_videolog if it is missing on every open, so
 * callers need no separate setup step. ischeck and Insert each open their own handle and close it
 * before they return.
 */
package com.example.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * 程序自己的数据库：表 t_videolog 存放看过的视频。
 */
public class DbUtil {

	public static SQLiteDatabase getDatabase(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("qzqcapp.db", Context.MODE_PRIVATE, null);
		db.execSQL("create table if not exists t_videolog (videoid text, videotitle text, createtime text, videurl text)");
		return db;
	}

	/*
	 * 执行 sql，没有一行在第 column 列等于 value 时返回 true（可以添加）
	 */
	public static boolean ischeck(Context context, String sql, int column, String value) {
		SQLiteDatabase db = getDatabase(context);
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				// TextUtils.equals treats two nulls as equal, so a null value matches a null
				// column. For value "7", the first row holding "7" in that column returns false.
				if (TextUtils.equals(cursor.getString(column), value)) {
					return false;
				}
			}
			// The finally block closes the cursor and the database on both returns.
			return true;
		} finally {
			cursor.close();
			db.close();
		}
	}

	public static void Insert(Context context, String table, ContentValues values) {
		SQLiteDatabase db = getDatabase(context);
		db.insert(table, null, values);
		db.close();
	}
}
