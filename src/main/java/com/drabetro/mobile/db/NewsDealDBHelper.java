/*
 * Records per-content handling state in newsDealInfoTable, one row per content id. saveNewsDeal
 * maps a Padding's left, top and bottom values to the contentid, isRead and dealSuccess columns,
 * and inserts under a class-wide lock only when existsByContentId finds no row.
 */
package com.drabetro.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.mobile.model.Padding;

public class NewsDealDBHelper {
	private DBHelper.DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	public static final byte[] lock = new byte[0];

	public NewsDealDBHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Unlike the message helper, a content id of 0 is looked up like any other value.
	 */
	public boolean existsByContentId(int contentId) {
		final String[] CONDITION_ARGS = { String.valueOf(contentId) };
		String selection = "contentid=?";
		Cursor cursor = db.query("newsDealInfoTable", null, selection, CONDITION_ARGS,
				null, null, null);
		boolean exist = (null != cursor && cursor.moveToNext());
		cursor.close();
		return exist;
	}

	public boolean saveNewsDeal(Padding info) {
		ContentValues cv = new ContentValues();
		cv.put("contentid", info.getLeft());
		cv.put("isRead", info.getTop());
		cv.put("dealSuccess", info.getBottom());
		synchronized (lock) {
			db.beginTransaction();
			try {
				// An existing row makes the save return false; that row is left unchanged and the
				// transaction ends uncommitted.
				if (existsByContentId(info.getLeft())) {
					return false;
				}
				db.insert("newsDealInfoTable", null, cv);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				return false;
			} finally {
				db.endTransaction();
			}
			return true;
		}
	}
}
