// Stand-in for the Changyan comment SDK's SubmitResp (com.sohu.cyan.android.sdk): answer of a submit: the new comment's id.
package com.sohu.cyan.android.sdk.http.response;

public class SubmitResp {

	public long id;
}
