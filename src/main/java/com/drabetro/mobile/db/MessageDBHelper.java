/*
 * Stores push messages in the messageList table of the shared SQLite database and reads them back
 * newest first. The constructor opens a writable database that every method uses until close()
 * releases the helper. Reads go through queryMessages, which maps each row into a PushMessage, and
 * queryPage turns a 1-based page number into a LIMIT clause for it. saveMessage inserts under a
 * class-wide lock after an existence check, and the two update methods set the isread column after
 * their own existence checks.
 */
package com.drabetro.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.mobile.model.PushMessage;
import com.drabetro.mobile.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageDBHelper {
    private DBHelper.DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * Static, so one monitor is shared by every MessageDBHelper instance; it serializes
     * saveMessage's check-then-insert across them, while the other helper classes lock their own
     * objects.
     */
    public static final byte[] lock = new byte[0];

    public MessageDBHelper(Context context) {
        dbHelper = new DBHelper.DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Pages are 1-based: page 3 with pagesize 10 gives currentPage 2, offset 20 and the limit
     * string "20,10", which SQLite reads as skip 20 rows and return the next 10, so rows 21 to 30
     * of the newest-first order.
     */
    public List<PushMessage> queryPage(int page, int pagesize) {
        int currentPage = page - 1;
        String pageIndex = String.valueOf(currentPage * pagesize);
        int count = pagesize;
        String limit = pageIndex + "," + String.valueOf(count);
        List<PushMessage> result = queryMessages(limit, null, null, null);
        AppUtils.noOpLog("limit"+limit);
        return result;
    }

    /**
     * The first parameter is passed in the LIMIT position of SQLiteDatabase.query, not as a
     * projection; all columns are selected and rows come back ordered by id descending, so the
     * most recent row is first.
     */
    public List<PushMessage> queryMessages(String columns, String selection, String[] selectionArgs,
                                                String groupBy) {
        List<PushMessage> messages = new ArrayList<PushMessage>();

        Cursor cursor = db.query("messageList", null, selection, selectionArgs, null, null,
                "id desc", columns);
        while (cursor != null && cursor.moveToNext()) {
            PushMessage push = new PushMessage();
            // The row id is stored in the messageType field, and the type column goes into
            // priority below.
            push.setMessageType(cursor.getInt(cursor.getColumnIndex("id")));
            push.setContentId(cursor.getInt(cursor.getColumnIndex("contentid")));
            push.setModelId(cursor.getInt(cursor.getColumnIndex("modelid")));
            push.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            push.setAlert(cursor.getString(cursor.getColumnIndex("alert")));
            push.setTimestamp(cursor.getString(cursor.getColumnIndex("createdtime")));
            push.setReadStatus(cursor.getInt(cursor.getColumnIndex("isread")));
            push.setPriority(cursor.getInt(cursor.getColumnIndex("type")));
            messages.add(push);
        }
        cursor.close();
        return messages;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * A content id of 0 counts as absent without querying, so saveMessage never rejects a message
     * whose content id is 0 and updateReadByContentId never updates one.
     */
    public boolean existsByContentId(int contentid) {
        if (0 == contentid) {
            return false;
        }
        final String[] CONDITION_ARGS = { String.valueOf(contentid) };
        String selection = "contentid=?";
        Cursor cursor = db.query("messageList", null, selection, CONDITION_ARGS, null, null,
                null);
        boolean exist = (null != cursor && cursor.moveToNext());
        cursor.close();
        return exist;
    }

    /**
     * Returns false when a row with the same content id already exists or the insert throws; in
     * both cases endTransaction runs without setTransactionSuccessful, so nothing is committed.
     */
    public boolean saveMessage(PushMessage push) {
        ContentValues cv = new ContentValues();
        cv.put("contentid", push.getContentId());
        cv.put("modelid", push.getModelId());
        cv.put("title", push.getTitle());
        cv.put("alert", push.getAlert());
        cv.put("createdtime", push.getTimestamp());
        cv.put("isread", push.getReadStatus());
        cv.put("type", push.getPriority());
        // The existence check and the insert run inside one lock and one transaction, so two
        // threads saving the same content id through this class cannot both see it as absent.
        synchronized (lock) {
            db.beginTransaction();
            try {
                if (existsByContentId(push.getContentId())) {
                    return false;
                }
                db.insert("messageList", null, cv);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                return false;
            } finally {
                db.endTransaction();
            }
            return true;
        }
    }

    public boolean existsById(int id) {
        if (0 == id) {
            return false;
        }
        final String[] CONDITION_ARGS = { String.valueOf(id) };
        String selection = "id=?";
        Cursor cursor = db.query("messageList", null, selection, CONDITION_ARGS, null, null,
                null);
        boolean exist = (null != cursor && cursor.moveToNext());
        cursor.close();
        return exist;
    }

    /**
     * The first argument is the new isread value and the second the content id:
     * updateReadByContentId(1, 42) sets isread to 1 on every row with contentid 42, and returns
     * false without writing when no such row exists.
     */
    public boolean updateReadByContentId(int id, int cntId) {
        if (!existsByContentId(cntId)) {
            return false;
        }
        try {
            db.execSQL("update messageList set isread=? where contentid=?",
                    new String[] { String.valueOf(id), String.valueOf(cntId) });
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Same pattern keyed on the row id: the first argument is the value written to isread, the
     * second the id; an id of 0 always returns false because existsById short-circuits on it.
     */
    public boolean updateReadById(int id, int ids) {
        if (!existsById(ids)) {
            return false;
        }
        try {
            db.execSQL("update messageList set isread=? where id=?",
                    new String[] { String.valueOf(id), String.valueOf(ids) });
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
