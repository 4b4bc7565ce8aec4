// Stand-in for the Changyan comment SDK's TopicLoadResp (com.sohu.cyan.android.sdk): answer of loadTopic: the comment server's topic id.
package com.sohu.cyan.android.sdk.http.response;

public class TopicLoadResp {

	/**
	 * Only the topic id, where the Changyan SDK's TopicLoadResp also carries the comments and
	 * their counts.
	 */
	public long topic_id;
}
