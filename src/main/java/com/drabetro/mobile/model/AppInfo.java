/*
 * Holds one app entry (id, name, link url and icon url), built from a JSON object, a LinkItem, or
 * a name/url/index triple. The icon url serves as its cache key. JSON parsing stops at the first
 * missing or mistyped key, so later fields stay unset.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo extends CacheableItem {

    private int appId, index;
    private String name, url, iconUrl;
    private String cachePath;

    /**
     * Keys are read in the order appid, iconurl, name, url, and a JSONException is swallowed. For
     * example, a missing "name" leaves name and url null while appId and iconUrl are already set.
     */
    public AppInfo(JSONObject json) throws DataException {
        super(json);
        
        try {
        	this.setAppId(json.getInt("appid"));
        	this.setIconUrl(json.getString("iconurl"));
        	this.setName(json.getString("name"));
        	this.setUrl(json.getString("url"));
        } catch (JSONException e) {
        }

    }

    public AppInfo() {
        super();
    }

    /**
     * Only url and name are copied, so appId stays 0 and iconUrl stays null, which makes
     * getCacheKey return null.
     */
    public AppInfo(LinkItem item) {
        setUrl(item.getUrl());
        setName(item.getText());
    }

    public AppInfo(String name, String url, int index) {
        setUrl(url);
        setName(name);
        setIndex(index);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * The icon url is the cache key, so an entry without an icon has a null key.
     */
    @Override
    public String getCacheKey() {
        return getIconUrl();
    }

	public String getIconUrl() {
		return iconUrl;
	}

	public void setAppId(int appid) {
	    this.appId = appid;
	}
	
    @Override
    public void setCacheKey(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getUrl() {
        return url;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

}
