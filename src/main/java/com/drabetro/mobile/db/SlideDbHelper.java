/*
 * Caches slide items in slideList, with duplicates keyed by content id and app name and reads
 * grouped by category and app name. saveSlides builds every ContentValues row first, then inserts
 * the batch in one transaction under a class-wide lock, skipping items whose content id and app
 * name are already stored. queryByCatAndApp reads a group back in ascending id order, and
 * deleteByCatAndApp clears it. The category id round-trips through the item's displayType, catName
 * through source and appName through channelName.
 */
package com.drabetro.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.mobile.model.ContentItem;

import java.util.ArrayList;
import java.util.List;

public class SlideDbHelper {
	private DBHelper.DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	public static final byte[] lock = new byte[0];

	public SlideDbHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
	}
	/**
	 * The first parameter is the LIMIT argument of SQLiteDatabase.query; every column is selected.
	 */
	public List<ContentItem> querySlides(String columns, String selection,
			String[] selectionArgs) {
		List<ContentItem> items = new ArrayList<ContentItem>();
		Cursor cursor = db.query("slideList", null, selection, selectionArgs, null,
				null, "id asc", columns);

		while (cursor != null && cursor.moveToNext()) {
			ContentItem slide = new ContentItem();
			slide.setDisplayType(cursor.getInt(cursor.getColumnIndex("catid")));
			slide.setSource(cursor.getString(cursor.getColumnIndex("catName")));
			slide.setContentId(cursor.getInt(cursor.getColumnIndex("contentid")));
			slide.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			slide.setModelId(cursor.getInt(cursor.getColumnIndex("modelid")));
			slide.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
			slide.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			// localImagePath is read into the cache key, while saveSlides fills it from
			// getExtraText.
			slide.setCacheKey(cursor.getString(cursor.getColumnIndex("localImagePath")));
			slide.setThumbPic(cursor.getString(cursor.getColumnIndex("thumbpic")));
			slide.setStyle(cursor.getString(cursor.getColumnIndex("style")));
			slide.setTitleNumber(cursor.getInt(cursor.getColumnIndex("title_number")));
			slide.setTitleSize(cursor.getInt(cursor.getColumnIndex("title_size")));
			slide.setDescriptionNumber(cursor.getInt(cursor.getColumnIndex("description_number")));
			slide.setDescriptionOpen(cursor.getInt(cursor.getColumnIndex("description_open")));
			slide.setDescriptionSize(cursor.getInt(cursor.getColumnIndex("description_size")));
			slide.setChannelName(cursor.getString(cursor.getColumnIndex("appName")));
			items.add(slide);
		}
		cursor.close();
		return items;
	}
	public void close() {
		dbHelper.close();
	}

	/**
	 * A null app name is converted to the text "null" before the lookup.
	 */
	public boolean existsByCatAndApp(int catid,String appName) {
		String id=String.valueOf(catid);
		appName=String.valueOf(appName);
		String[] selectionArgs = { id ,appName};
		String selection ="catid=? and appName=?";
		Cursor cursor = db.query("slideList", null, selection, selectionArgs, null,
				null, null);
		boolean exist = (null != cursor && cursor.moveToNext());
		cursor.close();
		return exist;
	}



	/**
	 * This is the duplicate key saveSlides uses; catid is not part of it, so an item already
	 * stored for the app under one category is not stored again under another.
	 */
	public boolean existsByContentAndApp(int contentid,String appName) {
		String[] selectionArgs = { String.valueOf(contentid),String.valueOf(appName)};
		String selection ="contentid=? and appName=?";
		Cursor cursor = db.query("slideList", null, selection, selectionArgs, null,
				null, null);
		boolean exist = (null != cursor && cursor.moveToNext());
		cursor.close();
		return exist;
	}


	/**
	 * Returns false only if something inside the transaction throws, and then none of the batch is
	 * committed. Example: two items with content id 7 and the same app name, on an empty table,
	 * give one row, because the second lookup sees the row inserted earlier in the same
	 * transaction. Unlike saveNews, a content id of 0 is not skipped.
	 */
	public boolean saveSlides(List<ContentItem> cacheableItems) {
		List<ContentValues> cvItems = new ArrayList<ContentValues>();
		int size = cacheableItems.size();
		for (int i = 0; i < size; i++) {
			ContentItem articleItem = cacheableItems.get(i);
			ContentValues cv = new ContentValues();
			cv.put("catid", articleItem.getDisplayType());
			cv.put("catName", articleItem.getSource());
			cv.put("contentid", articleItem.getContentId2());
			cv.put("description", articleItem.getDescription());
			cv.put("modelid", articleItem.getModelId());
			cv.put("thumb", articleItem.getThumb());
			cv.put("title", articleItem.getTitle());
			cv.put("localImagePath", articleItem.getExtraText());
			cv.put("thumbpic", articleItem.getThumbPic());
			cv.put("style", articleItem.getStyle());
			cv.put("title_number", articleItem.getTitleNumber());
			cv.put("title_size", articleItem.getTitleSize());
			cv.put("description_number", articleItem.getDescriptionNumber());
			cv.put("description_open", articleItem.getDescriptionOpen());
			cv.put("description_size", articleItem.getDescriptionSize());
			cv.put("appName", articleItem.getChannelName());
			cvItems.add(cv);
		}
		synchronized (lock) {
			db.beginTransaction();
			try {
				int count = cvItems.size();
				// cvItems.get(i) was built from cacheableItems.get(i), so the two lists stay
				// index-aligned.
				for (int i = 0; i < count; i++) {
					ContentItem articleItem = cacheableItems.get(i);
					if (existsByContentAndApp(articleItem.getContentId2(),articleItem.getChannelName())) {
						continue;
					}
					db.insert("slideList", null, cvItems.get(i));
				}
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
	 * Returns the rows of one category and app name pair in ascending id order.
	 */
	public List<ContentItem> queryByCatAndApp(int catId,String appName) {
		String id=String.valueOf(catId);
		appName=String.valueOf(appName);
		final String[] CONDITION_ARGS = { id,appName };
		String selection = "catid=? and appName=?";
		return querySlides("", selection, CONDITION_ARGS);
	}

	/**
	 * Returns false without deleting when the pair has no rows; otherwise removes every matching
	 * row and returns true unless delete throws.
	 */
	public boolean deleteByCatAndApp(int catId,String appName) {
	if (!existsByCatAndApp(catId,appName)) {
		return false;
	}

		String id=String.valueOf(catId);
		appName=String.valueOf(appName);
		final String[] CONDITION_ARGS = { id,appName };
		try {
			db.delete("slideList", "catid=? and appName=?", CONDITION_ARGS);
			return true;
		} catch (Exception e) {
			return false;
		}
	}



}
