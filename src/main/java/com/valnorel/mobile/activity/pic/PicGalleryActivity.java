/*
 * Multi-select image picker over the device's MediaStore images. A background task groups every
 * image into albums by bucket name, with an all-photos album at index 0, and one container holds
 * three fragments (photo list, album list, preview) that are only shown or hidden. The flags
 * inPicList, albumShown and previewShown record which fragment is visible and from where the
 * preview was opened, and goBack uses them to step back one level. The selection starts from the
 * intent's "selectPhotos" list, is capped by "max" (default 9), and is returned under the same key
 * when the user submits.
 */
package com.valnorel.mobile.activity.pic;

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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.activity.pic.entity.Album;
import com.valnorel.mobile.activity.pic.fragment.AlbumListFragment;
import com.valnorel.mobile.activity.pic.fragment.PhotoPreviewFragment;
import com.valnorel.mobile.activity.pic.fragment.PicListFragment;
import com.valnorel.mobile.activity.pic.fragment.PicListFragment.PicListListener;
import com.valnorel.mobile.activity.pic.fragment.PhotoPreviewFragment.PreviewListener;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片选择器
 * 
 */
public class PicGalleryActivity extends BaseFragmentActivity implements
		PicListListener, OnItemClickListener, PreviewListener {
	private TextView backText;
	private TextView titleText;
	private RelativeLayout bigImageLayout;
	private ImageView loadImage;
	private TextView loadText;
	private ProgressBar loadProgress;
	private Button previewButton;
	private Button submitButton;
	private ContentResolver resolver;
	/**
	 * Replaced with a new list in onPreExecute and filled by the background task; non-null once
	 * initData has started loading.
	 */
	private List<Album> albums;
	/**
	 * Index into albums of the album shown in the photo list; 0 is the all-photos album.
	 */
	private int albumIndex = 0;
	private FragmentManager fragmentManager;
	private FrameLayout galleryLayout;
	private PicListFragment picListFragment;
	/** 是否已在图片列表页 */
	private boolean inPicList;
	private AlbumListFragment albumFragment;
	/** 是否已在相册列表页 */
	private boolean albumShown;
	private PhotoPreviewFragment previewFragment;
	/** 是否正在预览 */
	private boolean previewShown;
	/** 当前预览的图片路径列表 */
	private List<String> previewPaths;
	/**
	 * Selected image paths in the order they were picked; passed to the photo list so it can mark
	 * selections, and returned on submit.
	 */
	private ArrayList<String> selectedPhotos;
	private ImageView selectImage;
	/**
	 * True while a load runs, so the retry area cannot start a second load.
	 */
	private boolean loading = false;
	private int maxCount = 9;

	/**
	 * 更新加载状态
	 * 
	 * @param resId
	 *            图标资源id
	 * @param textId
	 *            文字提示资源id
	 */
	private void setLoadState(int resId, int textId) {
		loadText.setText(textId);

		// Only the loading drawable switches to the progress spinner; any other resource is shown
		// as a still image.
		if (resId == R.drawable.loading) {
			loadProgress.setVisibility(View.VISIBLE);
			loadImage.setVisibility(View.GONE);
		} else {
			loadImage.setVisibility(View.VISIBLE);
			loadProgress.setVisibility(View.GONE);
			loadImage.setImageResource(resId);
		}
	}

	/**
	 * 显示预览
	 * 
	 * @param paths
	 *            图片路径列表
	 * @param current
	 *            预览开始位置
	 */
	private void showPreview(List<String> paths, final int current) {
		// The preview hides whichever list is visible; inPicList is left unchanged so goBack can
		// return to that same list.
		FragmentTransaction ft = fragmentManager.beginTransaction()
				.setCustomAnimations(R.anim.base_slide_left_in,
						R.anim.base_slide_right_out);

		if (albumShown) {
			albumShown = false;
			ft.hide(albumFragment);
		} else {
			ft.hide(picListFragment);
		}
		// Kept so the select toggle resolves the preview's current index against the same list the
		// preview is showing.
		previewPaths = paths;
		previewFragment.setPictures(paths, current);

		ft.show(previewFragment).commit();
		previewShown = true;
		previewButton.setVisibility(View.GONE);
		selectImage.setVisibility(View.VISIBLE);
		updateIndicator(current, paths);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_gallery;
	}

	@Override
	protected void initParams(Bundle savedInstanceState) {
		resolver = getContentResolver();
		fragmentManager = getSupportFragmentManager();
		// A missing extra starts with an empty selection.
		selectedPhotos = getIntent().getStringArrayListExtra("selectPhotos");
		if (selectedPhotos == null) {
			selectedPhotos = new ArrayList<String>();
		}
		maxCount = getIntent().getIntExtra("max", 9);
	}

	@Override
	protected void initView() {
		RelativeLayout title_layout = (RelativeLayout) findView(R.id.title_layout);
		backText = (TextView) findView(R.id.back_text);
		backText.setOnClickListener(this);
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText(R.string.picture_gallery);

		IconFontUtil.initTitleBar(this, R.id.title_layout);
		IconFontUtil.setIconText(this, backText, R.string.txicon_goback_btn);

		submitButton = (Button) findView(R.id.gallery_submit);
		previewButton = (Button) findView(R.id.gallery_preview);

		// Needs both buttons found above, and selectedPhotos, which initParams set because the
		// base class calls it before initView.
		updateSubmitButton();
		submitButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);

		bigImageLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
		bigImageLayout.setOnClickListener(this);
		loadImage = (ImageView) findView(R.id.add_load_image);
		loadText = (TextView) findView(R.id.add_load_text);
		loadProgress = (ProgressBar) findView(R.id.add_load_progress);
		galleryLayout = (FrameLayout) findView(R.id.gallery_layout);
		selectImage = (ImageView) findView(R.id.gallery_select);
		selectImage.setOnClickListener(this);
		// The select toggle only shows during preview.
		selectImage.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		picListFragment = new PicListFragment();
		picListFragment.setListener(this);

		albumFragment = new AlbumListFragment();
		albumFragment.setOnItemClickListener(this);

		previewFragment = new PhotoPreviewFragment();
		previewFragment.setListener(this);

		inPicList = true;
		albumShown = false;
		previewShown = false;

		// All three fragments are added once and later only hidden or shown, so each keeps its
		// instance and state.
		fragmentManager.beginTransaction()
				.add(R.id.gallery_layout, picListFragment)
				.add(R.id.gallery_layout, albumFragment)
				.add(R.id.gallery_layout, previewFragment)
				.hide(albumFragment).hide(previewFragment)
				.show(picListFragment).commit();
		// execute runs onPreExecute at once on this thread, so albums is non-null before any click
		// or back press arrives.
		new LoadAlbumsTask().execute();
	}

	/** 异步加载相册数据 */
	private class LoadAlbumsTask extends AsyncTask<Void, Void, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			// Rows come sorted by bucket name; the map finds an existing album by name. Example:
			// A/1.jpg, A/2.jpg, B/3.jpg give albums [all photos(1,2,3), A(1,2), B(3)].
			List<String> allPhotos = new ArrayList<String>();
			Cursor cursor = resolver.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
					null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			Map<String, Album> map = new HashMap<String, Album>();

			if (cursor != null && cursor.moveToFirst()) {
				do {
					String imagePath = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					String name = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

					List<String> photos = new ArrayList<String>();
					// An existing bucket gets the path appended to its album, which keeps its
					// original place in albums.
					if (map.containsKey(name)) {
						Album album = map.remove(name);
						int index = 0;
						if (albums.contains(album)) {
							index = albums.indexOf(album);
						}
						album.getPhotos().add(imagePath);
						albums.set(index, album);
						map.put(name, album);
					} else {
						// A new bucket's first image becomes its cover.
						Album album = new Album();
						photos.clear();
						photos.add(imagePath);
						album.setCoverPath(imagePath);
						album.setName(name);
						album.setPhotos(photos);
						albums.add(album);
						map.put(name, album);
					}
					allPhotos.add(imagePath);
				} while (cursor.moveToNext());
				// The all-photos album goes first only when at least one image was found; a null
				// cursor or no rows leaves albums empty.
				if (allPhotos.size() > 0) {
					Album album = new Album();
					album.setCoverPath(allPhotos.get(0));
					album.setName(getString(R.string.gallery_allphoto));
					album.setPhotos(allPhotos);
					albums.add(0, album);
				}
			}

			if (cursor != null) {
				cursor.close();
			}

			// The result is not used; onPostExecute reads the albums field instead.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			loading = false;

			// With data, the first album (all photos) is shown; otherwise the gallery stays hidden
			// and the no-data state is shown in the clickable area that retries the load.
			if (albums != null && !albums.isEmpty()) {
				galleryLayout.setVisibility(View.VISIBLE);
				bigImageLayout.setVisibility(View.GONE);
				albumIndex = 0;
				picListFragment.setPictures(albums.get(albumIndex).getPhotos(),
						selectedPhotos);
				albumFragment.setAlbums(albums);
				titleText.setText(albums.get(albumIndex).getName());
			} else {
				galleryLayout.setVisibility(View.INVISIBLE);
				setLoadState(R.drawable.comment_nodata, R.string.load_fail_null);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A retry starts from a fresh list instead of adding to earlier results.
			albums = new ArrayList<Album>();
			loading = true;

			galleryLayout.setVisibility(View.INVISIBLE);
			bigImageLayout.setVisibility(View.VISIBLE);
			setLoadState(R.drawable.loading, R.string.loading);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		// At the cap a new picture only gets the tip, but deselecting always works. Example: with
		// max 9 and 9 picked, an unpicked image is refused while a picked one is removed.
		case R.id.gallery_select:
			// The preview index is applied to the list that the preview was opened with.
			String picture = previewPaths
					.get(previewFragment.getCurrentIndex());

			if (selectedPhotos.size() >= maxCount
					&& !selectedPhotos.contains(picture)) {
				showMaxTip();
				break;
			}

			if (selectedPhotos.contains(picture)) {
				selectedPhotos.remove(picture);
				selectImage.setImageResource(R.drawable.picture_no_selected);
			} else {
				selectedPhotos.add(picture);
				selectImage.setImageResource(R.drawable.picture_selected);
			}
			updateSubmitButton();
			break;
		case R.id.gallery_preview:
			// Previews a copy, starting at the first item, so deselecting during preview does not
			// shrink the list being paged.
			showPreview(new ArrayList<String>(selectedPhotos), 0);
			break;
		case R.id.news_content_BigImageView:
			if (!loading) {
				new LoadAlbumsTask().execute();
			}
			break;
		case R.id.gallery_submit:
			Intent intent = new Intent();
			// The whole selection is returned, including paths passed in by the caller.
			intent.putStringArrayListExtra("selectPhotos", selectedPhotos);
			setResult(RESULT_OK, intent);
			finishWithTransition(PicGalleryActivity.this, 1);
			break;
		case R.id.back_text:
			goBack();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Picking an album switches back to the photo list for that album.
		albumIndex = position;
		albumShown = false;
		inPicList = true;

		picListFragment.setPictures(albums.get(albumIndex).getPhotos(),
				selectedPhotos);
		fragmentManager
				.beginTransaction()
				.setCustomAnimations(R.anim.base_slide_left_in,
						R.anim.base_slide_left_out).hide(albumFragment)
				.show(picListFragment).commit();
		titleText.setText(albums.get(albumIndex).getName());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Finishes the given activity and then applies transition 1.
	 */
	public void finishWithTransition(Activity activity, int transitionType) {
		activity.finish();
		ActivityTransition.animate(activity, 1);
	}

	private void updateSubmitButton() {
		boolean enable = true;

		// An empty selection disables both buttons; otherwise the label shows the count, e.g. the
		// "certain" text followed by the left text, 3 and the right text.
		if (selectedPhotos.size() == 0) {
			enable = false;
			submitButton.setEnabled(false);
			submitButton.setBackgroundColor(getResources().getColor(
					R.color.color_cccccc));
			submitButton.setTextColor(getResources().getColor(
					R.color.color_8c8c8c));
			submitButton.setText(getString(R.string.certain));
		} else {
			submitButton.setEnabled(true);
			submitButton.setBackgroundColor(getResources().getColor(
					R.color.color_04be02));
			submitButton.setTextColor(getResources().getColor(
					R.color.color_ffffff));
			submitButton.setText(getString(R.string.certain)
					+ getString(R.string.gallery_submit_left)
					+ selectedPhotos.size()
					+ getString(R.string.gallery_submit_right));
		}

		previewButton.setEnabled(enable);
		previewButton
				.setTextColor(getResources().getColor(
						enable ? R.color.color_04be02 : R.color.color_8c8c8c));
	}

	private void goBack() {
		// Back from the album list, or when no albums loaded, cancels and closes the picker.
		if (albumShown || albums.isEmpty()) {
			setResult(RESULT_CANCELED);
			finishWithTransition(PicGalleryActivity.this, 1);
		} else {
			FragmentTransaction ft = fragmentManager
					.beginTransaction()
					.setCustomAnimations(R.anim.base_slide_left_in,
							R.anim.base_slide_right_out);
			if (previewShown) {
				previewShown = false;
				// Clearing the preview list and reloading the photo list makes selection marks
				// reflect toggles made during preview.
				previewFragment.setPictureList(new ArrayList<String>());
				ft.hide(previewFragment);
				if (inPicList) {
					picListFragment.setPictures(albums.get(albumIndex).getPhotos(),
							selectedPhotos);
					ft.show(picListFragment);
					titleText.setText(albums.get(albumIndex).getName());
				} else {
					albumShown = true;
					ft.show(albumFragment);
					titleText.setText(R.string.picture_gallery);
				}
			} else {
				// From the photo list, back goes up to the album list.
				inPicList = false;
				albumShown = true;
				ft.hide(picListFragment).show(albumFragment);
				titleText.setText(R.string.picture_gallery);
			}
			ft.commit();
			// Restores the list-mode controls that showPreview changed.
			previewButton.setVisibility(View.VISIBLE);
			selectImage.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
		}
	}

	private void updateIndicator(int position, List<String> paths) {
		// Shows a one-based counter, e.g. position 0 of 5 paths gives "1/5", and sets the select
		// icon for that picture.
		titleText.setText(position + 1 + "/" + paths.size());
		String p = paths.get(position);

		if (selectedPhotos.contains(p)) {
			selectImage.setImageResource(R.drawable.picture_selected);
		} else {
			selectImage.setImageResource(R.drawable.picture_no_selected);
		}
	}

	@Override
	public void onPictureClick(int position) {
		// Previews the current album's photos starting at the tapped picture.
		showPreview(albums.get(albumIndex).getPhotos(), position);
	}

	@Override
	public void onPageChanged(int position, List<String> paths) {
		updateIndicator(position, paths);
	}

	@Override
	public void onSelectToggle(int position) {
		// position indexes the current album's photos; the same cap rule as in preview applies.
		String picture = albums.get(albumIndex).getPhotos().get(position);

		if (selectedPhotos.size() >= maxCount
				&& !selectedPhotos.contains(picture)) {
			showMaxTip();
			return;
		}
		if (selectedPhotos.contains(picture)) {
			selectedPhotos.remove(picture);
		} else {
			selectedPhotos.add(picture);
		}
		updateSubmitButton();
	}

	public void showMaxTip() {
		// The tip places maxCount between the two string resources.
		ToastUtil.show(this, getString(R.string.select_image_left) + maxCount	+ getString(R.string.select_image_right));
	}

}
