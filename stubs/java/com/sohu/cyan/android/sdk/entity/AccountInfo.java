// Stand-in for the Changyan comment SDK's AccountInfo (com.sohu.cyan.android.sdk): the app's user that
// comments are posted as (isv_refer_id and nickname are sent with each submitComment).
package com.sohu.cyan.android.sdk.entity;

public class AccountInfo {

	public String isv_refer_id;
	public String nickname;
}
