// Stand-in for the Changyan comment SDK's CommentActionResp (com.sohu.cyan.android.sdk): answer of commentAction: the comment's count after the action.
package com.sohu.cyan.android.sdk.http.response;

public class CommentActionResp {

	public long count;
}
