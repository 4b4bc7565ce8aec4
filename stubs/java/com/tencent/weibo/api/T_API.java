// Stand-in for Tencent Weibo SDK's posting API. The Tencent Weibo server can't be had here: every call
// answers null (no reply), which the app treats as a failed post.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

public class T_API {
	public String add(OAuth oauth, String format, String content, String clientip) {
		return null;
	}

	public String re_add(OAuth oauth, String format, String content, String clientip, String reid) {
		return null;
	}

	public String comment(OAuth oauth, String format, String content, String clientip, String reid) {
		return null;
	}
}
