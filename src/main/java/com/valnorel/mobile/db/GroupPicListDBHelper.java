/*
 * Caches ContentItem lists per category in the groupPicsList table of the shared database.
 * insertAll turns each item into column values, then inserts them in one transaction under a
 * static lock, skipping any whose (contentid, catid) pair is already stored. queryItems maps rows
 * back into ContentItem objects in id order; listByCatId and removeByCatId each act on one
 * category. The constructor opens a writable connection that close releases.
 */
package com.valnorel.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valnorel.mobile.db.DBHelper.DatabaseHelper;
import com.valnorel.mobile.entity.BaseItem;
import com.valnorel.mobile.entity.ContentItem;
import com.valnorel.mobile.entity.ContentItem2;

import java.util.ArrayList;
import java.util.List;

public class GroupPicListDBHelper {
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Static and separate from FavDBHelper.lock, so it makes concurrent insertAll calls run one at
     * a time but does not coordinate with other classes.
     */
    public static final byte[] lock = new byte[0];

    public GroupPicListDBHelper(Context context) {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * 某条图集数据是否存在
     */
    private boolean exists(int contentID, int catId) {
        // Both contentid and catid must match, so the same contentid stored under a different
        // category does not count as existing.
        String where = "contentid=? and catid=?";
        String[] whereValue = {String.valueOf(contentID), String.valueOf(catId)};
        Cursor cursor = database.query("groupPicsList", null, where, whereValue, null,
                null, null);
        boolean isExecute = false;
        if (cursor != null && cursor.moveToNext()) {
            isExecute = true;
        }

        cursor.close();
        return isExecute;
    }

    public List<ContentItem> queryItems(String paging, String selection,
                                        String[] selectionArgs) {

        List<ContentItem> infos = new ArrayList<ContentItem>();
        // id asc follows insertion order because ids autoincrement. A null or empty paging string
        // adds no LIMIT.
        Cursor cursor = database.query("groupPicsList", null, selection,
                selectionArgs, null, null, "id asc", paging);
        while (cursor != null && cursor.moveToNext()) {
            ContentItem info = new ContentItem();
            info.setContentId(cursor.getInt(cursor.getColumnIndex("contentid")));
            info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            info.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
            info.setComments(cursor.getInt(cursor.getColumnIndex("comments")));
            info.setSortTime(cursor.getString(cursor.getColumnIndex("sorttime")));
            info.setIsReaded(cursor.getInt(cursor.getColumnIndex("isReaded")));
            info.setIsFull(cursor.getInt(cursor.getColumnIndex("isFull")));
            info.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
            info.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
            info.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            info.setCatId(cursor.getInt(cursor.getColumnIndex("catid")));
            info.setThumbPic(cursor.getString(cursor.getColumnIndex("thumbpic")));
            info.setStyle(cursor.getString(cursor.getColumnIndex("style")));
            info.setTitleNumber(cursor.getInt(cursor.getColumnIndex("title_number")));
            info.setTitleSize(cursor.getInt(cursor.getColumnIndex("title_size")));
            info.setDescriptionNumber(cursor.getInt(cursor.getColumnIndex("description_number")));
            info.setDescriptionOpen(cursor.getInt(cursor.getColumnIndex("description_open")));
            info.setDescriptionSize(cursor.getInt(cursor.getColumnIndex("description_size")));
            info.setModelId(cursor.getInt(cursor.getColumnIndex("modelid")));
            infos.add(info);
        }
        cursor.close();
        return infos;
    }

    public void close() {
        // Closes the database this object opened; no other method should be called afterwards.
        dbHelper.close();
    }

    /**
     * 删除某栏目下的所有图集
     */
    public boolean removeByCatId(int catId) {

        try {
            // Returns true even when no row had this catid. Only an SQL exception gives false,
            // after its message is logged.
            database.execSQL("DELETE FROM " + "groupPicsList" + " where "
                    + "catid" + "=?", new String[]{String.valueOf(catId)});
            return true;
        } catch (Exception e) {
            Log.e("fav_delete", e.getMessage());
            return false;
        }
    }


    /**
     * Every element of contents must actually be a ContentItem, because both loops cast to it and
     * any other ContentItem2 throws ClassCastException. The catid stored for each row comes from
     * the item's own getCatId().
     */
    public boolean insertAll(List<ContentItem2> contents, int catId, String catName) {
        // list.get(i) holds the values for contents.get(i), and the second loop relies on that
        // index match.
        List<ContentValues> list = new ArrayList<ContentValues>();
        int size = contents.size();
        for (int i = 0; i < size; i++) {
            ContentItem content = (ContentItem) contents.get(i);
            ContentValues contentValues = new ContentValues();
            contentValues.put("contentid", content.getContentId());
            contentValues.put("title", content.getTitle());
            contentValues.put("thumb", content.getThumb());
            contentValues.put("comments", content.getComments());
            contentValues.put("sorttime", content.getSortTime());
            contentValues.put("isReaded", content.getIsReaded());
            contentValues.put("isFull", content.getIsFull());
            contentValues.put("width", content.getWidth());
            contentValues.put("height", content.getHeight());
            contentValues.put("description", content.getDescription());

            contentValues.put("thumbpic", content.getThumbPic());
            contentValues.put("style", content.getStyle());
            contentValues.put("title_number", content.getTitleNumber());
            contentValues.put("title_size", content.getTitleSize());
            contentValues.put("description_number", content.getDescriptionNumber());
            contentValues.put("description_open", content.getDescriptionOpen());
            contentValues.put("description_size", content.getDescriptionSize());
            contentValues.put("catid", content.getCatId());
            contentValues.put("modelid", content.getModelId());
            list.add(contentValues);
        }

        synchronized (lock) {
            // All inserts share one transaction, so the batch is committed together or not at all.
            database.beginTransaction();
            try {
                int size1 = list.size();
                for (int i = 0; i < size1; i++) {
                    BaseItem tempContentItem = (ContentItem) contents
                            .get(i);
                    // exists runs inside the same transaction and sees rows inserted earlier in
                    // this batch. Example: two items with contentid 7 and catid 3 store one row,
                    // while contentid 7 with catid 4 adds a second row.
                    if (!exists(tempContentItem.getContentId(), tempContentItem.getCatId())) {
                        database.insert("groupPicsList", null,
                                (ContentValues) list.get(i));
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                // An exception skips setTransactionSuccessful, so endTransaction rolls back every
                // insert of this call.
                return false;
            } finally {
                database.endTransaction();
            }
        }

        // An empty list still commits an empty transaction and returns true.
        return true;
    }

    public List<ContentItem> listByCatId(int catId) {
        // An empty paging string adds no LIMIT, so every stored row of the category is returned,
        // oldest id first.
        String paging = "";
        return queryItems(paging, "catid=?",
                new String[]{String.valueOf(catId)});
    }
}
