/*
 * Parses one page of comments: the total count, the topic id and the list of non-top comments. The
 * count and topic id are set first, so they survive a failure while parsing the list.
 */
package com.drabetro.mobile.model.comment;

import com.drabetro.mobile.exception.NoNewDataException;
import com.drabetro.mobile.util.JsonValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentList {
	/**
	 * cmt_sum : 0
	 * topic_id : 4
	 * comments : []
	 */

	public int cmtSum;
	public long topicId;
	public List<Comment> comments;

	public CommentList() {}

	public CommentList(JSONObject obj) {
		try {
			setCmtSum(JsonValues.getInteger(obj, "cmt_sum", 0));
			setTopicId(JsonValues.getLong(obj, "topic_id", 0L));
			setComments(parseComments(JsonValues.getString(obj, "comments", "")));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoNewDataException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike Comment.parseComments, empty text gets no special case: new JSONArray("") throws
	 * JSONException, and "[]" throws NoNewDataException. In both cases the constructor catches the
	 * exception and comments stays null. Comments flagged as top are dropped.
	 */
	public static List<Comment> parseComments(String comments) throws NoNewDataException, JSONException {
		List<Comment> list = new ArrayList<>();
		JSONArray array = new JSONArray(comments);
		int len = array.length();
		if (len == 0) {
			throw new NoNewDataException();
		}
		if (len != 0) {
			for (int i = 0; i < len; i++) {
				Comment comment = new Comment(array.getJSONObject(i));
				if (!comment.isTop()) {
					list.add(comment);
				}
			}
		}
		return list;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setCmtSum(int cmtSum) {
		this.cmtSum = cmtSum;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

}
