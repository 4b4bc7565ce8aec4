/*
 * Base activity that builds a two-sided sliding menu. The behind view holds MainMenuFragment in
 * menu_frame, and the secondary menu holds RightMenuFragment in new_menu_frame. All of this setup
 * happens in onCreate, so subclasses get both menus by calling super.onCreate.
 */
package com.drabetro.mobile.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.drabetro.mobile.R;
import com.drabetro.mobile.slidemenu.SlidingMenu;
import com.drabetro.mobile.slidemenu.app.SlidingFragmentActivity;
import com.drabetro.mobile.view.MainMenuFragment;
import com.drabetro.mobile.view.drag.RightMenuFragment;

public class BaseActivity extends SlidingFragmentActivity {

	protected Fragment contentFragment;

	private int titleRes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Build.VERSION.SDK is the API level as a string; the Apptheme style is applied only from
		// API 15 upward.
		if (Integer.parseInt(Build.VERSION.SDK) > 14)
			setTheme(R.style.Apptheme);

		Display display = ((WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();

		if (titleRes != 0)
			setTitle(titleRes);

		// Window features must be requested before a content view is installed, so this call comes
		// before setBehindContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setBehindContentView(R.layout.menu_frame);
		// After a restore the fragment manager has already re-added the left fragment, so it is
		// looked up rather than created a second time.
		if (savedInstanceState == null) {
			// 获取fragment管理
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			// 获取MainMenuFragment类的实例
			contentFragment = new MainMenuFragment();
			// 将对应view替换成MainMenuFragment类的实例
			t.replace(R.id.menu_frame, contentFragment);
			t.commit();
		} else {
			// 根据资源ID获取fragment
			contentFragment = this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}

		SlidingMenu menu = getSlidingMenu();
		// menus on both sides
		menu.setMode(2);
		menu.setShadowWidthRes(R.dimen.shadow_width);

		menu.setBehindOffset(120);
		menu.setFadeDegree(0.35f);
		menu.setTouchModeAbove(1);
		// Unlike the left menu, the right fragment is replaced with a new instance on every
		// onCreate, including after a restore.
		menu.setSecondaryMenu(R.layout.new_menu_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.new_menu_frame, new RightMenuFragment()).commit();
	}
}
