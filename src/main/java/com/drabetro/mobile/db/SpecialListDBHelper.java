/*
 * Caches SpecialItem records in the SQLite table specialList and reads them back. saveList
 * converts every item to ContentValues, then, under a class-wide lock and inside one transaction,
 * inserts only the items whose contentid and catid pair is not yet stored. loadByCatId and
 * queryList rebuild SpecialItem objects ordered by id, and deleteByCatId clears one category.
 * Every method works through the single writable database opened in the constructor, so close must
 * come after all other calls.
 */
package com.drabetro.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.SpecialItem;

import java.util.ArrayList;
import java.util.List;

public class SpecialListDBHelper {
	private SQLiteDatabase database;
	private DBHelper.DatabaseHelper dbHelper;
	/**
	 * Static, so saveList calls from separate instances of this class are serialized even though
	 * each instance opens its own helper.
	 */
	public static final byte[] lock = new byte[0];
	public SpecialListDBHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * True when a row already holds this contentid and catid. saveList calls it inside its open
	 * transaction, so rows inserted earlier in the same batch already count.
	 */
	private boolean exists(int contentId,int catId) {
		boolean exists = false;
		String query_sql = "contentid=? and catid=?";
		Cursor cursor = null;
		String[] columns = null;
		cursor = database.query("specialList", columns, query_sql, new String[] { String.valueOf(contentId),String.valueOf(catId)}, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			exists = true;
		}
		cursor.close();
		return exists;
	}

	public List<SpecialItem> loadByCatId(int catId) {
		String selection = "catid=?";
		String[] selectionArgs = new String[] { String.valueOf(catId) };
		return queryList("", selection, selectionArgs);
	}

	/*
	 * 查询数据
	 */
	public List<SpecialItem> queryList(String orderBy, String selection,
			String[] selectionArgs) {
		SpecialItem lnl = null;
		List<SpecialItem> list = new ArrayList<SpecialItem>();
		Cursor cursor = null;
		String[] columns = null;
		String groupBy = null;
		String having = null;
		// Rows are always sorted by id ascending. The orderBy argument is passed as the LIMIT
		// instead, so a value such as "20" returns at most the first 20 rows.
		String orderinBy = "id asc" ;
		String limit = orderBy;
		cursor = database.query("specialList", columns, selection, selectionArgs,groupBy, having, orderinBy, limit);
		while (cursor != null && cursor.moveToNext()) {
			lnl = new SpecialItem();
			lnl.setContentId(cursor.getInt(cursor.getColumnIndex("contentid")));
			lnl.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			lnl.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
			lnl.setSortTime(cursor.getString(cursor.getColumnIndex("sorttime")));
			lnl.setDescription((cursor.getString(cursor.getColumnIndex("description"))));
			lnl.setDisplayType(cursor.getInt(cursor.getColumnIndex("catid")));
			lnl.setThumbPic((cursor.getString(cursor.getColumnIndex("thumbpic"))));
			lnl.setStyle((cursor.getString(cursor.getColumnIndex("style"))));
			lnl.setTitleNumber((cursor.getInt(cursor.getColumnIndex("title_number"))));
			lnl.setTitleSize((cursor.getInt(cursor.getColumnIndex("title_size"))));
			lnl.setDescriptionNumber((cursor.getInt(cursor.getColumnIndex("description_number"))));
			lnl.setDescriptionOpen(cursor.getInt(cursor.getColumnIndex("description_open")));
			lnl.setDescriptionSize(cursor.getInt(cursor.getColumnIndex("description_size")));
			// The refreshTime column stores the source name and appName stores the type, mirroring
			// saveList; changing one side alone would swap these fields on reload.
			lnl.setSourceName(cursor.getString(cursor.getColumnIndex("refreshTime")));
			lnl.setType(cursor.getString(cursor.getColumnIndex("appName")));
			lnl.setModelId(cursor.getInt(cursor.getColumnIndex("modelid")));
			list.add(lnl);
		}
		cursor.close();
		return list;
	}

	/**
	 * 关闭数据库。
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * 保存列表数据，已存在相同 contentid 和 catid 的记录不再插入。
	 */
	public boolean saveList(List<CacheableItem> list, int level1Id,
			String appTitle) {
		List<ContentValues> listValues = new ArrayList<ContentValues>();
		for (int i = 0; i < list.size(); ++i) {
			// Every element must be a SpecialItem. Any other CacheableItem throws
			// ClassCastException here, before the transaction starts, and the exception is not
			// caught.
			SpecialItem item = (SpecialItem) list.get(i);
			ContentValues contValues = new ContentValues();
			contValues.put("contentid", item.getContentId2());
			contValues.put("title", item.getTitle());
			contValues.put("thumb", item.getThumb());
			contValues.put("sorttime", item.getSortTime());
			contValues.put("refreshTime", item.getSourceName());
			contValues.put("appName", item.getType());
			contValues.put("description", item.getDescription());
			contValues.put("thumbpic", item.getThumbPic());
			contValues.put("style", item.getStyle());
			contValues.put("title_number", item.getTitleNumber());
			contValues.put("title_size", item.getTitleSize());
			contValues.put("description_number", item.getDescriptionNumber());
			contValues.put("description_open", item.getDescriptionOpen());
			contValues.put("description_size", item.getDescriptionSize());
			contValues.put("catid", item.getDisplayType());
			contValues.put("modelid", item.getModelId());
			listValues.add(contValues);
		}
		synchronized (lock) {
			// All inserts commit together. An exception in the loop skips
			// setTransactionSuccessful, and endTransaction in finally then rolls the whole batch
			// back, so false means nothing from this call was saved.
			database.beginTransaction();
			try {
				int length = listValues.size();
				for (int i = 0; i < length; i++) {
					SpecialItem item = (SpecialItem) list.get(i);
					// Example: two items with contentid 7 and catid 3 in one list insert one row,
					// since the second lookup sees the first insert.
					boolean isExists = exists(item.getContentId2(),item.getDisplayType());
					if (!isExists) {
						database.insert("specialList", null,
								listValues.get(i));
					}
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				return false;
			} finally {
				database.endTransaction();
			}
			return true;
		}
	}

	public boolean deleteByCatId(int catId){
		String sql_delete = "DELETE FROM specialList where catid=?";
		String[] args = { String.valueOf(catId) };
		try {
			database.execSQL(sql_delete, args);
		} catch (Exception e) {
			Log.e("fav_delete", e.getMessage());
			// SQL errors are logged and reported as false. A catId with no rows is not an error
			// and gives true.
			return false;
		}
		return true;
	}
}
