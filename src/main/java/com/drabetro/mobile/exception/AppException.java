/*
 * Checked application exception that may carry an optional detail message.
 */
package com.drabetro.mobile.exception;

public class AppException extends Exception{
	public AppException(){
	}
	
	public AppException(String detailMessage) {
		super(detailMessage);
	}
}
