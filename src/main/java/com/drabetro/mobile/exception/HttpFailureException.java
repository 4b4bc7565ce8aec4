/*
 * Apache HttpException subtype that can be thrown with or without a detail message.
 */
package com.drabetro.mobile.exception;

import org.apache.http.HttpException;

public class HttpFailureException extends HttpException {

	public HttpFailureException() {
	}
	
	public HttpFailureException(String detailMessage){
		super(detailMessage);
	}

}
