/*
 * Apache HttpException subtype with just the default constructor, so it carries no message.
 */
package com.drabetro.mobile.exception;

import org.apache.http.HttpException;

public class HttpErrorException extends HttpException {
	
	
	
}
