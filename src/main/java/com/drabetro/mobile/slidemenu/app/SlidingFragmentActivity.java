package com.drabetro.mobile.slidemenu.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.drabetro.mobile.slidemenu.SlidingMenu;

/**
 * FragmentActivity whose window holds a SlidingMenu: setContentView fills the content above, and
 * setBehindContentView the left menu behind it.
 */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
			super.setContentView(slidingMenu);
		}
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		getSlidingMenu().setContent(view);
	}

	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, null));
	}
}
