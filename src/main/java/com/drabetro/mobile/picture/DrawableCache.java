/*
 * Maps string keys to softly referenced Drawables, so the garbage collector may reclaim entries
 * under memory pressure.
 */
package com.drabetro.mobile.picture;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class DrawableCache {
	public Map<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
}
