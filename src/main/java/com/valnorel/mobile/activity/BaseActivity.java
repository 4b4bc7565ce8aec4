/*
 * Builds the sliding-menu shell that subclasses share. On creation it may apply a theme, removes
 * the title bar and puts a MenuFragment in the frame behind the content. It then configures the
 * SlidingMenu's mode, shadow, offset, fade and touch handling, and places a SecondaryMenuFragment
 * in a second menu frame.
 */
package com.valnorel.mobile.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.valnorel.mobile.R;
import com.valnorel.mobile.slidemenu.SlidingMenu;
import com.valnorel.mobile.slidemenu.app.SlidingFragmentActivity;
import com.valnorel.mobile.view.MenuFragment;
import com.valnorel.mobile.view.drag.SecondaryMenuFragment;

public class BaseActivity extends SlidingFragmentActivity {

	private int titleResId;
	protected Fragment menuFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Build.VERSION.SDK is a string, so it is parsed before the comparison; only platform
		// levels above 14 get R.style.Apptheme.
		if(Integer.parseInt(Build.VERSION.SDK) > 14){
		    setTheme(R.style.Apptheme);
		}
		WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		
		
		// The title is applied only when titleResId is nonzero; otherwise the window keeps its
		// default title.
		if (titleResId != 0) {
			setTitle(titleResId);
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setBehindContentView(R.layout.menu_frame);
		
		// The fragment is created only on a first start; after recreation the fragment manager has
		// already restored it, so it is looked up by its frame id instead of being added twice.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			menuFragment = new MenuFragment();
			t.replace(R.id.menu_frame, menuFragment);
			t.commit();
		} else {
			menuFragment = this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}

		// customize the SlidingMenu
		SlidingMenu sm = this.getSlidingMenu();
		sm.setMode(2);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindOffset(120);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(1);
        sm.setSecondaryMenu(R.layout.new_menu_frame);
        // Unlike the primary menu, the secondary menu fragment is replaced on every onCreate,
        // including after recreation.
        getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.new_menu_frame, new SecondaryMenuFragment())
        .commit();
	}
	
	

	
	
}
