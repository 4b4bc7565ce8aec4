/*
 * Parses a post reply into a boolean state and the id found under "data".
 */
package com.drabetro.mobile.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PostResult {

	private boolean state;
	private String id;
	
	/**
	 * A missing or non-boolean "state" skips the id too. A missing "data" object or "id" key
	 * leaves id null while state is already set.
	 */
	public PostResult(JSONObject json) {
        try {
        	this.setState(json.getBoolean("state"));
        	this.setId(json.getJSONObject("data").getString("id"));
 } catch (JSONException e) {
        }
	}
	
	public PostResult() {
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setState(boolean state) {
	    this.state = state;
	}
}
