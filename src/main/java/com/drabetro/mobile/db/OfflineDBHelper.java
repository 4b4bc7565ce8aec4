/*
 * Tracks downloaded offline content in offlineList, one row per content id and category, each
 * mapped to a DetailItem. The mapping reuses DetailItem fields with unrelated names: sortOrder
 * holds catid, viewCount holds contentid, author holds catName, and the file, image, json and zip
 * entries go to source, keyword, category, title, subtitle, shareUrl and summary. saveOfflineItem
 * inserts under a class-wide lock after existsByContentAndCat finds no row for the pair, and
 * getByContentId reads one row back.
 */
package com.drabetro.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.mobile.model.DetailItem;

import java.util.ArrayList;
import java.util.List;

public class OfflineDBHelper {
	private DBHelper.DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	public static final byte[] lock = new byte[0];

	public OfflineDBHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * With the limit "1" and ascending id order, returns the earliest stored row for the content
	 * id regardless of category, or null.
	 */
	public DetailItem getByContentId(int contentId) {
		List<DetailItem> detailItems = queryOfflineItems("1", "contentid=?",
				new String[] { String.valueOf(contentId) });
		if (detailItems.size() > 0) {
			return detailItems.get(0);
		}
		return null;
	}

	/**
	 * The first parameter is the LIMIT argument of SQLiteDatabase.query; all columns are selected.
	 */
	public List<DetailItem> queryOfflineItems(String columns, String selection,
			String[] selectionArgs) {
		List<DetailItem> detailItems = new ArrayList<DetailItem>();
		Cursor cursor = db.query("offlineList", null, selection,
				selectionArgs, null, null, "id asc", columns);

		while (cursor != null && cursor.moveToNext()) {
			DetailItem item = new DetailItem();
			item.setSortOrder(cursor.getInt(cursor
					.getColumnIndex("catid")));
			item.setAuthor(cursor.getString(cursor
					.getColumnIndex("catName")));
			item.setViewCount(cursor.getInt(cursor
					.getColumnIndex("contentid")));
			item.setSource(cursor.getString(cursor.getColumnIndex("contentFileId")));
			item.setKeyword(cursor.getString(cursor
					.getColumnIndex("contentFilePath")));
			item.setCategory(cursor.getString(cursor
					.getColumnIndex("imagePath")));
			item.setTitle(cursor.getString(cursor.getColumnIndex("jsonListPath")));
			item.setSubtitle(cursor.getString(cursor.getColumnIndex("jsonSlidePath")));
			item.setShareUrl(cursor.getString(cursor.getColumnIndex("zipName")));
			item.setSummary(cursor.getString(cursor.getColumnIndex("zipPath")));
			detailItems.add(item);
		}
		cursor.close();
		return detailItems;
	}

	public void close() {
		dbHelper.close();
	}


	/**
	 * Both ids must match, so the same content saved under two categories yields two rows.
	 */
	public boolean existsByContentAndCat(int contentId,int catId) {
		String id=String.valueOf(catId);
		String[] selectionArgs = { String.valueOf(contentId),id};
		String selection ="contentid=?and catid=?";
		Cursor cursor = db.query("offlineList", null, selection, selectionArgs, null,
				null, null);
		boolean exist = (null != cursor && cursor.moveToNext());
		cursor.close();
		return exist;
	}


	/**
	 * Returns false if the content id and category pair is already stored or the insert throws;
	 * the check and the insert share one transaction and the class lock, so concurrent saves
	 * through this class cannot store the pair twice.
	 */
	public boolean saveOfflineItem(DetailItem item) {

		ContentValues cv = new ContentValues();
		cv.put("catid", item.getSortOrder());
		cv.put("catName", item.getAuthor());
		cv.put("contentid", item.getViewCount());
		cv.put("contentFileId", item.getSource());
		cv.put("contentFilePath", item.getKeyword());
		cv.put("jsonListPath", item.getTitle());
		cv.put("jsonSlidePath", item.getSubtitle());
		cv.put("imagePath", item.getCategory());
		cv.put("zipName", item.getShareUrl());
		cv.put("zipPath", item.getSummary());

		synchronized (lock) {
			db.beginTransaction();
			try {
				if (existsByContentAndCat(item.getViewCount(),item.getSortOrder())) {
					return false;
				}
				db.insert("offlineList", null, cv);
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
