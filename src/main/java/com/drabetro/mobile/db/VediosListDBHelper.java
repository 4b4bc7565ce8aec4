/*
 * Caches VideoItem2 records in the SQLite table vediosList, adding comments and playtime columns
 * to the fields the special-list helpers store. saveList converts the whole list to ContentValues.
 * Then, under a static lock and in one transaction, it inserts each item whose contentid and catid
 * pair is absent. queryList and loadByCatId map rows back to new VideoItem2 objects in id order,
 * and deleteByCatId drops a category. The one writable database opened in the constructor serves
 * every method until close.
 */
package com.drabetro.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.VideoItem2;

import java.util.ArrayList;
import java.util.List;

public class VediosListDBHelper {
	private SQLiteDatabase database;
	private DBHelper.DatabaseHelper dbHelper;
	/**
	 * Static monitor for saveList, shared by all instances, so two batches into vediosList never
	 * interleave their existence checks and inserts.
	 */
	public static final byte[] lock = new byte[0];

	public VediosListDBHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Checks only whether a first row exists for the pair. The cursor is closed before returning,
	 * so each saved item costs one query.
	 */
	private boolean exists(int contentId,int catId) {
		boolean exists = false;
		String query_sql = "contentid=? and catid=?";
		Cursor cursor = null;
		String[] columns = null;
		cursor = database.query("vediosList", columns, query_sql, new String[] { String.valueOf(contentId),String.valueOf(catId)}, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			exists = true;
		}
		cursor.close();
		return exists;
	}

	public List<VideoItem2> loadByCatId(int catId) {
		String selection = "catid=?";
		String[] selectionArgs = new String[] { String.valueOf(catId) };
		return queryList("", selection, selectionArgs);
	}

	/*
	 * 查询数据
	 */
	public List<VideoItem2> queryList(String orderBy, String selection,
			String[] selectionArgs) {
		VideoItem2 lnl = null;
		List<VideoItem2> list = new ArrayList<VideoItem2>();
		Cursor cursor = null;
		String[] columns = null;
		String groupBy = null;
		String having = null;
		String orderinBy = "id asc" ;
		// orderBy fills the LIMIT slot while ordering stays id ascending. For example,
		// queryList("5", "catid=?", new String[]{"3"}) returns the first five rows of category 3
		// by id.
		String limit = orderBy;
		cursor = database.query("vediosList", columns, selection, selectionArgs,groupBy, having, orderinBy, limit);
		while (cursor != null && cursor.moveToNext()) {
			lnl = new VideoItem2();
			lnl.setContentId(cursor.getInt(cursor.getColumnIndex("contentid")));
			lnl.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			lnl.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
			// Unlike the special-list tables, this one also has comments and playtime columns,
			// both read back as integers.
			lnl.setComments(cursor.getInt(cursor.getColumnIndex("comments")));
			lnl.setSortTime(cursor.getString(cursor.getColumnIndex("sorttime")));
			lnl.setDescription((cursor.getString(cursor.getColumnIndex("description"))));
			lnl.setCatId(cursor.getInt(cursor.getColumnIndex("catid")));
			lnl.setThumbPic((cursor.getString(cursor.getColumnIndex("thumbpic"))));
			lnl.setStyle((cursor.getString(cursor.getColumnIndex("style"))));
			lnl.setTitleNumber((cursor.getInt(cursor.getColumnIndex("title_number"))));
			lnl.setTitleSize((cursor.getInt(cursor.getColumnIndex("title_size"))));
			lnl.setDescriptionNumber((cursor.getInt(cursor.getColumnIndex("description_number"))));
			lnl.setDescriptionOpen(cursor.getInt(cursor.getColumnIndex("description_open")));
			lnl.setDescriptionSize(cursor.getInt(cursor.getColumnIndex("description_size")));
			lnl.setRefreshTime(cursor.getString(cursor.getColumnIndex("refreshTime")));
			lnl.setPlayTime(cursor.getInt(cursor.getColumnIndex("playtime")));
			// appName holds the item's app type, written from getAppType in saveList.
			lnl.setAppType(cursor.getString(cursor.getColumnIndex("appName")));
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
			// Each element must be a VideoItem2. Any other CacheableItem fails here with
			// ClassCastException before the lock or transaction is taken.
			VideoItem2 item = (VideoItem2) list.get(i);
			ContentValues contValues = new ContentValues();
			contValues.put("contentid", item.getContentId2());
			contValues.put("title", item.getTitle());
			contValues.put("thumb", item.getThumb());
			contValues.put("comments", item.getComments());
			contValues.put("sorttime", item.getSortTime());
			contValues.put("refreshTime", item.getRefreshTime());
			contValues.put("appName", item.getAppType());
			contValues.put("playtime", item.getPlayTime());
			contValues.put("description", item.getDescription());
			contValues.put("thumbpic", item.getThumbPic());
			contValues.put("style", item.getStyle());
			contValues.put("title_number", item.getTitleNumber());
			contValues.put("title_size", item.getTitleSize());
			contValues.put("description_number", item.getDescriptionNumber());
			contValues.put("description_open", item.getDescriptionOpen());
			contValues.put("description_size", item.getDescriptionSize());
			contValues.put("catid", item.getCatId());
			contValues.put("modelid", item.getModelId());
			listValues.add(contValues);
		}
		synchronized (lock) {
			database.beginTransaction();
			try {
				int length = listValues.size();
				for (int i = 0; i < length; i++) {
					VideoItem2 item = (VideoItem2) list.get(i);
					// Example: with a stored row of contentid 12 and catid 4, an incoming item
					// 12/4 is skipped while 12/5 is inserted, since the pair decides, not
					// contentid alone.
					boolean isExists = exists(item.getContentId2(),item.getCatId());
					if (!isExists) {
						database.insert("vediosList", null,
								listValues.get(i));
					}
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				// Exceptions become false. finally then ends the transaction without success, so
				// no row from this batch remains.
				return false;
			} finally {
				database.endTransaction();
			}
			return true;
		}
	}

	public boolean deleteByCatId(int catId){
		// Removes every row of one category. Zero matching rows still returns true, while an SQL
		// error is logged and returns false.
		String sql_delete = "DELETE FROM vediosList where catid=?";
		String[] args = { String.valueOf(catId) };
		try {
			database.execSQL(sql_delete, args);
		} catch (Exception e) {
			Log.e("fav_delete", e.getMessage());
			return false;
		}
		return true;
	}
}
