/*
 * Looks up cached pictures in picTable by their remote image URL, turning each row into a
 * PhotoAttachment whose name holds the URL, path the local file path and uri the parsed uri
 * column. The class only reads; getByImageUrl runs queryPics with a limit of 1.
 */
package com.drabetro.mobile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.drabetro.mobile.model.PhotoAttachment;

import java.util.ArrayList;
import java.util.List;

public class PicDBHelper {
	private DBHelper.DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	public static final byte[] lock = new byte[0];

	public PicDBHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Returns the earliest row for the URL by id, or null; a null URL is searched as the text
	 * "null".
	 */
	public PhotoAttachment getByImageUrl(String imageUrl) {
		List<PhotoAttachment> photoItems = queryPics("1", "imageUrl=?",
				new String[] { String.valueOf(imageUrl) });
		if (photoItems.size() > 0) {
			return photoItems.get(0);
		}
		return null;
	}

	public List<PhotoAttachment> queryPics(String columns, String selection,
			String[] selectionArgs) {
		List<PhotoAttachment> photos = new ArrayList<PhotoAttachment>();
		Cursor cursor = db.query("picTable", null, selection,
				selectionArgs, null, null, "id asc", columns);

		while (cursor != null && cursor.moveToNext()) {
			PhotoAttachment item = new PhotoAttachment();
			item.setName(cursor.getString(cursor
					.getColumnIndex("imageUrl")));
			item.setPath(cursor.getString(cursor
					.getColumnIndex("localPath")));
			item.setUri(Uri.parse(cursor.getString(cursor
					.getColumnIndex("uri"))));
			photos.add(item);
		}
		cursor.close();
		return photos;
	}
}
