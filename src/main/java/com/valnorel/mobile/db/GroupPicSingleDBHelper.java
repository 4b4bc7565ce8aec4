/*
 * Opens the shared database writable on construction, which runs DatabaseHelper's onCreate or
 * onUpgrade when due, and holds only the helper.
 */
package com.valnorel.mobile.db;

import android.content.Context;

import com.valnorel.mobile.db.DBHelper.DatabaseHelper;

public class GroupPicSingleDBHelper {

    private DatabaseHelper dbHelper;

    public GroupPicSingleDBHelper(Context context) {
        dbHelper = new DatabaseHelper(context);
        dbHelper.getWritableDatabase();
    }
}
