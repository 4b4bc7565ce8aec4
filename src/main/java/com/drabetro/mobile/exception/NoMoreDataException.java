/*
 * Checked exception whose no-argument form uses a preset message meaning "no more data for now".
 */
package com.drabetro.mobile.exception;

public class NoMoreDataException extends Exception {

	public NoMoreDataException() {
		super("暂时没有更多数据");
	}
	
	public NoMoreDataException(String detailMessage) {
		super(detailMessage);
	}
	
}
