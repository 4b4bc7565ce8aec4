/*
 * Accepts event callbacks by event id and label and does nothing with them.
 */
package com.drabetro.mobile.base;

public class NoOpListener {

	public void onEvent(String eventId, String label) {
		// NO-OP
	}
}
