/*
 * Caches article lists per category in the newsList table and rebuilds ArticleItem objects from
 * it. saveNews converts a batch into ContentValues first, then inserts them in one transaction
 * under a class-wide lock, skipping rows already stored for the same content id and category and
 * rows whose content id is 0. queryByCatId and queryNews read the rows back in ascending id order,
 * and deleteByCatId clears a category so it can be refilled. Several columns map to fields with
 * different names, and the write and read mappings sit side by side in saveNews and queryNews.
 */
package com.drabetro.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.model.CacheableItem;

import java.util.ArrayList;
import java.util.List;

public class NewsDBHelper {
    private DBHelper.DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * Class-wide monitor that serializes saveNews batches across all NewsDBHelper instances.
     */
    public static final byte[] lock = new byte[0];

    public NewsDBHelper(Context context) {
        dbHelper = new DBHelper.DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Called by saveNews inside its transaction to skip articles already cached under the same
     * category; the same content id under another category is still inserted.
     */
    private boolean existsByContentAndCat(int contentid,int catid){
        String[] selectionArgs = { String.valueOf(contentid),String.valueOf(catid)};
        String selection ="contentid=? and catid=?";
        Cursor cursor = db.query("newsList", null, selection, selectionArgs, null,
                null, null);
        boolean exist = (null != cursor && cursor.moveToNext());
        cursor.close();
        return exist;
    }

    /**
     * Returns the rows stored under this category in ascending id order, through queryNews.
     */
    public List<ArticleItem> queryByCatId(int catid) {
        final String[] CONDITION_ARGS = { String.valueOf(catid) };
        String selection = "catid=?";
        return queryNews("", selection, CONDITION_ARGS);
    }

    /**
     * As in the other helpers, the first parameter is the LIMIT argument of SQLiteDatabase.query;
     * every column is selected.
     */
    public List<ArticleItem> queryNews(String columns, String selection,
                                  String[] selectionArgs) {
        List<ArticleItem> articleItems = new ArrayList<ArticleItem>();
        Cursor cursor = db.query("newsList", null, selection, selectionArgs, null, null,
                "id asc", columns);

        while (cursor != null && cursor.moveToNext()) {
            ArticleItem article = new ArticleItem();
            article.setContentId(cursor.getInt(cursor.getColumnIndex("contentid")));
            article.setModelId(cursor.getInt(cursor.getColumnIndex("modelid")));
            article.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            article.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
            article.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            article.setSortTime(cursor.getString(cursor.getColumnIndex("sorttime")));
            article.setComments(cursor.getInt(cursor.getColumnIndex("comments")));
            article.setViewCount(cursor.getInt(cursor.getColumnIndex("isReaded")));
            article.setReplyCount(cursor.getInt(cursor.getColumnIndex("isFull")));
            // The catid column comes back as displayType, and cateName and refreshTime come back
            // as source and sourceName; saveNews writes catid and cateName from its arguments, not
            // from the item.
            article.setDisplayType(cursor.getInt(cursor.getColumnIndex("catid")));
            article.setSourceName(cursor.getString(cursor.getColumnIndex("refreshTime")));
            article.setSource(cursor.getString(cursor.getColumnIndex("cateName")));
            // localImagePath is read into the cache key, while saveNews fills it from
            // getExtraText.
            article.setCacheKey(cursor.getString(cursor.getColumnIndex("localImagePath")));
            article.setThumbPic(cursor.getString(cursor.getColumnIndex("thumbpic")));
            article.setStyle(cursor.getString(cursor.getColumnIndex("style")));
            article.setTitleNumber(cursor.getInt(cursor.getColumnIndex("title_number")));
            article.setTitleSize(cursor.getInt(cursor.getColumnIndex("title_size")));
            article.setDescriptionNumber(cursor.getInt(cursor.getColumnIndex("description_number")));
            article.setDescriptionOpen(cursor.getInt(cursor.getColumnIndex("description_open")));
            article.setDescriptionSize(cursor.getInt(cursor.getColumnIndex("description_size")));
            articleItems.add(article);
        }
        cursor.close();
        return articleItems;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Every element must be an ArticleItem, otherwise the cast in the first loop throws
     * ClassCastException before any transaction starts. Returns false only if something inside the
     * transaction throws, and then the whole batch is rolled back; skipped items still count as
     * success.
     */
    public boolean saveNews(List<CacheableItem> cacheableItems, int catId,String caName) {
        List<ContentValues> cvItems = new ArrayList<ContentValues>();
        int size = cacheableItems.size();
        for (int i = 0; i < size; i++) {
            ArticleItem article = (ArticleItem) cacheableItems.get(i);
            ContentValues cv = new ContentValues();
            cv.put("contentid", article.getContentId2());
            cv.put("modelid", article.getModelId());
            cv.put("title", article.getTitle());
            cv.put("thumb", article.getThumb());
            cv.put("description", article.getDescription());
            cv.put("sorttime", article.getSortTime());
            cv.put("comments", article.getComments());
            cv.put("isReaded", article.getViewCount());
            cv.put("isFull", article.getReplyCount());
            cv.put("refreshTime", article.getSourceName());
            cv.put("catid", catId);
            cv.put("cateName", caName);
            cv.put("localImagePath", article.getExtraText());
            cv.put("thumbpic", article.getThumbPic());
            cv.put("style", article.getStyle());
            cv.put("title_number", article.getTitleNumber());
            cv.put("title_size", article.getTitleSize());
            cv.put("description_number", article.getDescriptionNumber());
            cv.put("description_open", article.getDescriptionOpen());
            cv.put("description_size", article.getDescriptionSize());
            cvItems.add(cv);
        }
        // cvItems.get(i) was built from cacheableItems.get(i), so the two lists must stay
        // index-aligned; the loop re-reads the item only to run the skip checks.
        synchronized (lock) {
            db.beginTransaction();
            try {
                int count = cvItems.size();
                for (int i = 0; i < count; i++) {
                    // The duplicate check uses the catId argument, the same value the row is
                    // written with.
                    ArticleItem articleItem = (ArticleItem) cacheableItems.get(i);
                    if (existsByContentAndCat(articleItem.getContentId2(), catId)) {
                        continue;
                    }
                    // Example: items with content ids 5, 0 and 5 under catId 2, on an empty table,
                    // give one row: 0 is skipped here, and the second 5 is found by the query
                    // above because the earlier insert is visible within the same transaction.
                    if (articleItem.getContentId2()==0) {
                        continue;
                    }
                    db.insert("newsList", null, cvItems.get(i));
                }
                // Reached only if no insert threw; marking success here is what lets
                // endTransaction commit all inserts together.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("fav_insert", e.getMessage());
                return false;
            } finally {
                db.endTransaction();
            }
            return true;
        }
    }
    /**
     * Returns true even when no row matched the category; false only when execSQL throws.
     */
    public boolean deleteByCatId(int catId) {
        try {
            db.execSQL("DELETE FROM newsList where catid=?",
                    new String[] { String.valueOf(catId) });
            return true;
        } catch (Exception e) {
            Log.e("fav_delete", e.getMessage());
            return false;
        }
    }

}
