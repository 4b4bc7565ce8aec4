/*
 * Lets the user pick up to maxCount device images, browsing them by album, and returns the chosen
 * paths to the caller. A background task reads all images from MediaStore into albums, one group
 * per bucket plus an all-photos group at index 0. Three fragments share one container and are
 * switched with hide/show, tracked by showingAlbums, showingAlbumPhotos and showingPreview.
 * selectedPhotos is shared by the photo list, the preview and the buttons, and submit returns it
 * as the "selectPhotos" extra with RESULT_OK. Back steps from preview to list to album list, and
 * from there cancels.
 */
package com.drabetro.mobile.activity.pic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.pic.fragment.GalleryGroupFragment;
import com.drabetro.mobile.activity.pic.fragment.GalleryItemFragment;
import com.drabetro.mobile.activity.pic.fragment.GalleryPreviewFragment;
import com.drabetro.mobile.activity.pic.model.GalleryGroup;
import com.drabetro.mobile.activity.pic.view.PhotoViewPager;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PicGalleryActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener,
		GalleryItemFragment.OnItemSelectListener, GalleryPreviewFragment.OnPageSelectListener,
		PhotoViewPager.OnDirectListener {
	private TextView backText, titleText;

	private RelativeLayout titleLayout;
	/**
	 * 确定按钮
	 */
	private Button submitButton, previewButton;

	private FragmentManager fragmentManager;
	/**
	 * 图片列表
	 */
	private GalleryItemFragment photoListFragment;
	/**
	 * GalleryGroup列表
	 */
	private GalleryGroupFragment albumListFragment;
	private GalleryPreviewFragment photoPreviewFragment;

	private FrameLayout galleryLayout;

	private RelativeLayout bigImageLayout;
	private TextView loadText;
	private ProgressBar loadProgress;
	private ImageView loadImage;
	private ImageView selectImage;
	private ContentResolver resolver;
	/**
	 * Filled by PhotoLoadTask; after a successful load index 0 is the all-photos group, and
	 * currentAlbum indexes into this list.
	 */
	private List<GalleryGroup> albums;
	/**
	 * True while a PhotoLoadTask runs, so the retry tap cannot start a second one.
	 */
	private boolean loading = false;
	/**
	 * Record which fragment is visible, and goBack reads them to decide where back leads;
	 * showingAlbumPhotos keeps its value during the preview, so leaving the preview returns to the
	 * view it was opened from.
	 */
	private boolean showingAlbumPhotos, showingAlbums, showingPreview;
	/**
	 * Selection limit, replaced in initData by the "max" extra (default 9).
	 */
	private int maxCount = 9;
	private int currentAlbum = 0;
	/**
	 * Paths chosen so far, in selection order; seeded from the "selectPhotos" extra and returned
	 * under the same key.
	 */
	private ArrayList<String> selectedPhotos;
	/**
	 * The list the preview is paging through; gallery_select indexes into it with the preview's
	 * position.
	 */
	private List<String> previewPhotos;


	@Override
	protected int getLayoutId() {
		return R.layout.aty_gallery;
	}

	/**
	 * R.drawable.loading acts as a marker that shows the spinner instead of an image; any other
	 * drawable is shown in loadImage with the spinner hidden.
	 */
	private void showLoadState(int resid, int msgResid) {
		loadText.setText(msgResid);
		if (resid == R.drawable.loading) {
			loadProgress.setVisibility(View.VISIBLE);
			loadImage.setVisibility(View.GONE);
		} else {
			loadImage.setVisibility(View.VISIBLE);
			loadProgress.setVisibility(View.GONE);
			loadImage.setImageResource(resid);
		}
	}

	private void showPreview(List<String> cachedPhotos, int position) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
		// The preview can open from the album list through the preview button or from the photo
		// list; whichever is showing is hidden, and showingAlbums is cleared so goBack knows where
		// to return.
		if (showingAlbums) {
			showingAlbums = false;
			transaction.hide(albumListFragment);
		} else {
			transaction.hide(photoListFragment);
		}
		// previewPhotos gets its own copy, so toggling selection while previewing selectedPhotos
		// does not change the list gallery_select reads from.
		previewPhotos = new ArrayList<String>(cachedPhotos);
		photoPreviewFragment.showPictures(cachedPhotos, position);
		transaction.show(photoPreviewFragment);
		transaction.commit();
		showingPreview = true;
		previewButton.setVisibility(View.GONE);
		selectImage.setVisibility(View.VISIBLE);
		updatePreviewState(position, cachedPhotos);
	}

	private void updatePreviewState(int position, List<String> cachedPhotos) {
		// The title shows a 1-based counter: position 2 in a list of 10 reads 3/10.
		titleText.setText((position + 1) + "/" + cachedPhotos.size());
		String photo = cachedPhotos.get(position);
		if (selectedPhotos.contains(photo)) {
			selectImage.setImageResource(R.drawable.picture_selected);
		} else {
			selectImage.setImageResource(R.drawable.picture_no_selected);
		}
	}

	private void goBack() {
		// With the album list showing, or nothing loaded, back leaves the picker with
		// RESULT_CANCELED.
		if (showingAlbums || albums.isEmpty()) {
			setResult(RESULT_CANCELED);
			finishActivity(this, 1);
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
		if (showingPreview) {
			showingPreview = false;
			photoPreviewFragment.setPictures(new ArrayList<String>());
			transaction.hide(photoPreviewFragment);
			if (showingAlbumPhotos) {
				// The list is given the album's paths again together with the current selection,
				// so changes made in the preview are passed to it.
				photoListFragment.setData(albums.get(currentAlbum).getPaths(), selectedPhotos);
				transaction.show(photoListFragment);
				titleText.setText(albums.get(currentAlbum).getTitle());
			} else {
				showingAlbums = true;
				transaction.show(albumListFragment);
				titleText.setText(R.string.picture_gallery);
			}
		} else {
			showingAlbumPhotos = false;
			showingAlbums = true;
			transaction.hide(photoListFragment).show(albumListFragment);
			titleText.setText(R.string.picture_gallery);
		}
		transaction.commit();
		previewButton.setVisibility(View.VISIBLE);
		selectImage.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
	}

	private void updateSubmitButton() {
		String text;
		// With nothing selected both buttons are disabled, which also keeps the preview button
		// from calling showPreview on an empty list, where get(0) would fail.
		if (selectedPhotos.size() == 0) {
			submitButton.setEnabled(false);
			submitButton.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
			submitButton.setTextColor(getResources().getColor(R.color.color_8c8c8c));
			text = getString(R.string.certain);
			previewButton.setEnabled(false);
			previewButton.setTextColor(getResources().getColor(R.color.color_8c8c8c));
		} else {
			submitButton.setEnabled(true);
			submitButton.setBackgroundColor(getResources().getColor(R.color.color_04be02));
			submitButton.setTextColor(getResources().getColor(R.color.color_ffffff));
			// With a selection the label places the count between two string resources, for
			// example certain + left + 3 + right for three photos.
			text = getString(R.string.certain) + getString(R.string.gallery_submit_left) + selectedPhotos.size() + getString(R.string.gallery_submit_right);
			previewButton.setEnabled(true);
			previewButton.setTextColor(getResources().getColor(R.color.color_04be02));
		}

		submitButton.setText(text);
	}

	@Override
	public void onPageChanged(int position, List<String> paths) {
		previewPhotos = paths;
		updatePreviewState(position, paths);
	}

	/** A swipe back past the first preview page leaves the preview. */
	@Override
	public void onDirect(int direction) {
		if (direction < 0) goBack();
	}

	public void finishActivity(Activity activity, int type) {
		activity.finish();
		ShareHelper.applyTransition(activity, 1);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		resolver = getContentResolver();
		fragmentManager = getSupportFragmentManager();
		// A caller can pass earlier chosen paths to keep them selected; without them the selection
		// starts empty.
		selectedPhotos = getIntent().getStringArrayListExtra("selectPhotos");
		if (selectedPhotos == null) {
			selectedPhotos = new ArrayList();
		}
		maxCount = getIntent().getIntExtra("max", 9);
	}

	@Override
	protected void initViews() {
		// title layout
		titleLayout = findView(R.id.title_layout);
		backText = findView(R.id.back_text);
		backText.setOnClickListener(this);

		titleText = findView(R.id.title_text);
		titleText.setText(R.string.picture_gallery);
		ThemeUtils.setBackgroundColorById(this, R.id.title_layout);
		ThemeUtils.setIconText(this, backText, R.string.txicon_goback_btn);

		// 确定按钮
		submitButton = findView(R.id.gallery_submit);
		 // 预览按钮
		previewButton = findView(R.id.gallery_preview);
		updateSubmitButton();
		submitButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		// 图库加载布局
		bigImageLayout = findView(R.id.news_content_BigImageView);
		bigImageLayout.setOnClickListener(this);
		loadImage = findView(R.id.add_load_image);
		loadText = findView(R.id.add_load_text);
		loadProgress = findView(R.id.add_load_progress);

		// 正常显示图片fragment
		galleryLayout = findView(R.id.gallery_layout);
		// 图片操作按钮
		selectImage = findView(R.id.gallery_select);
		selectImage.setOnClickListener(this);
		selectImage.setVisibility(View.GONE);
	}

	/**
	 * GalleryItemFragment.OnItemSelectListener#onSelectToggle
	 */
	@Override
	public void onSelectToggle(int position) {
		// The position indexes the current album's paths. The limit only blocks adding: with
		// maxCount 9 and 9 selected, tapping an unselected photo shows the warning, while tapping
		// a selected one removes it and leaves 8.
		String photo = albums.get(currentAlbum).getPaths().get(position);
		if (selectedPhotos.size() >= maxCount && !selectedPhotos.contains(photo)) {
			showMaxSelectWarning();
		} else {
			if (selectedPhotos.contains(photo)) {
				selectedPhotos.remove(photo);
			} else {
				selectedPhotos.add(photo);
			}
			updateSubmitButton();
		}
	}

	@Override
	protected void setupContent() {
		photoListFragment = new GalleryItemFragment();
		photoListFragment.setOnItemSelectListener(this);
		albumListFragment = new GalleryGroupFragment();
		albumListFragment.setOnItemClickListener(this);
		photoPreviewFragment = new GalleryPreviewFragment();
		photoPreviewFragment.setDirectListener(this);
		showingAlbumPhotos = true;
		showingAlbums = false;
		showingPreview = false;
		// All three fragments are added once to the same container and afterwards only hidden or
		// shown, so switching never adds them again; the photo list starts visible.
		fragmentManager.beginTransaction()
				.add(R.id.gallery_layout, photoListFragment)
				.add(R.id.gallery_layout, albumListFragment)
				.add(R.id.gallery_layout, photoPreviewFragment)
				.hide(albumListFragment).hide(photoPreviewFragment).show(photoListFragment).commit();
		// Loading starts only after the fragments exist, because onPostExecute hands the results
		// to them.
		new PhotoLoadTask().execute();
	}

	/**
	 * GalleryItemFragment.OnItemSelectListener#onItemPicked
	 *
	 * @param itemposition position of the picked photo in the current album
	 */
	@Override
	public void onItemPicked(int itemposition) {
		// Opens the preview on the whole current album, starting at the picked photo.
		showPreview(albums.get(currentAlbum).getPaths(), itemposition);
	}

	public void showMaxSelectWarning() {
		ToastUtil.showToast(this, getString(R.string.select_image_left) + maxCount + getString(R.string.select_image_right));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_text:
				goBack();
				break;
			case R.id.gallery_submit: {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("selectPhotos", selectedPhotos);
				setResult(Activity.RESULT_OK, intent);
				finishActivity(this, 1);
				break;
			}
			case R.id.gallery_preview: {
				showPreview(selectedPhotos, 0);
				break;
			}
			case R.id.news_content_BigImageView:
				// bigImageLayout stays visible when a load found nothing, so tapping it retries;
				// the loading flag ignores taps while a load runs.
				if (!loading) {
					new PhotoLoadTask().execute();
				}
				break;
			case R.id.gallery_select: {
				// The path is taken from the list the preview is showing, at the preview's index.
				String photo = previewPhotos.get(photoPreviewFragment.getPosition());
				// Same limit rule as onSelectToggle, with the preview's select icon updated to
				// match.
				if (selectedPhotos.size() >= maxCount && !selectedPhotos.contains(photo)) {
					showMaxSelectWarning();
				} else {
					if (selectedPhotos.contains(photo)) {
						selectedPhotos.remove(photo);
						selectImage.setImageResource(R.drawable.picture_no_selected);
					} else {
						selectedPhotos.add(photo);
						selectImage.setImageResource(R.drawable.picture_selected);
					}
					updateSubmitButton();
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Only for album list
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The position indexes albums directly, so 0 opens the all-photos group.
		currentAlbum = position;
		showingAlbums = false;
		showingAlbumPhotos = true;
		photoListFragment.setData(albums.get(currentAlbum).getPaths(), selectedPhotos);
		fragmentManager.beginTransaction()
				.setCustomAnimations(R.anim.base_slide_left_in, R.anim.base_slide_left_out)
				.hide(albumListFragment)
				.show(photoListFragment)
				.commit();
		titleText.setText(albums.get(currentAlbum).getTitle());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always goes through goBack and is consumed, so the default finish never runs
			// here.
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 查询
	 */
	private class PhotoLoadTask extends AsyncTask<Void, Void, Object> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// albums is replaced on the UI thread before the query fills it, so a retry starts
			// from an empty list instead of adding to the old one.
			albums = new ArrayList();
			loading = true;
			galleryLayout.setVisibility(View.INVISIBLE);
			bigImageLayout.setVisibility(View.VISIBLE);
			showLoadState(R.drawable.loading, R.string.loading);
		}

		@Override
		protected Object doInBackground(Void... params) {
			// queryAlbums returns null; its results reach onPostExecute through the albums field.
			return queryAlbums(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			loading = false;
			// An empty result leaves the load layout visible with the no-data image, and that
			// layout doubles as the retry button.
			if (albums == null || albums.isEmpty()) {
				galleryLayout.setVisibility(View.INVISIBLE);
				showLoadState(R.drawable.comment_nodata, R.string.load_fail_null);
			} else {
				galleryLayout.setVisibility(View.VISIBLE);
				bigImageLayout.setVisibility(View.GONE);
				// Index 0 is the all-photos group that queryAlbums puts first.
				currentAlbum = 0;
				photoListFragment.setData(albums.get(currentAlbum).getPaths(), selectedPhotos);
				albumListFragment.setGroups(albums);
				titleText.setText(albums.get(currentAlbum).getTitle());
			}
		}

		protected Object queryAlbums(Void... params) {
			List<String> totalAll = new ArrayList();
			// Rows are ordered by bucket name, so the images of one album arrive together.
			Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					null, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
			// Maps bucket name to its group; HashMap accepts a null key, so images without a
			// bucket name share one group.
			HashMap<String, GalleryGroup> albumMap = new HashMap();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
					String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
					List<String> paths = new ArrayList();
					GalleryGroup album;
					// For a known bucket the path is appended, and the group is written back at
					// its index in albums.
					if (albumMap.containsKey(name)) {
						album = albumMap.remove(name);
						int position = 0;
						if (albums.contains(album)) {
							position = albums.indexOf(album);
						}
						album.getPaths().add(path);
						albums.set(position, album);
						albumMap.put(name, album);
					} else {
						// The first image of a bucket becomes its cover and sets its title.
						album = new GalleryGroup();
						paths.clear();
						paths.add(path);
						album.setCover(path);
						album.setTitle(name);
						album.setPaths(paths);
						albums.add(album);
						albumMap.put(name, album);
					}
					totalAll.add(path);
				} while (cursor.moveToNext());
				// Example: paths p1 and p2 in bucket A and p3 in bucket B give groups A{p1,p2} and
				// B{p3}; the all-photos group {p1,p2,p3} with cover p1 is then inserted at index
				// 0, giving [all, A, B].
				if (totalAll.size() > 0) {
					GalleryGroup album = new GalleryGroup();
					album.setCover(totalAll.get(0));
					album.setTitle(getString(R.string.gallery_allphoto));
					album.setPaths(totalAll);
					albums.add(0, album);
				}
			}
			// Closed whether or not any rows were read.
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}
	}
}
