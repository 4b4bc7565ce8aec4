/*
 * Holds a named group of articles parsed from JSON with keys "catname" and "data", where data
 * holds a JSON array of article objects. Both constructors catch every exception. A missing key, a
 * non-array data value or an empty array leaves items null instead of failing, while a catname
 * read before the failure is kept. The two-argument form gives every ArticleItem the detail item's
 * category, sort order and author.
 */
package com.drabetro.mobile.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.exception.NoNewDataException;

public class CategoryGroup extends CacheableItem {
	private String categoryName;
	private ArrayList<ArticleItem> items;
	
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public void setItems(ArrayList<ArticleItem> items) {
		this.items = items;
	}
	
	public CategoryGroup() {
		
	}
	
	public CategoryGroup(JSONObject jsonObject) throws DataException {
		super(jsonObject);
		try {
			this.setCategoryName(jsonObject.getString("catname"));
			// getString turns the data value into text, which is then parsed again as an array.
			JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
			int length = jsonArray.length();
			if(length == 0){
				// This throw only leads to the empty catch below, so an empty group ends with
				// items null.
				throw new NoNewDataException();
			}
			else{
				ArrayList<ArticleItem> list = new ArrayList<ArticleItem>();
				for (int i = 0; i < length; i++) {
					list.add(new ArticleItem(jsonArray.getJSONObject(i)));
				}
				this.setItems(list);
			}
		} catch (Exception e) {
		} 
	}
	
	/**
	 * A null detailItem throws inside the loop; the exception is swallowed and items stays null.
	 */
	public CategoryGroup(JSONObject jsonObject, DetailItem detailItem) throws DataException {
		super(jsonObject);
		try {
			this.setCategoryName(jsonObject.getString("catname"));
			JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
			int length = jsonArray.length();
			if(length == 0){
				throw new NoNewDataException();
			}
			else{
				ArrayList<ArticleItem> list = new ArrayList<ArticleItem>();
				for (int i = 0; i < length; i++) {
					list.add(new ArticleItem(jsonArray.getJSONObject(i), detailItem.getCategory(),detailItem.getSortOrder(), detailItem.getAuthor()));
				}
				this.setItems(list);
			}
		} catch (Exception e) {
		} 
	}

	@Override
	public String getCacheKey() {
		return null;
	}
	public String getCategoryName() {
		return categoryName;
	}
	@Override
	public void setCacheKey(String cacheKey) {
	}
	
	public ArrayList<ArticleItem> getItems() {
		return items;
	}

}
