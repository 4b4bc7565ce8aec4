/*
 * Stores full ArticleDetail records in the local "articleList" table, one row per content id, each
 * stamped with the time it was saved. saveArticle inserts under a class-wide lock and transaction
 * only when no row with that id exists. queryArticle, deleteArticle and updateArticle all check
 * exists first, and deleteExpired drops rows by their save time.
 */
package com.drabetro.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.mobile.model.ArticleDetail;

public class ArticleDBHelper {

	public static final byte[] LOCK = new byte[]{};

	public ArticleDBHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	private DBHelper.DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	public void close() {
		dbHelper.close();
	}

	public boolean exists(int id) {

		String[] array = new String[]{String.valueOf(id)};

		Cursor cursor = database.query("articleList", null, "contentid=?", array, null, null, null);

		boolean exists = (cursor != null && cursor.moveToNext());

		cursor.close();

		return exists;
	}

	/**
	 * 收藏文章
	 */
	public boolean saveArticle(ArticleDetail item) {

		ContentValues contentValues = new ContentValues();

		contentValues.put("contentid", item.getContentId());
		contentValues.put("modelid", item.getModelId());
		contentValues.put("topicid", item.getTopicId());
		contentValues.put("comments", item.getComments());
		contentValues.put("published", item.getPublished());
		contentValues.put("thumb", item.getThumb());
		contentValues.put("title", item.getTitle());
		contentValues.put("description", item.getDescription());
		contentValues.put("source", item.getSource());
		contentValues.put("content", item.getContent());
		// viewCount is stored in isReaded and likeCount in isFull, and queryArticle reads them
		// back in the same pairing. queryArticle also returns localImagePath as the cache key and
		// storeTime as the preview URL.
		contentValues.put("isReaded", item.getViewCount());
		contentValues.put("isFull", item.getLikeCount());
		contentValues.put("shareUrl", item.getShareUrl());
		// Saves the current time in epoch milliseconds as text; deleteExpired compares against
		// this column.
		contentValues.put("storeTime", String.valueOf(System.currentTimeMillis()));
		contentValues.put("localImagePath", item.getCachePath());

		synchronized (LOCK) {
			database.beginTransaction();
			try {
				// A duplicate id returns false before the insert; the finally block still ends the
				// transaction without marking it successful, so nothing is committed.
				if (exists(item.getContentId())) {
					return false;
				}
				database.insert("articleList", null, contentValues);
				database.setTransactionSuccessful();
				return true;

			} catch (Exception e) {
				return false;
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * 查看收藏文章
	 */
	public ArticleDetail queryArticle(int id) {

		// Returns null when the id is absent, when the query throws, or when the cursor yields no
		// row. Otherwise only the first matching row is mapped.
		if (!exists(id)) {
			return null;
		}

		String[] array = new String[]{String.valueOf(id)};
		try {

			Cursor cursor = database.query("articleList", null, "contentid=?", array, null, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				ArticleDetail article = new ArticleDetail();
				article.setContentId(cursor.getInt(cursor.getColumnIndex("contentid")));
				article.setModelId(cursor.getInt(cursor.getColumnIndex("modelid")));
				article.setTopicId(cursor.getInt(cursor.getColumnIndex("topicid")));
				article.setComments(cursor.getInt(cursor.getColumnIndex("comments")));
				article.setPublished(cursor.getString(cursor.getColumnIndex("published")));
				article.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
				article.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				article.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				article.setSource(cursor.getString(cursor.getColumnIndex("source")));
				article.setContent(cursor.getString(cursor.getColumnIndex("content")));
				article.setLikeCount(cursor.getInt(cursor.getColumnIndex("isFull")));
				article.setViewCount(cursor.getInt(cursor.getColumnIndex("isReaded")));
				article.setShareUrl(cursor.getString(cursor.getColumnIndex("shareUrl")));
				article.setCacheKey(cursor.getString(cursor.getColumnIndex("localImagePath")));
				article.setPreviewUrl(cursor.getString(cursor.getColumnIndex("storeTime")));
				return article;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * When the row exists it is deleted and saved again, and the closing saveArticle then finds it
	 * and returns false. When the row is absent, only the closing call inserts it. Both return
	 * values are discarded.
	 */
	public void updateArticle(ArticleDetail column) {
		if (exists(column.getContentId())) {
			deleteArticle(column.getContentId());
			saveArticle(column);
		}
		saveArticle(column);
	}

	public void clearArticles() {
		database.delete("articleList", null, null);
	}

	// 删除过期数据
	public boolean deleteExpired() {
		// The cutoff is now minus 20 days: 20*24*60*60*1000 = 1,728,000,000 ms, which still fits
		// in int arithmetic before it is subtracted from the long time.
		String sql = "delete from articleList where  storeTime < "
				+ (System.currentTimeMillis() - 20 * 24 * 60 * 60 * 1000);
		try {
			database.execSQL(sql);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 删除收藏文章
	 */
	public boolean deleteArticle(int id) {

		// A missing id returns false without issuing a delete.
		if (!exists(id)) {
			return false;
		}

		String[] array = new String[]{String.valueOf(id)};
		try {
			database.delete("articleList", "contentid=?", array);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
