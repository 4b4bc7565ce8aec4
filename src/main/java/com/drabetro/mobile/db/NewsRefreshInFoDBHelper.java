/*
 * Keeps per-category, per-menu refresh state for news lists in newsRefreshInfoTable, mapping each
 * row to a SwitchState whose count, text, level, value, hint and checked fields hold catid,
 * lastRefreshTime, currentPage, lastRequestTime, menuName and moreNews. saveRefreshInfo inserts
 * without any duplicate check, while updateRefreshInfo only changes rows that existsByCatAndMenu
 * already finds, so a pair must be saved once before updates have any effect.
 */
package com.drabetro.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.mobile.model.SwitchState;

import java.util.ArrayList;
import java.util.List;

public class NewsRefreshInFoDBHelper {
	private DBHelper.DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	public static final byte[] lock = new byte[0];

	public NewsRefreshInFoDBHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Matches only a row whose lastRefreshTime equals currentTime exactly as text, and returns the
	 * first match or null.
	 */
	public SwitchState getLatestRefreshInfo(int catId,String currentTime,String menuName) {
		String time=currentTime;
		List<SwitchState> videoItems = queryRefreshInfos("1",
				"catid=? and lastRefreshTime=? and menuName=?", new String[] {
						String.valueOf(catId),time ,String.valueOf(menuName)});
		if (videoItems.size() > 0) {
			return videoItems.get(0);
		}
		return null;
	}

	/**
	 * Here the first parameter fills the orderBy slot of the seven-argument query, not a limit, so
	 * the "1" passed by the getters sorts by the first result column and every matching row is
	 * still read.
	 */
	public List<SwitchState> queryRefreshInfos(String columns, String selection,
			String[] selectionArgs) {
		List<SwitchState> articleItems = new ArrayList<SwitchState>();
		Cursor cursor = db.query("newsRefreshInfoTable", null, selection,
				selectionArgs, null, null, columns);

		while (cursor != null && cursor.moveToNext()) {
			SwitchState info = new SwitchState();
			info.setCount(cursor.getInt(cursor.getColumnIndex("catid")));
			info.setText(cursor.getString(cursor.getColumnIndex("lastRefreshTime")));
			info.setLevel(cursor.getInt(cursor.getColumnIndex("currentPage")));
			info.setValue(cursor.getString(cursor.getColumnIndex("lastRequestTime")));
			info.setHint(cursor.getString(cursor.getColumnIndex("menuName")));
			boolean more=false;
			// moreNews is written as 0 or 1; any nonzero value reads back as true.
			if (cursor.getInt(cursor.getColumnIndex("moreNews"))!=0) {
				more=true;
			}
			info.setChecked(more);
			articleItems.add(info);
		}
		cursor.close();
		return articleItems;
	}

	public void close() {
		dbHelper.close();
	}



	/**
	 * String.valueOf turns a null menu into the text "null", so the lookup then matches only rows
	 * holding that literal.
	 */
	public boolean existsByCatAndMenu(int catId,String menu) {
		String id=String.valueOf(catId);
		menu=String.valueOf(menu);
		String[] selectionArgs = { id ,menu};
		String selection ="catid=? and menuName=?";
		Cursor cursor = db.query("newsRefreshInfoTable", null, selection, selectionArgs, null,
				null, null);
		boolean exist = (null != cursor && cursor.moveToNext());
		cursor.close();
		return exist;
	}


	/**
	 * Always inserts a new row, even if one already exists for the same catid and menuName;
	 * returns false only when the insert throws inside the transaction.
	 */
	public boolean saveRefreshInfo(SwitchState info) {
		ContentValues cv = new ContentValues();
			cv.put("catid", info.getCount());
			cv.put("lastRefreshTime", info.getText());
			cv.put("currentPage", info.getLevel());
			cv.put("lastRequestTime", info.getValue());
			cv.put("menuName", info.getHint());
			int news=0;
			if (info.isChecked()) {
				news=1;
			}
			cv.put("moreNews", news);
		synchronized (lock) {
			db.beginTransaction();
			try {
				db.insert("newsRefreshInfoTable", null, cv);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				return false;
			} finally {
				db.endTransaction();
			}
			return true;
		}
	}

	/**
	 * Returns the first row for the pair, or null when none exists.
	 */
	public SwitchState getByCatAndMenu(int catId,String menu) {
		List<SwitchState> videoItems = queryRefreshInfos("1", "catid=? and menuName=?",
				new String[] { String.valueOf(catId),String.valueOf(menu)});
		if (videoItems.size() > 0) {
			return videoItems.get(0);
		}
		return null;
	}

	/**
	 * Returns false without writing when no row matches the catid and menu; otherwise every
	 * matching row gets the new times, moreNews flag and page. Null text or value fields are
	 * written as the string "null" because of String.valueOf.
	 */
	public boolean updateRefreshInfo(SwitchState info) {
		if ( !existsByCatAndMenu(info.getCount(),info.getHint())) {
			return false;
		}
		try {
			int news=0;
			if (info.isChecked()) {
				news=1;
			}
			db.execSQL(
					"update newsRefreshInfoTable set lastRefreshTime=? ,lastRequestTime=? ,moreNews=? ,currentPage=? where catid=? and menuName=?",
					new String[] { String.valueOf(info.getText()),String.valueOf(info.getValue()),String.valueOf(news),
							String.valueOf(info.getLevel()),String.valueOf(info.getCount()),String.valueOf(info.getHint())});
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}


}
