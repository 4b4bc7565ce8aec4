package com.drabetro.mobile.exception;

/**
 * Upload failure (file missing or upload failed). Unchecked: callers also catch it around
 * requests that do not declare it.
 */
public class DrabeTroException extends RuntimeException {
	/**
	 * Carries only a message; no cause is attached.
	 */
	public DrabeTroException(String detailMessage) {
		super(detailMessage);
	}
}
