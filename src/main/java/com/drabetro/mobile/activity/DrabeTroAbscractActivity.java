package com.drabetro.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the screens: onCreate sets the content view from getLayoutId(), so subclasses can look
 * up their views right after super.onCreate.
 */
public abstract class DrabeTroAbscractActivity extends Activity {

	/**
	 * Returns the layout resource id used as content view.
	 */
	protected abstract int getLayoutId();

	/**
	 * The cast is unchecked: asking for the wrong view type fails with a ClassCastException at the
	 * caller's assignment, not here.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		return (T) this.findViewById(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(getLayoutId());
	}
}
