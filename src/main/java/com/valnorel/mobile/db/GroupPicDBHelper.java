/*
 * Opens the shared database writable on construction, which runs DatabaseHelper's onCreate or
 * onUpgrade when due, and keeps only the helper.
 */
package com.valnorel.mobile.db;

import android.content.Context;

import com.valnorel.mobile.db.DBHelper.DatabaseHelper;

public class GroupPicDBHelper {

    private DatabaseHelper dbHelper;

    public GroupPicDBHelper(Context context) {
        dbHelper = new DatabaseHelper(context);
        dbHelper.getWritableDatabase();
    }
}
