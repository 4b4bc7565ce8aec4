/*
 * Opens a writable connection to the shared database through DBHelper.DatabaseHelper when
 * constructed, and keeps both in fields.
 */
package com.drabetro.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 *拍客单张图片 消息的db
 */
public class GroupPicSingleDBHelper {
	public static final byte[] lock = new byte[0];
	private DBHelper.DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	public GroupPicSingleDBHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
	}
}
