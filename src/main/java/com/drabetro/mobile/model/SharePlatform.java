/*
 * Describes one share target parsed from a JSON object: index, app credentials, redirect URI,
 * display text, a login flag and a platform name. Required keys are read in order, and a missing
 * one is swallowed. That field, the later ones and platformName stay null, so findSharePlatform
 * cannot match such an entry. The JSON alias is mapped to the name the rest of the app looks up;
 * any other alias passes through unchanged.
 */
package com.drabetro.mobile.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.drabetro.mobile.exception.DataException;

public class SharePlatform extends CacheableItem {
	private int index;
	private String platformName;
	private String appId,appKey,appSecret;
	private String redirectUri;
	private String text;
	private boolean login;
	
	public void setIndex(int index) {
		this.index = index;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setLogin(boolean login) {
		this.login = login;
	}
	@Override
	public String getCacheKey() {
		return null;
	}
	public boolean isLogin() {
		return login;
	}
	
	@Override
	public void setCacheKey(String cacheKey) {
		
	}
	
	/**
	 * An empty instance, also returned by findSharePlatform when nothing matches; every string
	 * getter returns null.
	 */
	public SharePlatform(){
	}
	
	public SharePlatform(JSONObject jsonObject) throws DataException {
		super(jsonObject);
		try {
			index = jsonObject.getInt("index");
			setIndex(index);
			appId = jsonObject.getString("appid");
			setAppId(appId);
			appKey = jsonObject.getString("appkey");
			setAppKey(appKey);
			appSecret = jsonObject.getString("appsecret");
			setAppSecret(appSecret);
			redirectUri = jsonObject.getString("redirect_uri");
			setRedirectUri(redirectUri);
			text = jsonObject.getString("text");
			setText(text);
			String platName = jsonObject.getString("alias");
			// islogin is optional; when it is missing or not a boolean, login stays false.
			try{
				setLogin(jsonObject.getBoolean("islogin"));
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Maps lower-case aliases to lookup names. For example, "sinaweibo" becomes
			// "SinaWeibo" and "163weibo" becomes "NetEaseMicroBlog", while "email" and "sms" map
			// to themselves.
			if("qqweibo".equals(platName))
				platName = "TencentWeibo";
			else if("sinaweibo".equals(platName))
				platName = "SinaWeibo";
			else if("qzone".equals(platName))
				platName = "QZone";
			else if("email".equals(platName))
				platName = "email";
			else if("sms".equals(platName))
				
				platName = "sms";
			else if("weixitimeline".equals(platName))
				platName = "Weixitimeline";
			else if("douban".equals(platName))
				platName = "Douban";
			else if("weixisession".equals(platName))
			
				platName = "Weixisession";
			else if("qq".equals(platName))
				platName = "QQ";
			else if("163weibo".equals(platName))
				platName = "NetEaseMicroBlog";
			else if("kaixin".equals(platName))
				platName = "Kaixin";
			else if("renren".equals(platName))
				platName = "Renren";
			setPlatformName(platName);
		} catch (JSONException e) {

		}
	}
	public String getPlatformName() {
		return platformName;
	}
	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public String getAppSecret() {
		return appSecret;
	}
	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}
	public String getRedirectUri() {
		return redirectUri;
	}
	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}
}
