/*
 * Holds a tag name and a count through plain getters and setters, with no checks.
 */
package com.drabetro.mobile.model.holder;

public class Tag {
	private String name;
	private int count;

	public String getName() {
		return name;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}
}
