/*
 * Holds three ints, a content id, a model id and a type, which the constructor sets and which
 * plain getters and setters then read and replace.
 */
package com.drabetro.mobile.service;

public class IntTriple {
	private int contentId;
	private int modelId;
	private int type;

	public IntTriple(int contentId, int modelId, int type) {
		this.setContentId(contentId);
		this.setModelId(modelId);
		this.setType(type);
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
	}

	public int getModelId() {
		return modelId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public int getContentId() {
		return contentId;
	}
}
