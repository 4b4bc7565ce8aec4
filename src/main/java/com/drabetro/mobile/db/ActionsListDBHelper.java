/*
 * Caches SignActivity2 records in the local "actionList" SQLite table, keyed by content id,
 * category id and app name. The constructor opens one writable handle, and every method reuses it
 * until close(). saveActions inserts only items whose key triple is not already stored, inside a
 * locked transaction. queryActions maps rows back to objects in ascending id order, and
 * deleteByCategory clears one category for one app.
 */
package com.drabetro.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.SignActivity2;

import java.util.ArrayList;
import java.util.List;

public class ActionsListDBHelper {
	/**
	 * Shared by every instance of this class; only saveActions synchronizes on it, so queries and
	 * deletes run without it.
	 */
	public static final byte[] LOCK = new byte[]{};
	private DBHelper.DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	public ActionsListDBHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * A null appName becomes the text "null" through String.valueOf, so it matches only rows
	 * holding that text.
	 */
	private boolean exists(int contentId, int catId, String appName) {
		String where = "contentid=? and catid=? and appName=?";
		String[] array = new String[]{String.valueOf(contentId), String.valueOf(catId),
				String.valueOf(appName)};

		Cursor cursor = database.query("actionList", null, where, array, null, null, null);
		boolean exists = cursor != null && cursor.moveToNext();
		cursor.close();

		return exists;
	}

	public List<SignActivity2> queryByCategoryAndApp(int categoryId, String appName) {
		return queryActions("", "catid=? and appName=?", new String[]{String.valueOf(categoryId),
				String.valueOf(appName)});
	}

	/**
	 * where and array follow SQLiteDatabase.query. An empty limit adds no LIMIT clause, which is
	 * how queryByCategoryAndApp gets every matching row.
	 */
	public List<SignActivity2> queryActions(String limit, String where, String[] array) {
		List<SignActivity2> list = new ArrayList<>();

		Cursor cursor = database.query("actionList", null, where, array, null, null, "id asc", limit);
		while (cursor != null && cursor.moveToNext()) {
			SignActivity2 item = new SignActivity2();
			item.setContentId(cursor.getInt(cursor.getColumnIndex("contentid")));
			item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			item.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
			item.setComments(cursor.getInt(cursor.getColumnIndex("comments")));
			item.setSortTime(cursor.getString(cursor.getColumnIndex("sorttime")));
			item.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			item.setCatId(cursor.getInt(cursor.getColumnIndex("catid")));
			item.setThumbPic(cursor.getString(cursor.getColumnIndex("thumbpic")));
			item.setStyle(cursor.getString(cursor.getColumnIndex("style")));

			item.setTitleNumber(cursor.getInt(cursor.getColumnIndex("title_number")));
			item.setTitleSize(cursor.getInt(cursor.getColumnIndex("title_size")));
			item.setDescriptionNumber(
					cursor.getInt(cursor.getColumnIndex("description_number")));
			item.setDescriptionOpen(cursor.getInt(cursor.getColumnIndex("description_open")));
			item.setDescriptionSize(cursor.getInt(cursor.getColumnIndex("description_size")));
			item.setRefreshTime(cursor.getString(cursor.getColumnIndex("refreshTime")));

			// The appName column is read into title2.
			item.setTitle2(cursor.getString(cursor.getColumnIndex("appName")));

			item.setModelId(cursor.getInt(cursor.getColumnIndex("modelid")));
			item.setPublished(cursor.getString(cursor.getColumnIndex("published")));
			// Only a stored 1 sets the end flag, matching the 1 or 0 that saveActions writes; any
			// other number leaves it false.
			int isEnd = cursor.getInt(cursor.getColumnIndex("isend"));
			if (isEnd == 1) {
				item.setEnd(true);
			} else {
				item.setEnd(false);
			}
			item.setSigned(cursor.getInt(cursor.getColumnIndex("signed")));
			item.setEndTime((long) cursor.getInt(cursor.getColumnIndex("endtime")));

			list.add(item);
		}
		cursor.close();

		return list;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns true whenever the transaction commits, even if every item already existed and
	 * nothing was inserted. Each element must be a SignActivity2: the cast in the first loop runs
	 * before the lock is taken, so a wrong type throws out of the method with nothing written.
	 */
	public boolean saveActions(List<CacheableItem> items, int catId, String catName,
							   String appName) {

		List<ContentValues> contentList = new ArrayList<>();
		int len = items.size();
		for (int i = 0; i < len; i++) {
			SignActivity2 item = (SignActivity2) items.get(i);
			ContentValues values = new ContentValues();
			// Stored from getContentId2, the same value the duplicate check below uses;
			// queryActions reads this column back through setContentId.
			values.put("contentid", item.getContentId2());
			values.put("title", item.getTitle());
			values.put("thumb", item.getThumb());
			values.put("comments", item.getComments());
			values.put("sorttime", item.getSortTime());
			values.put("refreshTime", item.getRefreshTime());
			// Stored appName comes from the parameter, which the duplicate check below also uses.
			values.put("appName", appName);
			values.put("description", item.getDescription());
			values.put("thumbpic", item.getThumbPic());
			values.put("style", item.getStyle());

			values.put("title_number", item.getTitleNumber());
			values.put("title_size", item.getTitleSize());
			values.put("description_number", item.getDescriptionNumber());
			values.put("description_open", item.getDescriptionOpen());
			values.put("description_size", item.getDescriptionSize());
			values.put("catid", item.getCatId());
			values.put("published", item.getPublished());
			values.put("endtime", item.getEndTime());
			if (item.isEnd()) {
				values.put("isend", 1);
			} else {
				values.put("isend", 0);
			}
			values.put("signed", item.getSigned());
			values.put("modelid", item.getModelId());
			contentList.add(values);
		}

		// Checks and inserts share one connection inside one transaction, so earlier inserts are
		// visible to later checks. A list holding content id 7 twice for one category stores only
		// the first.
		synchronized (LOCK) {
			database.beginTransaction();
			try {
				int size = contentList.size();
				for (int i = 0; i < size; i++) {
					SignActivity2 item = (SignActivity2) items.get(i);
					if (!exists(item.getContentId2(), item.getCatId(), appName)) {
						database.insert("actionList", null, contentList.get(i));
					}
				}
				database.setTransactionSuccessful();
				return true;

			} catch (Exception e) {
				return false;
			} finally {
				database.endTransaction();
			}
		}
	}

	public boolean deleteByCategory(int categoryId, String appName) {
		String[] array = new String[]{String.valueOf(categoryId), String.valueOf(appName)};
		try {
			// Leaves the same category under other app names untouched; a failure is logged and
			// returns false.
			database.execSQL("DELETE FROM actionList where catid=? and appName=?", array);
			return true;
		} catch (Exception e) {
			Log.e("fav_delete", e.getMessage());
			return false;
		}
	}

}
