/*
 * Parses a page of content items from JSON holding a boolean "state" and a "data" array. A false
 * state stops parsing with items null and count 0. An empty array also leaves items null, so
 * callers must check getItems for null. The first constructor builds online items and records type
 * as pageNo and source as tag. The second builds offline items against an image path and sets
 * neither of those.
 */
package com.drabetro.mobile.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drabetro.mobile.exception.DataException;

public class ContentList extends CacheableItem{
	private int count;
	private ArrayList<ContentItem> items;
	private int pageNo;
	private boolean success;
	private String tag;

	public void setCount(int count) {
		this.count = count;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setItems(ArrayList<ContentItem> items) {
		this.items = items;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public ContentList() {
	}
	
	public ContentList(JSONObject jsonObject,int type,String source,String channelName) throws DataException {
		super(jsonObject);
		try {
			this.setSuccess(jsonObject.getBoolean("state"));
			this.setPageNo(type);
			this.setTag(source);
			// success, pageNo and tag are stored before this early return, so a false state still
			// leaves them set.
			if(!jsonObject.getBoolean("state")) return;
			JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
			int length = jsonArray.length();
			if(length != 0){
				this.setCount(length);
				ArrayList<ContentItem> list = new ArrayList<ContentItem>();
				for (int i = 0; i < length; i++) {
					// Each ContentItem swallows its own JSON errors, so an entry missing keys
					// still joins the list with empty fields. An entry that is not an object
					// aborts the loop, and items stays null.
					list.add(new ContentItem(jsonArray.getJSONObject(i), type, source, channelName));
				}
				this.setItems(list);
			}
		} catch (JSONException e) {
		} 
	}
	public ContentList(JSONObject jsonObject,String imagePath,int type,String channelName) throws DataException {
		super(jsonObject);
		try {
			this.setSuccess(jsonObject.getBoolean("state"));
			if(!jsonObject.getBoolean("state")) return;
			JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
			int length = jsonArray.length();
			if(length != 0){
				this.setCount(length);
				ArrayList<ContentItem> list = new ArrayList<ContentItem>();
				for (int i = 0; i < length; i++) {
					list.add(new ContentItem(jsonArray.getJSONObject(i), imagePath, type, channelName));
				}
				this.setItems(list);
			}
		} catch (JSONException e) {
		} 
		
	}
	@Override
	public String getCacheKey() {
		return null;
	}
	public int getCount() {
		return count;
	}
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	@Override
	public void setCacheKey(String cacheKey) {
	}
	
	public ArrayList<ContentItem> getItems() {
		return items;
	}
}
