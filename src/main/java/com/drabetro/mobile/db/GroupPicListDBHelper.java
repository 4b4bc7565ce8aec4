/*
 * Caches picture list entries in the groupPicsList table and rebuilds PictureItem objects from it.
 * saveItems first builds all the ContentValues. Then, under the class lock and inside one
 * transaction, it inserts each item whose contentid and catid pair is not yet stored. queryItems
 * returns rows in ascending id order, which is insertion order. queryByCatid filters to one catid,
 * and deleteByCatid clears that catid.
 */
package com.drabetro.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.PictureItem;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *拍客列表 展示的db
 */
public class GroupPicListDBHelper {
	public static final byte[] lock = new byte[0];
	private DBHelper.DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	public GroupPicListDBHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * The contentid and catid pair identifies an entry, so the same content can be stored once for
	 * each catid.
	 */
	private boolean hasItem(int contentid,int catid) {
		Cursor cursor = database.query("groupPicsList", null, "contentid=? and catid=?",
				new String[] { String.valueOf(contentid),String.valueOf(catid) }, null, null, null);
		boolean result = (cursor != null) && (cursor.moveToNext());
		cursor.close();
		return result;
	}

	public List<PictureItem> queryByCatid(int catid) {
		// The empty limit string adds no LIMIT clause, so every row with this catid is returned.
		return queryItems("", "catid=?", new String[] { String.valueOf(catid) });
	}

	public List<PictureItem> queryItems(String limit, String selection, String[] selectionArgs) {
		List<PictureItem> result = new ArrayList<PictureItem>();
		Cursor cursor = database.query("groupPicsList", null, selection, selectionArgs, null, null, "id asc", limit);
		while (cursor != null && cursor.moveToNext()) {
			PictureItem item = new PictureItem();
			item.setContentId(cursor.getInt(cursor.getColumnIndex("contentid")));
			item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			item.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
			item.setComments(cursor.getInt(cursor.getColumnIndex("comments")));
			item.setSortTime(cursor.getString(cursor.getColumnIndex("sorttime")));
			// The isReaded and isFull columns carry the view and share counts, and catid carries
			// the display type, mirroring the writes in saveItems.
			item.setViewCount(cursor.getInt(cursor.getColumnIndex("isReaded")));
			item.setShareCount(cursor.getInt(cursor.getColumnIndex("isFull")));
			item.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
			item.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
            item.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			item.setDisplayType(cursor.getInt(cursor.getColumnIndex("catid")));
            item.setThumbPic(cursor.getString(cursor.getColumnIndex("thumbpic")));
            item.setStyle(cursor.getString(cursor.getColumnIndex("style")));
            item.setTitleNumber(cursor.getInt(cursor.getColumnIndex("title_number")));
            item.setTitleSize(cursor.getInt(cursor.getColumnIndex("title_size")));
            item.setDescriptionNumber(cursor.getInt(cursor.getColumnIndex("description_number")));
            item.setDescriptionOpen(cursor.getInt(cursor.getColumnIndex("description_open")));
            item.setDescriptionSize(cursor.getInt(cursor.getColumnIndex("description_size")));
            item.setModelId(cursor.getInt(cursor.getColumnIndex("modelid")));
			result.add(item);
		}
		cursor.close();
		return result;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Every element must be a PictureItem, or the cast throws ClassCastException before the
	 * transaction starts. The stored catid comes from each item's display type. Example: for three
	 * items where the second's contentid and display type are already stored, the first and third
	 * are inserted and the method returns true.
	 */
	public boolean saveItems(List<CacheableItem> items,int catid, String refreshTime) {

	    List<ContentValues> tmpList = new ArrayList<ContentValues>();
        int tmpLen=items.size();
	    for(int i=0;i<tmpLen;i++){
	        PictureItem item=(PictureItem)items.get(i);
	        ContentValues values=new ContentValues();
            values.put("contentid", Integer.valueOf(item.getContentId2()));
            values.put("title", item.getTitle());
            values.put("thumb", item.getThumb());
            values.put("comments", Integer.valueOf(item.getComments()));
            values.put("sorttime", item.getSortTime());
            values.put("isReaded", Integer.valueOf(item.getViewCount()));
            values.put("isFull", Integer.valueOf(item.getShareCount()));
            values.put("width", Integer.valueOf(item.getWidth()));
            values.put("height", Integer.valueOf(item.getHeight()));
            values.put("description",item.getDescription());
            values.put("thumbpic", item.getThumbPic());
            values.put("style",item.getStyle());
            values.put("title_number",item.getTitleNumber());
            values.put("title_size",item.getTitleSize());
            values.put("description_number",item.getDescriptionNumber());
            values.put("description_open",item.getDescriptionOpen());
            values.put("description_size",item.getDescriptionSize());
            values.put("catid",item.getDisplayType());
            values.put("modelid",item.getModelId());
            tmpList.add(values);
	    }

		synchronized (lock) {
            database.beginTransaction();
            try {
                // tmpList holds one entry per item in the same order, so index i refers to the
                // same item in both lists.
                tmpLen=tmpList.size();
                for(int i=0;i<tmpLen;i++){
                    PictureItem item=(PictureItem)items.get(i);
                    // Duplicates within one list are skipped as well, because each insert is
                    // visible to later hasItem queries on the same connection inside the
                    // transaction.
                    if(!hasItem(item.getContentId2(),item.getDisplayType())){
                        database.insert("groupPicsList", null,tmpList.get(i));
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                // The return still runs finally, which ends the transaction without success and
                // rolls back every insert made by this call.
                return false;
            } finally {
                database.endTransaction();
            }
            return true;

		}
	}
	

	/**
	 * Deletes every row with the catid through raw SQL with a bound argument. It returns true even
	 * when no row matched, and on an exception it logs the message and returns false.
	 */
	public boolean deleteByCatid(int catid) {
		try {
			String sql = "DELETE FROM groupPicsList where catid=?";
			database.execSQL(sql, new String[] { String.valueOf(catid) });
			return true;
		} catch (Exception e) {
			Log.e("fav_delete", e.getMessage());
		}
		return false;
	}
}
