package com.drabetro.mobile.util;

import java.util.Observable;

/**
 * Observable holder of scale values; scaleUp and scaleDown compute a value without storing it,
 * never above s2t, e.g. s2t 2 with ratio 0.5 gives 1 going up.
 */
public class ScaleModel extends Observable {
	private float s2t;
	private float scale;
	private float t2b;

	public float getCurrentScale() {
		return scale;
	}

	public float scaleUp(float ratio) {
		return Math.min(s2t, s2t * ratio);
	}

	public float getMaxScale() {
		return t2b;
	}

	public float scaleDown(float ratio) {
		return Math.min(s2t, s2t / ratio);
	}

}
