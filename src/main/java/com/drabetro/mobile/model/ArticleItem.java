/*
 * Builds list-entry article records from a JSON object on top of Article's own parsing. It adds a
 * comment count, a sort time, a thumbnail kept in the description slot, and an integer read from
 * "allowcomment" into pageIndex. The four JSON constructors differ in the extras they take
 * (source, display type, cache directory). They also differ in how far they get when a key is
 * missing, because each setter runs in order inside try blocks that swallow errors. getCacheKey
 * hands back the description, while setCacheKey and getExtraText share the thumbUrl field, which
 * among these constructors only the cache-path one fills.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleItem extends Article {
	private int comments;
	private boolean allowComment;
	private String source;
	private String thumbUrl;

	private int pageIndex;
	private int replyCount;
	private int viewCount;


	public ArticleItem() {

	}

	/**
	 * Builds a bare item without JSON; contentId and modelId are inherited fields assigned
	 * directly.
	 */
	public ArticleItem(int contentId, int modelId, boolean allowComment) {
		this.contentId = contentId;
		this.modelId = modelId;
		this.allowComment = allowComment;
	}

	public ArticleItem(JSONObject item) throws DataException {
		super(item);

		try {
			// A missing or non-integer "comments" jumps to the outer catch, so the thumbnail, sort
			// time and page index below stay unset.
			setComments(item.getInt("comments"));

			try {
				setDescription(item.getString("thumb"));
				setSortTime(item.getString("sorttime"));
			} catch (Exception e) {
				e.printStackTrace();
				// Returning here skips the allowcomment read, so a bad thumb or sorttime also
				// leaves pageIndex at 0.
				return;
			}
			
			try {
				setPageIndex(item.getInt("allowcomment"));
			} catch (Exception e) {

			}

		} catch (JSONException e) {

		}
	}

	public ArticleItem(JSONObject item, String source) throws DataException {
		super(item);

		try {
			// The source name is set before the comments read, so it survives a missing "comments"
			// key.
			setSourceName(source);
			setComments(item.getInt("comments"));

			try {
				setDescription(item.getString("thumb"));
				setSortTime(item.getString("sorttime"));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
			try {
				setPageIndex(item.getInt("allowcomment"));
			} catch (Exception e) {

			}

		} catch (JSONException e) {

		}
	}

	public ArticleItem(JSONObject item, int displayType, String source) throws DataException {
		super(item);

		try {
			setSourceName(source);
			setDisplayType(displayType);
			setComments(item.getInt("comments"));

			try {
				setDescription(item.getString("thumb"));
				setSortTime(item.getString("sorttime"));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
			try {
				setPageIndex(item.getInt("allowcomment"));
			} catch (Exception e) {

			}

		} catch (JSONException e) {

		}
	}

	public ArticleItem(JSONObject item, String cachePath, int displayType, String source)
			throws DataException {
		super(item);
		try {
			
			// Page index, display type and source are set first, each in its own try, so they
			// survive a missing "comments" key; that key otherwise skips the thumbnail and sort
			// time.
			try {
				setPageIndex(item.getInt("allowcomment"));
			} catch (Exception e) {

			}
			
			try {
				setDisplayType(displayType);
				setSource(source);
			} catch (Exception e) {
			}
			
			
			setComments(item.getInt("comments"));

			try {

                String address = item.getString("thumb");

				try {
					if (AppUtils.isEmptyString(address)) {
						setDescription("offline");
					} else {
						String[] parts = address.split("\\/\\/");
						setDescription(cachePath + "/" + parts[1]);
						setCacheKey(cachePath + "/" + parts[1]);
					}
				} catch (Exception e) {
					// Reached when the address has no "//", so parts[1] is out of bounds; the raw
					// address is kept as the description.
					if (!AppUtils.isEmptyString(address)) {
						setDescription(address);
					}
				}
				// A missing "thumb" key goes straight to the catch below, so the sort time is left
				// unset as well.
				setSortTime(item.getString("sorttime"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {

		}
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	@Override
	public void setCacheKey(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public int getComments() {
		return comments;
	}
	
	/**
	 * After the cache-path constructor the description holds the local path, so that path, not the
	 * remote address, is the cache key.
	 */
	@Override
	public String getCacheKey() {
		return getDescription();
	}
	
	@Override
	public String getExtraText() {
		return thumbUrl;
	}

	public boolean isAllowComment() {
		return allowComment;
	}

	public void setAllowComment(boolean allowComment) {
		this.allowComment = allowComment;
	}

	

	public void setSource(String source) {
		this.source = source;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

}
