/*
 * Stores favorite items in the favList table and reads them back as FavoriteItem objects. The
 * constructor opens a writable connection that the object keeps until close. queryPage turns a
 * page number into a LIMIT string for queryFavs, which maps each row by column name. add runs its
 * duplicate check and insert under the static lock inside one transaction, and removeByContentId
 * first checks isFavorite so it can report whether anything was there.
 */
package com.valnorel.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valnorel.mobile.db.DBHelper.DatabaseHelper;
import com.valnorel.mobile.entity.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

public class FavDBHelper {

    /**
     * Static, so every FavDBHelper in the process shares it and concurrent add calls run one at a
     * time. The other methods do not take it.
     */
    public static final byte[] lock = new byte[0];
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public FavDBHelper(Context context) {
        dbHelper = new DatabaseHelper(context);
        // The first getWritableDatabase on this file may run DatabaseHelper's onCreate or
        // onUpgrade before returning.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * nowPage is 1-based and (nowPage - 1) * shownum becomes the first number in SQLite
     * "LIMIT a,b", where a is a row offset. For example, nowPage 3 with shownum 10 gives "20,10".
     */
    public List<FavoriteItem> queryPage(int nowPage, int shownum, String time) {
        StringBuilder builder = new StringBuilder();
        nowPage--;
        builder.append(String.valueOf(nowPage * shownum));
        builder.append(",");
        builder.append(String.valueOf(shownum));
        String paging = builder.toString();

        // The time argument is passed through as the ORDER BY clause, not as a filter. Null or
        // empty falls back to id desc in queryFavs.
        return queryFavs(paging, null, null, time);
    }

    public List<FavoriteItem> queryFavs(String paging, String selection, String[] args,
                             String desc) {
        // Because ids come from autoincrement and are never reused, id desc lists the most
        // recently added favorite first.
        if ("".equals(desc) || desc == null) {
            desc = "id desc";
        }
        List<FavoriteItem> items = new ArrayList<FavoriteItem>();
        // A null paging string adds no LIMIT, and a null selection returns every row.
        Cursor cursor = database.query("favList", null, selection, args, null,
                null, desc, paging);
        while (cursor != null && cursor.moveToNext()) {
            FavoriteItem item = new FavoriteItem();
            String time = cursor.getString(cursor.getColumnIndex("time"));
            item.setTime(time);
            item.setContentId(cursor.getInt(cursor.getColumnIndex("contentid")));
            item.setId(cursor.getInt(cursor.getColumnIndex("id")));
            item.setModelId(cursor.getInt(cursor.getColumnIndex("modelid")));

            String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
            item.setThumb(thumb);
            String title = cursor.getString(cursor.getColumnIndex("title"));
            item.setTitle(title);
            String desc1 = cursor.getString(cursor.getColumnIndex("description"));
            item.setDescription(desc1);
            item.setComments(cursor.getInt(cursor.getColumnIndex("comments")));

            String imagePath = cursor.getString(cursor
                    .getColumnIndex("localImagePath"));

            item.setLocalImagePath(imagePath);
            item.setTime(time);

            item.setThumbPic(cursor.getString(cursor.getColumnIndex("thumbpic")));
            item.setStyle(cursor.getString(cursor.getColumnIndex("style")));
            item.setTitleNumber(cursor.getInt(cursor.getColumnIndex("title_number")));
            item.setTitleSize(cursor.getInt(cursor.getColumnIndex("title_size")));
            item.setDescriptionNumber(cursor.getInt(cursor.getColumnIndex("description_number")));
            item.setDescriptionOpen(cursor.getInt(cursor.getColumnIndex("description_open")));
            item.setDescriptionSize(cursor.getInt(cursor.getColumnIndex("description_size")));

            items.add(item);

        }
        cursor.close();
        return items;
    }

    public void close() {
        // Closes the database this object opened. The database field is not cleared, so no other
        // method should be called afterwards.
        dbHelper.close();
    }

    // 根据contentid删除收藏
    public boolean removeByContentId(int contentid) {
        // Returns false without deleting when no row has this contentid. When one does, delete
        // removes every row with that contentid, not just the first.
        if (!isFavorite(contentid)) {
            return false;
        }

        String where = "contentid=?";
        String[] whereValue = {String.valueOf(contentid)};
        try {
            database.delete("favList", where, whereValue);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 添加收藏
    public boolean add(FavoriteItem info) {
        // The values are built outside the lock so that the lock covers only the database work. id
        // is left out so SQLite assigns the next autoincrement value.
        ContentValues contentValues = new ContentValues();
        contentValues.put("contentid", info.getContentId());
        contentValues.put("time", info.getTime());
        contentValues.put("modelid", info.getModelId());
        contentValues.put("title", info.getTitle());
        contentValues.put("thumb", info.getThumb());
        contentValues.put("description", info.getDescription());
        contentValues.put("comments", info.getComments());
        contentValues.put("localImagePath", info.getLocalImagePath());
        contentValues.put("thumbpic", info.getThumbPic());
        contentValues.put("style", info.getStyle());
        contentValues.put("title_number", info.getTitleNumber());
        contentValues.put("title_size", info.getTitleSize());
        contentValues.put("description_number", info.getDescriptionNumber());
        contentValues.put("description_open", info.getDescriptionOpen());
        contentValues.put("description_size", info.getDescriptionSize());
        synchronized (lock) {
            database.beginTransaction();
            try {
                // Returning here skips setTransactionSuccessful, so endTransaction in the finally
                // block rolls back. The method reports false for a contentid that is already
                // stored.
                if (isFavorite(info.getContentId())) {
                    return false;
                }
                database.insert("favList", null, contentValues);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                // An exception also leaves the transaction unmarked, so endTransaction rolls back
                // the insert.
                return false;
            } finally {
                database.endTransaction();
            }
        }

        return true;
    }

    // 判断是否已经收藏
    public boolean isFavorite(int contentid) {
        String where = "contentid=?";
        String[] whereValue = {String.valueOf(contentid)};
        Cursor cursor = database.query("favList", null, where, whereValue, null,
                null, null);
        boolean isExecute = false;
        // Any matching row counts, so a single moveToNext is enough.
        if (cursor != null && cursor.moveToNext()) {
            isExecute = true;
        }
        cursor.close();
        return isExecute;
    }
}
