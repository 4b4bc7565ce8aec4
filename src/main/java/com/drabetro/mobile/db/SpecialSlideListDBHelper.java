/*
 * Stores SpecialItem records in the SQLite table specialslideList and rebuilds them, following the
 * same flow as the specialList helper but on its own table. saveList maps every item to
 * ContentValues first. Then, holding this class's static lock, it runs a single transaction that
 * inserts an item only when no row has its contentid and catid. loadByCatId and queryList return
 * items sorted by id, and deleteByCatId removes one category. The database handle opened in the
 * constructor is shared by every method until close.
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

public class SpecialSlideListDBHelper {
	private SQLiteDatabase database;
	private DBHelper.DatabaseHelper dbHelper;
	/**
	 * Held by saveList across all instances of this class. It is a different object from the other
	 * helpers' locks, so their saves do not wait on it.
	 */
	public static final byte[] lock = new byte[0];
	public SpecialSlideListDBHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		// The writable handle is opened once here and reused by every later query, insert and
		// delete of this instance.
		database = dbHelper.getWritableDatabase();
	}

	private boolean exists(int contentId,int catId) {
		boolean exists = false;
		String query_sql = "contentid=? and catid=?";
		Cursor cursor = null;
		String[] columns = null;
		cursor = database.query("specialslideList", columns, query_sql, new String[] { String.valueOf(contentId),String.valueOf(catId)}, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			exists = true;
		}
		cursor.close();
		return exists;
	}

	/**
	 * Passes an empty string in the position queryList uses as the row limit, and returns an empty
	 * list when the category has no rows.
	 */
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
		String orderinBy = "id asc" ;
		String limit = orderBy;
		cursor = database.query("specialslideList", columns, selection, selectionArgs,groupBy, having, orderinBy, limit);
		while (cursor != null && cursor.moveToNext()) {
			lnl = new SpecialItem();
			lnl.setContentId(cursor.getInt(cursor.getColumnIndex("contentid")));
			lnl.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			lnl.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
			lnl.setSortTime(cursor.getString(cursor.getColumnIndex("sorttime")));
			lnl.setDescription((cursor.getString(cursor.getColumnIndex("description"))));
			// catid comes back as displayType, the same field saveList writes into catid, so
			// loadByCatId(n) finds items saved with display type n.
			lnl.setDisplayType(cursor.getInt(cursor.getColumnIndex("catid")));
			lnl.setThumbPic((cursor.getString(cursor.getColumnIndex("thumbpic"))));
			lnl.setStyle((cursor.getString(cursor.getColumnIndex("style"))));
			lnl.setTitleNumber((cursor.getInt(cursor.getColumnIndex("title_number"))));
			lnl.setTitleSize((cursor.getInt(cursor.getColumnIndex("title_size"))));
			lnl.setDescriptionNumber((cursor.getInt(cursor.getColumnIndex("description_number"))));
			lnl.setDescriptionOpen(cursor.getInt(cursor.getColumnIndex("description_open")));
			lnl.setDescriptionSize(cursor.getInt(cursor.getColumnIndex("description_size")));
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
		// Closing the helper closes the shared handle, so this instance cannot serve further calls
		// afterwards.
		dbHelper.close();
	}

	/**
	 * 保存列表数据，已存在相同 contentid 和 catid 的记录不再插入。
	 */
	public boolean saveList(List<CacheableItem> list, int level1Id,
			String appTitle) {
		// ContentValues are built outside the lock so the transaction covers only lookups and
		// inserts. Index i of listValues always matches index i of list.
		List<ContentValues> listValues = new ArrayList<ContentValues>();
		for (int i = 0; i < list.size(); ++i) {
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
			database.beginTransaction();
			try {
				int length = listValues.size();
				for (int i = 0; i < length; i++) {
					SpecialItem item = (SpecialItem) list.get(i);
					boolean isExists = exists(item.getContentId2(),item.getDisplayType());
					if (!isExists) {
						// insert returns -1 on a rejected row instead of throwing, so such a row
						// is dropped while the method still returns true.
						database.insert("specialslideList", null,
								listValues.get(i));
					}
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				// Returning here still runs finally, which ends the transaction unmarked and
				// discards any rows inserted so far.
				return false;
			} finally {
				database.endTransaction();
			}
			return true;
		}
	}

	public boolean deleteByCatId(int catId){
		String sql_delete = "DELETE FROM specialslideList where catid=?";
		String[] args = { String.valueOf(catId) };
		try {
			// catId is bound as an argument, not spliced into the SQL. Any exception is logged and
			// reported as false.
			database.execSQL(sql_delete, args);
		} catch (Exception e) {
			Log.e("fav_delete", e.getMessage());
			return false;
		}
		return true;
	}
}
