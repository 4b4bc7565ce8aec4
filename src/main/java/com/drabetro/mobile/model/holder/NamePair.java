/*
 * Pairs two strings, first and second, both fixed at construction.
 */
package com.drabetro.mobile.model.holder;

public class NamePair {
	public NamePair(String first, String second) {
		this.first = first;
		this.second = second;
	}

	private String first;
	private String second;
}
