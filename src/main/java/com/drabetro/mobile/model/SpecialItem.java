/*
 * Article subtype for a special topic, tagged with type "app:special" and filled from the
 * contentid, title, description, thumb and sorttime keys. The second constructor also records a
 * display mode and a source name. A missing key is swallowed, leaving that field and the later
 * ones unset. The cache key is the thumb, and setCacheKey stores a separate local image path that
 * getExtraText returns.
 */
package com.drabetro.mobile.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.drabetro.mobile.exception.DataException;

public class SpecialItem extends Article implements Serializable {

	private String type;
	private String localImage;
	
	public void setType(String type) {
		this.type = type;
	}
	
	public SpecialItem(){
		
	}
	
	public SpecialItem(JSONObject jsonObject) throws DataException {
		super(jsonObject);
		try {			
			// type is set before any key is read, so it is "app:special" even when parsing fails.
			this.setType("app:special");
			this.setContentId(jsonObject.getInt("contentid"));
			this.setTitle(jsonObject.getString("title"));
			this.setThumb(jsonObject.getString("description"));
			this.setDescription(jsonObject.getString("thumb"));
			this.setSortTime(jsonObject.getString("sorttime"));
		} catch (JSONException e) {
 
		}
	}
	/**
	 * @param jsonObject
	 * @param sourceName
	 * @param mode
	 * @throws DataException
	 */
	public SpecialItem(JSONObject jsonObject, String sourceName, 
			int mode) throws DataException {
		super(jsonObject);
		try {			
			this.setDisplayType(mode);
			this.setType("app:special");
			this.setSourceName(sourceName);
			this.setContentId(jsonObject.getInt("contentid"));
			this.setTitle(jsonObject.getString("title"));
			this.setThumb(jsonObject.getString("description"));
			this.setDescription(jsonObject.getString("thumb"));
			this.setSortTime(jsonObject.getString("sorttime"));
		} catch (JSONException e) {
 
		}
	}

	@Override
	public String getCacheKey() {
		return this.getThumb();
	}

	public String getType() {
		return type;
	}

	@Override
	public void setCacheKey(String cacheKey) {
		localImage = cacheKey;
	}
	
	@Override
	public String getExtraText() {
		return localImage;
	}
}
