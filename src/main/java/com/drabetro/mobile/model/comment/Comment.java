/*
 * Builds a comment tree from JSON. The constructor copies the scalar fields, builds a Passport,
 * then recurses through parseComments for nested replies and parseAttachments for attachments.
 * Both static parsers turn JSON array text into a list: they return an empty list for empty text
 * and throw NoNewDataException for an empty array. The constructor catches that exception
 * separately for each list, so a failure in one list does not stop the other.
 */
package com.drabetro.mobile.model.comment;

import com.drabetro.mobile.exception.NoNewDataException;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.JsonValues;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One comment parsed from JSON, with its author passport, nested replies and attachments. A
 * JSONException stops parsing at that point and leaves later fields at their
 * defaults.
 */
public class Comment implements Serializable {

	public String content;
	public long createTime;
	public long id;
	public int supportCount;
	public int opposeCount;
	public int replyCount;
	public String ip;
	public String ipLocation;
	public String from;
	public Passport passport;
	public float score;
	public String metadata;
	public ArrayList<Comment> comments;
	public boolean top;
	public ArrayList<Attachment> attachments;

	public Comment(JSONObject obj) {
		try {
			setContent(JsonValues.getString(obj, "content", ""));
			try {
				// The last three characters are dropped before parsing, so "1500000000123" gives
				// 1500000000. A value shorter than three characters makes substring throw
				// StringIndexOutOfBoundsException, which is caught and leaves createTime at 0.
				String createtime = JsonValues.getString(obj, "create_time", "0");
				setCreateTime(Long.valueOf(createtime.substring(0, createtime.length() - 3)));
			} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			// Missing numeric keys fall back to 0 and missing text keys to the empty string.
			setId(JsonValues.getLong(obj, "comment_id", 0L));
			setSupportCount(JsonValues.getInteger(obj, "support_count", 0));
			setOpposeCount(JsonValues.getInteger(obj, "oppose_count", 0));
			setReplyCount(JsonValues.getInteger(obj, "reply_count", 0));
			setTop(JsonValues.getBoolean(obj, "top", false));
			setIp(JsonValues.getString(obj, "ip", ""));
			setIpLocation(JsonValues.getString(obj, "ip_location", ""));
			setFrom(JsonValues.getString(obj, "from", ""));
			// getJSONObject throws JSONException when passport is absent or not an object. Score,
			// metadata, replies and attachments then keep their defaults, and both lists stay
			// null.
			setPassport(new Passport(obj.getJSONObject("passport")));
			setScore((float) JsonValues.getInteger(obj, "score", 0));
			setMetadata(JsonValues.getString(obj, "metadata", ""));
			// An empty reply array throws NoNewDataException and leaves comments null, while empty
			// text yields an empty list, so this field can be either null or empty.
			try {
				setComments(parseComments(JsonValues.getString(obj, "comments", "")));
			} catch (NoNewDataException e) {
				e.printStackTrace();
			}
			try {
				setAttachments(parseAttachments(JsonValues.getString(obj, "attachments", "")));
			} catch (NoNewDataException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Text "" returns an empty list, "[]" throws NoNewDataException, and malformed text throws
	 * JSONException from the JSONArray constructor.
	 */
	public static ArrayList<Attachment> parseAttachments(String attachments) throws NoNewDataException, JSONException {
		ArrayList<Attachment> list = new ArrayList<>();
		if (AppUtils.isEmptyString(attachments)) return list;
		JSONArray array = new JSONArray(attachments);
		int len = array.length();
		if (len == 0) {
			throw new NoNewDataException();
		}
		// Reached only with at least one element, because an empty array already threw above.
		if (len != 0) {
			for (int i = 0; i < len; i++) {
				list.add(new Attachment(array.getJSONObject(i)));
			}
		}
		return list;
	}

	/**
	 * Each element becomes a full Comment, so parsing recurses as deep as the replies nest.
	 */
	public static ArrayList<Comment> parseComments(String comments) throws NoNewDataException, JSONException {
		ArrayList<Comment> list = new ArrayList<>();
		if (AppUtils.isEmptyString(comments)) return list;
		JSONArray array = new JSONArray(comments);
		int len = array.length();
		if (len == 0) {
			throw new NoNewDataException();
		}
		if (len != 0) {
			for (int i = 0; i < len; i++) {
				list.add(new Comment(array.getJSONObject(i)));
			}
		}
		return list;
	}

	public long getId() {
		return id;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public void setSupportCount(int supportCount) {
		this.supportCount = supportCount;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setPassport(Passport passport) {
		this.passport = passport;
	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	public void setOpposeCount(int opposeCount) {
		this.opposeCount = opposeCount;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setAttachments(ArrayList<Attachment> attachments) {
		this.attachments = attachments;
	}

	public boolean isTop() {
		return top;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setIpLocation(String ipLocation) {
		this.ipLocation = ipLocation;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	public Comment() {}

}
