/*
 * Records which comments have been acted on, one row per comment id in newsConmmentDealInfoTable,
 * using a writable database opened through DBHelper.DatabaseHelper in the constructor. saveComment
 * runs the hasComment check and the insert in one transaction under the class lock, so it skips an
 * id that is already stored; close releases the helper.
 */
package com.drabetro.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.mobile.model.Padding;

/**
 *新闻正文 评论操作的sqlite db
 */
public class CommentsDealDBHelper {
	public static final byte[] lock = new byte[0];
	private DBHelper.DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	public CommentsDealDBHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public boolean hasComment(int commentid) {
		Cursor cursor = database.query("newsConmmentDealInfoTable", null, "commentid=?", new String[] { String.valueOf(commentid) }, null, null, null);
		boolean result = (cursor != null) && (cursor.moveToNext());
		cursor.close();
		return result;
	}

	public boolean deleteComment(int commentid) {
		return database.delete("newsConmmentDealInfoTable", "commentid=?", new String[] { String.valueOf(commentid) }) > 0;
	}

	public boolean saveComment(Padding dealInfo) {
		ContentValues values = new ContentValues();
		values.put("commentid", Integer.valueOf(dealInfo.getLeft()));
		values.put("isDing", Integer.valueOf(dealInfo.getRight()));

		// Returning false from inside try still runs finally, which ends the transaction without
		// marking it successful, so nothing is committed; true is reached only after
		// setTransactionSuccessful.
		synchronized (lock) {
			database.beginTransaction();
			try {
				if (hasComment(dealInfo.getLeft())) {
					return false;
				}
				database.insert("newsConmmentDealInfoTable", null,values);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				return false;
			} finally {
				database.endTransaction();
			}
			return true;
		}
	}

}
