/*
 * Parses the reply to a file upload. Apart from the cache hooks, getAid is its only getter.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload response: a state flag plus aid, filename, thumb and url under "data".
 */
public class UploadResult extends CacheableItem {

	private int aid;
	private String filename;
	private boolean state;
	private String thumb;
	private String url;
	
	/**
	 * state is read first. A missing "data" object or key stops parsing at that point: a missing
	 * "filename" leaves filename, url and thumb null while state and aid are set. The "data"
	 * object is looked up again for each key.
	 */
	public UploadResult(JSONObject json) throws DataException {
        super(json);
        
        try {
        	this.setState(json.getBoolean("state"));
        	this.setAid(json.getJSONObject("data").getInt("aid"));
        	this.setFilename(json.getJSONObject("data").getString("filename"));
        	this.setUrl(json.getJSONObject("data").getString("thumb"));
        	this.setThumb(json.getJSONObject("data").getString("url"));
        
        } catch (JSONException e) {
        }
	}
	
	public UploadResult() {
		super();
	}

	public void setAid(int aid) {
	    this.aid = aid;
	}

	public void setFilename(String filename) {
	    this.filename =  filename;
	}
	
	public void setState(boolean state) {
	    this.state = state;
	}

	@Override
	public String getCacheKey() {
	    return null;
	}

	public int getAid() {
		return aid;
	}

	@Override
	public void setCacheKey(String cachePath) {
	    // nothing to do
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	
	public void setUrl(String urls) {
		this.url = urls;
	}

}
