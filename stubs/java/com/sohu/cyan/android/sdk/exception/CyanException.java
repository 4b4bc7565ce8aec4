// Stand-in for the Changyan comment SDK's CyanException (com.sohu.cyan.android.sdk): j holds the error text.
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {

	public String j;

	public CyanException(String message) {
		super(message);
		j = message;
	}
}
