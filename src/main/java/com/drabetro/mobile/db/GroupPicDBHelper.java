/*
 * Opens a writable connection to the shared database through DBHelper.DatabaseHelper when
 * constructed, and keeps both in fields.
 */
package com.drabetro.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 *拍客分组 控制器
 */
public class GroupPicDBHelper {

	public static final byte[] lock = new byte[0];
	private DBHelper.DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	public GroupPicDBHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
	}
}
