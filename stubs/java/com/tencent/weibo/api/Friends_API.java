// Stand-in for Tencent Weibo SDK's follow API. The Tencent Weibo server can't be had here: every call
// answers null (no reply), which the app treats as a failed follow.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

public class Friends_API {
	public String check(OAuth oauth, String format, String names, String flag) {
		return null;
	}

	public String add(OAuth oauth, String format, String name, String clientip) {
		return null;
	}
}
