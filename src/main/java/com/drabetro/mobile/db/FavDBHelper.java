/*
 * Stores favorited articles in the favList table, where entries are looked up by contentid, and
 * maps rows back to SavedArticle objects. queryPage turns a 1-based page into an SQLite
 * "offset,count" limit and delegates to queryFavorites, which puts the newest id first unless told
 * otherwise. addFavorite runs the isFavorite check and the insert inside one transaction under the
 * class lock. removeFavorite deletes every row with the given contentid.
 */
package com.drabetro.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.mobile.model.SavedArticle;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *收藏 操作的db
 */
public class FavDBHelper {
	public static final byte[] lock = new byte[0];
	private DBHelper.DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	public FavDBHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Pages are 1-based and the limit is "offset,count". For example, pageIndex 3 with pageSize
	 * 10 gives "20,10", which skips 20 rows and returns 10.
	 */
	public List<SavedArticle> queryPage(int pageIndex, int pageSize, String orderBy) {
		String limit = String.valueOf((pageIndex - 1) * pageSize) + "," + String.valueOf(pageSize);
		return queryFavorites(limit, null, null, orderBy);
	}

	public List<SavedArticle> queryFavorites(String limit, String selection, String[] selectionArgs, String orderBy)
    {
        // A null or empty orderBy becomes "id desc". Because id autoincrements, the most recently
        // inserted favorites come first.
        if("".equals(orderBy) || orderBy==null) orderBy = "id desc";
		List<SavedArticle> result = new ArrayList<SavedArticle>();
        // A null limit returns every row; otherwise the string is used as the LIMIT clause as
        // given.
        Cursor cursor = database.query("favList", null, selection, selectionArgs, null, null, orderBy, limit);
        while (cursor!=null && cursor.moveToNext())
        {
            SavedArticle article = new SavedArticle();
            // The time column becomes the note, which is set here and again below. The
            // autoincrement id is exposed as the position.
            String time = cursor.getString(cursor.getColumnIndex("time"));
            article.setNote(time);
            article.setContentId(cursor.getInt(cursor.getColumnIndex("contentid")));
            article.setPosition(cursor.getInt(cursor.getColumnIndex("id")));
            article.setModelId(cursor.getInt(cursor.getColumnIndex("modelid")));
            article.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
            article.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            article.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            article.setCount(cursor.getInt(cursor.getColumnIndex("comments")));
            // localImagePath is read into the cache key, while addFavorite fills that column from
            // getExtraText.
            article.setCacheKey(cursor.getString(cursor.getColumnIndex("localImagePath")));
            article.setNote(time);
            article.setThumbPic(cursor.getString(cursor.getColumnIndex("thumbpic")));
            article.setStyle(cursor.getString(cursor.getColumnIndex("style")));
            article.setTitleNumber(cursor.getInt(cursor.getColumnIndex("title_number")));
            article.setTitleSize(cursor.getInt(cursor.getColumnIndex("title_size")));
            article.setDescriptionNumber(cursor.getInt(cursor.getColumnIndex("description_number")));
            article.setDescriptionOpen(cursor.getInt(cursor.getColumnIndex("description_open")));
            article.setDescriptionSize(cursor.getInt(cursor.getColumnIndex("description_size")));
            result.add(article);
        }
		cursor.close();
		return result;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns true when at least one row has this contentid.
	 */
	public boolean isFavorite(int contentId) {
		Cursor cursor = database.query("favList", null, "contentid=?", new String[] { String.valueOf(contentId) }, null, null, null);
		boolean result = (cursor != null) && (cursor.moveToNext());
		cursor.close();
		return result;
	}

	public boolean addFavorite(SavedArticle article) {
		ContentValues values = new ContentValues();
        values.put("contentid", Integer.valueOf(article.getContentId2()));
		values.put("time", article.getNote());
        values.put("modelid",article.getModelId());
        values.put("title",article.getTitle());
        values.put("thumb",article.getThumb());
        values.put("description",article.getDescription());
        values.put("comments",article.getCount());
        values.put("localImagePath",article.getExtraText());
        values.put("thumbpic",article.getThumbPic());
        values.put("style",article.getStyle());
        values.put("title_number",article.getTitleNumber());
        values.put("title_size",article.getTitleSize());
        values.put("description_number",article.getDescriptionNumber());
        values.put("description_open",article.getDescriptionOpen());
        values.put("description_size",article.getDescriptionSize());

		// When the contentid is already present, returning false ends the transaction without
		// marking it successful, so nothing is written. finally always calls endTransaction.
		synchronized (lock) {
			database.beginTransaction();
			try {
				if (isFavorite(article.getContentId2())) {
					return false;
				}
				database.insert("favList", null,values);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				return false;
			} finally {
				database.endTransaction();
			}
			return true;
		}
	}

	public boolean removeFavorite(int contentId) {
		// Returns false without deleting when no row matches. Otherwise it deletes every row with
		// that contentid and returns true unless delete throws.
		if (!isFavorite(contentId)) {
			return false;
		}
		String whereClause = "contentid=?";
		String[] whereArgs = { String.valueOf(contentId) };

		try {
			database.delete("favList", whereClause, whereArgs);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
