/*
 * Checked exception whose only constructor sets a preset message meaning "no new data yet".
 */
package com.drabetro.mobile.exception;

public class NoNewDataException extends Exception {

	public NoNewDataException() {
		super("暂无新数据");
	}

}
