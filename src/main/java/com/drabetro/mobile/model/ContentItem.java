/*
 * Represents one news entry parsed from JSON, for offline data (thumb rewritten to a local image
 * path) or normal online data (thumb kept as given). It overrides Article's title, thumb,
 * description, content id and model id setters and getters to use its own fields. setContentId
 * writes contentId2, which is read back through getContentId2. The cache key is the thumb, while
 * setCacheKey stores a separate local image path that getExtraText returns.
 */
package com.drabetro.mobile.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.AppUtils;

public class ContentItem extends Article{
	private int modelId2;
	private String title4;
	private String thumb2;
	private String description2;
	private int contentId2;
	private String source;
	private String channelName;
	private String localImage;
 
	public ContentItem() {
 
	}
	/**
	 * 用于离线数据
	 * 
	 * @param jsonObject
	 * @param imagePath
	 * @param type
	 * @param channelName
	 * @throws DataException
	 */
	public ContentItem(JSONObject jsonObject, String imagePath,
			int type, String channelName) throws DataException {
		super(jsonObject);
		// A missing key ends parsing there; the swallowed JSONException leaves that field and the
		// later ones null or 0.
		try {
			this.setChannelName(channelName);
			this.setDisplayType(type);
			this.setSource(this.source);
			this.setDescription(jsonObject.getString("description"));
			this.setContentId(jsonObject.getInt("contentid"));
			// An empty thumb becomes the marker "offline". Otherwise the piece after the first
			// "//" is joined to imagePath, and the same path is recorded through setCacheKey. For
			// example, thumb "x//y/z.jpg" with imagePath "p" gives "p/y/z.jpg". A second "//"
			// would cut the piece short, since only element 1 of the split is used.
			String thumb = jsonObject.getString("thumb");
			try {
				if (AppUtils.isEmptyString(thumb)) {
					this.setThumb("offline");
				} else {
					String thumbArray[] = thumb.split("\\/\\/");
					this.setThumb(imagePath + "/" + thumbArray[1]);
					this.setCacheKey(imagePath + "/" + thumbArray[1]);
				}
			} catch (Exception e) {
				// a thumb without "//" is left unset
			}
			this.setTitle(jsonObject.getString("title"));
			this.setModelId(jsonObject.getInt("modelid"));
		} catch (JSONException e) {
		} 
	}
	/**
	 *用于正常的资讯数据
	 * @param jsonObject
	 * @param type
	 * @param source
	 * @param channelName
	 * @throws DataException
	 */
	public ContentItem(JSONObject jsonObject, int type,String source,
			String channelName) throws DataException {
		super(jsonObject);
		try {
			this.setChannelName(channelName);
			this.setDisplayType(type);
			this.setSource(source);
			this.setDescription(jsonObject.getString("description"));
			this.setContentId(jsonObject.getInt("contentid"));
			this.setThumb(jsonObject.getString("thumb"));
			this.setTitle(jsonObject.getString("title"));
			this.setModelId(jsonObject.getInt("modelid"));
		} catch (JSONException e) {
		} 
	}
 
	@Override
	public int getModelId() {
		return modelId2;
	}

	@Override
	public String getTitle() {
		return title4;
	}
	
	@Override
	public String getThumb() {
		return thumb2;
	}

	@Override
	public String getDescription() {
		return description2;
	}
 
	public void setSource(String source){
		this.source = source;
	}
	/**
	 * The key is the current thumb: the local path in the offline form, or the thumb string as
	 * received in the online form.
	 */
	@Override
	public String getCacheKey() {
		return this.getThumb();
	}

	public String getSource() {
		return source;
	}
	@Override
	public void setCacheKey(String cacheKey) {
		// Does not change the cache key; it records the local image path that getExtraText
		// returns.
		localImage = cacheKey;
	}
	
	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	
	@Override
	public void setTitle(String title) {
		this.title4 = title;
	}

	@Override
	public void setThumb(String thumb) {
		this.thumb2 = thumb;
	}

	@Override
	public void setDescription(String description) {
		this.description2 = description;
	}
	@Override
	public void setContentId(int contentId) {
		this.contentId2 = contentId;
	}
	@Override
	public void setModelId(int modelId) {
		this.modelId2 = modelId;
	}
	@Override
	public int getContentId2() {
		return contentId2;
	}
	@Override
	public String getExtraText() {
		return localImage;
	}
	
}
