/*
 * Holds one comment attachment: a URL, a description and a numeric type, filled from a JSON object
 * with "" and 0 as the fallbacks.
 */
package com.drabetro.mobile.model.comment;

import com.drabetro.mobile.util.JsonValues;

import java.io.Serializable;

import org.json.JSONObject;

public class Attachment implements Serializable {
	public String url;
	public String description;
	public int type;
	public void setType(int type) {
		this.type = type;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Attachment(JSONObject obj){
		setDescription(JsonValues.getString(obj, "description", ""));
		setUrl(JsonValues.getString(obj, "url", ""));
		setType(JsonValues.getInteger(obj, "type", 0));
	}
	public Attachment()
	{}
	
}
