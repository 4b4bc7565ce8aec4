package com.drabetro.mobile.activity.pic;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the picture-picker fragments: onCreateView inflates getLayoutId, then calls initData,
 * bindViews and setupViews in that order.
 */
public abstract class BaseSwipeFragment extends Fragment implements View.OnClickListener {
	protected Activity activity;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private View rootView;

	protected abstract int getLayoutId();

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract void bindViews(View root);

	protected abstract void setupViews();

	/** Finds a view in this fragment's own layout. */
	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		// Valid only after onCreateView has inflated the root; before that, rootView is null and
		// this throws.
		return (T) rootView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		// attachToRoot is false because the fragment manager adds the returned view itself.
		rootView = inflater.inflate(getLayoutId(), container, false);
		// initData runs before bindViews and setupViews, so both can rely on the state it sets and
		// on activity.
		initData(savedInstanceState);
		bindViews(rootView);
		setupViews();
		return rootView;
	}
}
