/*
 * Pairs a string key with any object value, both fixed at construction.
 */
package com.drabetro.mobile.model.holder;

public class KeyValue {
	public KeyValue(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	private String key;
	private Object value;

}
