/*
 * Extends a special item with a share URL, a comments string, an image and a list of category
 * groups parsed from the "data" array. The one-argument form keeps image as received. The
 * two-argument form rewrites image and thumb to paths under the detail item's category for offline
 * use and passes the detail item to each group. shareurl is optional in both forms. The cache key
 * here is the image, not the thumb used by SpecialItem.
 */
package com.drabetro.mobile.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.exception.NoNewDataException;
import com.drabetro.mobile.util.AppUtils;

public class SpecialDetail extends SpecialItem {
	private String shareUrl;
	private String comments;
	private String image;
	private ArrayList<CategoryGroup> groups;
	
	public void setGroups(ArrayList<CategoryGroup> groups) {
		this.groups = groups;
	}

	public SpecialDetail() {
		
	}

	public SpecialDetail(JSONObject jsonObject) throws DataException {
		super(jsonObject);
	
			
		try {
			this.setShareUrl(jsonObject.getString("shareurl"));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		try {
			// An empty image is skipped, which leaves image null and makes getCacheKey return
			// null.
			if(!AppUtils.isEmptyString(jsonObject.getString("image")))
				this.setImage(jsonObject.getString("image"));
	 
			this.setComments(jsonObject.getString("comments"));
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			int length = jsonArray.length();
			// An empty array throws into the swallowing catch, so groups stays null while image
			// and comments remain set.
			if(length == 0){
				throw new NoNewDataException();
			}
			else{
				ArrayList<CategoryGroup> list = new ArrayList<CategoryGroup>();
				for (int i = 0; i < length; i++) {
					list.add(new CategoryGroup(jsonArray.getJSONObject(i)));
				}
				this.setGroups(list);
			}
		} catch (Exception e) {
		} 
	}
	
	public SpecialDetail(JSONObject jsonObject, DetailItem detailItem) throws DataException {
		super(jsonObject);
	
			
		try {
			this.setShareUrl(jsonObject.getString("shareurl"));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		try {
			// An empty image becomes "offline". Otherwise the piece after the first "//" goes
			// under the category, so category "c1" and image "x//y/z.jpg" give "c1/y/z.jpg". With
			// no "//" the index lookup fails, and the non-empty original image is kept.
			String image = jsonObject.getString("image");
			String localImage = null;
			try {
				if (AppUtils.isEmptyString(image)) {
					localImage = "offline";
				} else {
					String imageArray[] = image.split("\\/\\/");
					localImage = detailItem.getCategory() + "/" + imageArray[1];
				}
				this.setImage(localImage);
			} catch (Exception e) {
				if(!AppUtils.isEmptyString(image))
					this.setImage(image);
			}
 
			// The thumb follows the same rule, and setCacheKey receives the same local path, which
			// SpecialItem stores as extra text.
			String thumb = jsonObject.getString("thumb");
			try {
				if (AppUtils.isEmptyString(thumb)) {
					this.setThumb("offline");
				} else {
					String thumbArray[] = thumb.split("\\/\\/");
					this.setThumb(detailItem.getCategory() + "/" + thumbArray[1]);
					this.setCacheKey(detailItem.getCategory() +"/"+ thumbArray[1]);
				}
			} catch (Exception e) {
				if(!AppUtils.isEmptyString(thumb))
					this.setThumb(thumb);
			}
			
			this.setComments(jsonObject.getString("comments"));
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			int length = jsonArray.length();
			if(length == 0){
				throw new NoNewDataException();
			}
			else{
				ArrayList<CategoryGroup> list = new ArrayList<CategoryGroup>();
				for (int i = 0; i < length; i++) {
					list.add(new CategoryGroup(jsonArray.getJSONObject(i), detailItem));
				}
				this.setGroups(list);
			}
		} catch (Exception e) {
		} 
	
	}

	@Override
	public String getCacheKey() {
		return this.getImage();
	}
 
	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public ArrayList<CategoryGroup> getGroups() {
		return groups;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image; 
	}
}
