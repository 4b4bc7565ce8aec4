/*
 * Keeps one application-wide Context in a static field; BaseRequest reads it to load the message
 * for a 404 error.
 */
package com.drabetro.mobile.net;

import android.content.Context;

/**
 * Class 对App全局context的持有<br>
 * 
 */
public class AppContextHolder {
	/**
	 * 全局context
	 */
	private static Context appContext;
	
	/**
	 * 得到context
	 * @return context
	 */
	public static Context getAppContext(){
		return AppContextHolder.appContext;
	}

	public static void setAppContext(Context context){
		AppContextHolder.appContext = context;
	}
}
