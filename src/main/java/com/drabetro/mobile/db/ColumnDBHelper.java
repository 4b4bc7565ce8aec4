/*
 * Keeps the category columns for each classify type in the local "columnList" table, where a row
 * is identified by catid together with classifyid. saveColumns inserts only pairs not yet stored,
 * inside a class-wide lock and transaction. updateSort and updateVisible change one field of an
 * existing row and return false when the pair is missing. queryColumns maps rows back to Category
 * objects, newest id first by default.
 */
package com.drabetro.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.mobile.model.Category;

import java.util.ArrayList;
import java.util.List;

public class ColumnDBHelper {
	public static final byte[] LOCK = new byte[]{};
	private DBHelper.DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	public ColumnDBHelper(Context context) {
		dbHelper = new DBHelper.DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Filters on isvisiable, the column that saveColumns fills from getEnabled and that
	 * updateVisible changes.
	 */
	public List<Category> queryVisibleColumns(String sort, int visible, String type) {
		return queryColumns(null, "isvisiable=? and classifyid=?",
				new String[]{String.valueOf(visible), String.valueOf(type)}, sort);
	}

	public List<Category> queryColumns(String sort, String type) {
		return queryColumns(null, "classifyid=?", new String[]{String.valueOf(type)}, sort);
	}

	/**
	 * A null or empty sort falls back to "id desc", and a null limit returns every row.
	 */
	public List<Category> queryColumns(String limit, String where, String[] array, String sort) {
		List<Category> list = new ArrayList<>();
		if ("".equals(sort) || sort == null) {
			sort = "id desc";
		}
		Cursor cursor = database.query("columnList", null, where, array, null, null, sort, limit);
		while (cursor != null && cursor.moveToNext()) {
			Category item = new Category();
			item.setCatId(cursor.getInt(cursor.getColumnIndex("catid")));
			item.setName(cursor.getString(cursor.getColumnIndex("catname")));
			// Column and property names differ. The row id becomes classifyId, ismovable becomes
			// visible, isvisiable becomes enabled, localico the logo URL, localsort the parent id
			// and classifyid the type. saveColumns writes each pair in reverse, except id.
			item.setClassifyId((cursor.getInt(cursor.getColumnIndex("id"))));
			item.setVisible(cursor.getInt(cursor.getColumnIndex("ismovable")));
			item.setEnabled(cursor.getInt(cursor.getColumnIndex("isvisiable")));
			item.setLogoUrl(cursor.getString(cursor.getColumnIndex("localico")));
			item.setIconUrl(cursor.getString(cursor.getColumnIndex("ico")));
			item.setParentId(cursor.getInt(cursor.getColumnIndex("localsort")));
			item.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
			item.setType(cursor.getString(cursor.getColumnIndex("classifyid")));
			list.add(item);
		}

		cursor.close();
		return list;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * The new number is written to localsort, which queries return as the parent id.
	 */
	public boolean updateSort(int catId, int sortNum, String type) {
		if (!exists(catId, type)) {
			return false;
		}

		try {
			String[] array = new String[]{String.valueOf(sortNum), String.valueOf(catId),
					String.valueOf(type)};
			database.execSQL("update columnList set localsort=? where catid=? and classifyid=?",
					array);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Matches on catid and classifyid together, so the same catid under another type is a separate
	 * row.
	 */
	public boolean exists(int id, String type) {
		String where = "catid=? and classifyid=?";
		String[] array = new String[]{String.valueOf(id), String.valueOf(type)};

		Cursor cursor = database.query("columnList", null, where, array, null, null, null);

		boolean exists = cursor != null && cursor.moveToNext();

		cursor.close();

		return exists;
	}

	public boolean deleteByClassify(String classify) {

		String[] array = new String[]{String.valueOf(classify)};

		try {
			database.delete("columnList", "classifyid=?", array);
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	public boolean saveColumns(List<Category> items) {
		List<ContentValues> contentList = new ArrayList<>();
		int len = items.size();
		for (int i = 0; i < len; i++) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("catid", items.get(i).getCatId());
			contentValues.put("catname", items.get(i).getName());
			contentValues.put("ico", items.get(i).getIconUrl());
			contentValues.put("localico", items.get(i).getLogoUrl());
			contentValues.put("ismovable", items.get(i).getVisible());
			contentValues.put("isvisiable", items.get(i).getEnabled());
			contentValues.put("localsort", items.get(i).getParentId());
			contentValues.put("sort", items.get(i).getSort());
			contentValues.put("classifyid", items.get(i).getType());
			contentList.add(contentValues);
		}

		synchronized (LOCK) {
			database.beginTransaction();
			try {
				int size = contentList.size();
				for (int i = 0; i < size; i++) {
					// Each check runs on the transaction's connection, so a catid and type
					// repeated within one list is inserted only once.
					if (!exists(items.get(i).getCatId(), items.get(i).getType())) {
						database.insert("columnList", null, contentList.get(i));
					}
				}
				database.setTransactionSuccessful();
				return true;

			} catch (Exception e) {
				return false;
			} finally {
				database.endTransaction();
			}
		}

	}

	public boolean updateVisible(int id, int visible, String type) {
		if (!exists(id, type)) {
			return false;
		}

		try {
			String[] array = new String[]{String.valueOf(visible), String.valueOf(id),
					String.valueOf(type)};
			database.execSQL("update columnList set isvisiable=? where catid=? and classifyid=?",
					array);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
}
