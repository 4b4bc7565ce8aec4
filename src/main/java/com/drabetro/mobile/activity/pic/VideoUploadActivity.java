/*
 * Lets the user pick one video from the device's media store, grouped by folder, or record a new
 * one with the camera, and hands the chosen video's path, duration and thumbnail back as the
 * activity result when opened from news editing. initData reads the intent flags, then
 * setupContent either launches the capture activity or stacks a preview fragment and a folder grid
 * fragment in one container and starts VideoLoadTask. The task rebuilds the shared videoFolders
 * list off the main thread, and onPostExecute gives folder 0 to the preview and every folder to
 * the grid. inGridMode records which fragment is visible, so back first returns from preview to
 * grid before finishing, and selectedVideo drives both the submit button and the returned result.
 */
package com.drabetro.mobile.activity.pic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.app.FragmentManager;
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
import com.drabetro.mobile.activity.pic.fragment.BitmapGroupFragment;
import com.drabetro.mobile.activity.pic.fragment.BitmapItemFragment;
import com.drabetro.mobile.activity.pic.fragment.GalleryItemFragment;
import com.drabetro.mobile.model.holder.ImageGroup;
import com.drabetro.mobile.model.holder.ImageItem;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**  
 * @Description: 视频上传详情
 *
 */
public class VideoUploadActivity extends BaseFragmentActivity implements GalleryItemFragment.OnItemSelectListener,
        AdapterView.OnItemClickListener {
    
    private TextView backText, titleText;
    private Button submitButton, previewButton;
    private ContentResolver contentResolver;
    private RelativeLayout bigImageLayout;
    private ImageView loadImage;
    private TextView loadText;
    private ProgressBar loadProgress;
    private FragmentManager fragmentManager;
    private BitmapGroupFragment videoGridFragment;
    private BitmapItemFragment videoPreviewFragment;
    /**
     * True when the caller asked for camera capture instead of browsing; decides which path
     * setupContent takes.
     */
    private boolean isRecord;
    private FrameLayout galleryLayout;
    private ImageView selectImage;
    private List<ImageGroup> videoFolders;
    /**
     * inGridMode is true while the folder grid is shown; loading is true between onPreExecute and
     * onPostExecute of a load task and blocks a second load from the retry tap.
     */
    private boolean inGridMode, loading = false;
    /**
     * Position in videoFolders of the folder shown in the preview; onItemPicked indexes into that
     * folder's items with it.
     */
    private int currentFolder = 0;
    /**
     * Current choice, or null when nothing is selected; set by tapping a grid item or by a
     * finished recording.
     */
    private ImageItem selectedVideo;

    /**
     * Only when this is set does finishPicking attach the picked video to the result.
     */
    private boolean fromNewsEdit;
    
    @Override
    protected int getLayoutId() {
        return R.layout.aty_gallery;
    }

    @Override
    protected void initData(Bundle params) {
        isRecord = getIntent().getBooleanExtra("isRecord", false);
        contentResolver = getContentResolver();
        fragmentManager = getSupportFragmentManager();

        fromNewsEdit = getIntent().getBooleanExtra(
                "isFromNewsBrokeEdit", false);
    }

    @Override
    protected void initViews() {
        RelativeLayout relativeLayout = (RelativeLayout) findView(R.id.title_layout);
        backText = (TextView) findView(R.id.back_text);
        backText.setOnClickListener(this);

        titleText = (TextView) findView(R.id.title_text);
        titleText.setText(R.string.picture_gallery);

        ThemeUtils.setBackgroundColorById(this, R.id.title_layout);
        ThemeUtils.setIconText(this, backText, R.string.txicon_goback_btn);

        submitButton = (Button) findView(R.id.gallery_submit);
        previewButton = (Button) findView(R.id.gallery_preview);
        // Called before any selection exists, so the button starts disabled and grey.
        updateSubmitButton();
        submitButton.setOnClickListener(this);

        bigImageLayout = (RelativeLayout) findView(R.id.news_content_BigImageView);
        bigImageLayout.setOnClickListener(this);
        loadImage = (ImageView) findView(R.id.add_load_image);
        loadText = (TextView) findView(R.id.add_load_text);
        loadProgress = (ProgressBar) findView(R.id.add_load_progress);

        galleryLayout = (FrameLayout) findView(R.id.gallery_layout);
    
        selectImage = (ImageView) findView(R.id.gallery_select);
        
        // The shared gallery layout is reused for video: the submit button reads as a confirm
        // action, and the preview button and select marker are hidden because only a single pick
        // is supported.
        submitButton.setText(getString(R.string.certain));
        previewButton.setVisibility(View.GONE);
        selectImage.setVisibility(View.GONE);
    }

    @Override
    protected void setupContent() {
        // Record mode never creates the fragments or runs a load, so videoFolders stays null on
        // that path.
        if (isRecord) {
            startVideoRecord();
        } else {
            initFragments();
        }
    }

   /**
    * Returns the selected video only for a confirmed pick in news-edit mode; in every other case
    * the activity finishes without setting a result, which Android reports to the caller as
    * RESULT_CANCELED.
    */
   private void finishPicking(boolean b) {
      if (fromNewsEdit && b) {
         Intent intent = new Intent();
         intent.putExtra("path", selectedVideo.getUrl());
         intent.putExtra("duration", selectedVideo.getTime());
         intent.putExtra("bitmap", selectedVideo.getBitmap());
         setResult(RESULT_OK, intent);
      }
      finishActivity(this, 1);
   }

    private void goBack() {
        // In record mode inGridMode is true, so the check short-circuits before reading
        // videoFolders, which is null there. From the preview with loaded folders it slides back
        // to the grid; otherwise the activity closes without a result.
        if (!inGridMode && !videoFolders.isEmpty()) {
            inGridMode = true;
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.base_slide_left_in, R.anim.base_slide_right_out)
                    .hide(videoPreviewFragment).show(videoGridFragment).commit();
            titleText.setText(R.string.video_gallery);
        } else {
            finishPicking(false);
        }
    }

    private void startVideoRecord() {
        inGridMode = true;
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A quality extra of 1 asks the capture app for its high-quality setting.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

        // Request code 200 is the one onActivityResult matches to read the recorded video.
        startActivityForResult(intent, 200);
    }

    private void initFragments() {
        videoPreviewFragment = new BitmapItemFragment();
        videoPreviewFragment.setOnItemSelectListener(this);
        videoGridFragment = new BitmapGroupFragment();
        videoGridFragment.setOnItemClickListener(this);
        // Both fragments are added to the same container, with the preview shown and the grid
        // hidden, so the first screen lists the all-videos folder once loading finishes.
        inGridMode = false;
        fragmentManager.beginTransaction().add(R.id.gallery_layout, videoPreviewFragment).add(R.id.gallery_layout, videoGridFragment)
                .hide(videoGridFragment).show(videoPreviewFragment).commit();
        // The load fills the fragments with data later; until then the loading overlay covers the
        // gallery.
        new VideoLoadTask().execute();
    }
    
    /**
     * Enabled with green styling only while a video is selected, so submit can never reach
     * finishPicking without one.
     */
    private void updateSubmitButton() {
        if (selectedVideo == null) {
            submitButton.setEnabled(false);
            submitButton.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
            submitButton.setTextColor(getResources().getColor(R.color.color_8c8c8c));
        } else {
            submitButton.setEnabled(true);
            submitButton.setBackgroundColor(getResources().getColor(R.color.color_04be02));
            submitButton.setTextColor(getResources().getColor(R.color.color_ffffff));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gallery_submit:
                finishPicking(true);
                break;
            case R.id.back_text:
                goBack();
                break;
            case R.id.news_content_BigImageView:
                // The big image layout stays visible after an empty result, so tapping it retries
                // the query; the loading flag ignores taps while a load is running.
                if (!loading) {
                    new VideoLoadTask().execute();
                }
                break;
            default:
                break;
        }
    }

    /**
     * onPreExecute replaces videoFolders with a new list, doInBackground fills it while reading
     * the media store, and onPostExecute pushes it into both fragments.
     */
    private class VideoLoadTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            List<ImageItem> allVideos = new ArrayList<ImageItem>();
            // Rows come back sorted by title, so items inside each folder, and in the all-videos
            // folder, follow title order.
            Cursor cursor = contentResolver.query(Video.Media.EXTERNAL_CONTENT_URI, null, null, null, Video.Media.TITLE);
            HashMap<String, ImageGroup> videoMap = new HashMap<String, ImageGroup>();
            ImageItem item;
            // Group the videos by folder; a folder holding all videos is put first.
            if (cursor != null && cursor.moveToFirst()) {
                String path;
                String folderName;
                long duration;
                Bitmap bitmap;
                ImageGroup videoFolder;
                List<ImageItem> subVideo;
                long id;
                do {
                    path = cursor.getString(cursor.getColumnIndex(Video.Media.DATA));
                    folderName = cursor.getString(cursor.getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME));
                    duration = cursor.getLong(cursor.getColumnIndex(Video.Media.DURATION));
                    id = cursor.getLong(cursor.getColumnIndex(Video.Media._ID));
                    subVideo = new ArrayList<ImageItem>();
                    item = new ImageItem();
                    // videoMap maps a folder name to its group, so every row after the first one
                    // in a folder is appended to the existing group instead of creating a new one.
                    if (videoMap.containsKey(folderName)) {
                        videoFolder = videoMap.remove(folderName);
                        // The group taken from the map is the same object already in videoFolders,
                        // so set writes it back at its own position; index 0 is only a fallback.
                        int index = videoFolders.contains(videoFolder) ? videoFolders.indexOf(videoFolder) : 0;
                        item.setUrl(path);
                        item.setBitmap(MediaStore.Video.Thumbnails
                                .getThumbnail(contentResolver, id, MediaStore.Video.Thumbnails.MICRO_KIND, null));
                        item.setTime(duration);
                        videoFolder.getItems().add(item);
                        videoFolders.set(index, videoFolder);
                        videoMap.put(folderName, videoFolder);
                    } else {
                        videoFolder = new ImageGroup();
                        subVideo.clear();
                        item.setUrl(path);
                        bitmap = MediaStore.Video.Thumbnails
                                .getThumbnail(contentResolver, id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                        item.setTime(duration);
                        item.setBitmap(bitmap);
                        subVideo.add(item);
                        videoFolder.setCover(bitmap);
                        videoFolder.setTitle(folderName);
                        videoFolder.setItems(subVideo);
                        // Folder groups are appended in the order each folder is first seen, and
                        // the first video's micro thumbnail becomes the folder cover.
                        videoFolders.add(videoFolder);
                        videoMap.put(folderName, videoFolder);
                    }
                    allVideos.add(item);
                } while (cursor.moveToNext());
                // With, for example, 3 videos in two folders, the list becomes [all videos (3),
                // folder A, folder B]; with no rows nothing is added and onPostExecute shows the
                // empty state.
                if (allVideos.size() > 0) {
                    videoFolder = new ImageGroup();
                    videoFolder.setCover(allVideos.get(0).getBitmap());
                    videoFolder.setTitle(getString(R.string.gallery_allvideo));
                    videoFolder.setItems(allVideos);
                    videoFolders.add(0, videoFolder);
                }
            }
            // The cursor is closed whether or not it held any rows.
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            loading = false;
            // An empty list hides the gallery and leaves the overlay showing the no-data icon,
            // which doubles as the retry target.
            if (videoFolders == null || videoFolders.isEmpty()) {
                galleryLayout.setVisibility(View.INVISIBLE);
                showLoadState(R.drawable.comment_nodata, R.string.load_fail_null);
            } else {
                galleryLayout.setVisibility(View.VISIBLE);
                // The preview always starts on folder 0, the all-videos group, and gets the
                // current selection so a previously picked video stays marked after a reload.
                bigImageLayout.setVisibility(View.GONE);
                currentFolder = 0;
                videoPreviewFragment.setData(videoFolders.get(currentFolder).getItems(), selectedVideo);
                videoGridFragment.setGroups(videoFolders);
                titleText.setText(videoFolders.get(currentFolder).getTitle());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new list on every run means a retry never duplicates folders from an earlier load.
            videoFolders = new ArrayList<ImageGroup>();
            loading = true;
            galleryLayout.setVisibility(View.INVISIBLE);
            bigImageLayout.setVisibility(View.VISIBLE);
            showLoadState(R.drawable.loading, R.string.loading);
        }
    }

    /**
     * The loading drawable is treated as a marker: it shows the spinner instead of an image, and
     * any other icon is shown as a static image.
     */
    private void showLoadState(int icon, int id) {
        loadText.setText(id);
        if (icon == R.drawable.loading) {
            loadProgress.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.GONE);
        } else {
            loadImage.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
            loadImage.setImageResource(icon);
        }
    }

    @Override
    public void onItemPicked(int index) {
        ImageItem item = videoFolders.get(currentFolder).getItems().get(index);
        // Selection toggles by URL: picking the selected video again clears it, and picking a
        // different one replaces it, so at most one video is ever selected.
        selectedVideo = (selectedVideo != null && item.getUrl().equals(selectedVideo.getUrl())) ? null : item;
        videoPreviewFragment.setSelectedItem(selectedVideo);
        updateSubmitButton();
    }

    @Override
    public void onSelectToggle(int index) {
        
    }

    /**
     * Finishes the activity and then applies ShareHelper's transition; the request code is not
     * read.
     */
    public void finishActivity(Activity activity, int requestCode) {
        activity.finish();
        ShareHelper.applyTransition(activity, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture, or a result for any other request, closes the picker
        // without a result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 200:
               try {
                  Uri videoUri = data.getData();
                  Cursor cursor = getContentResolver().query(videoUri, null, null, null, null);
                  // Path, duration and thumbnail are read from the media store row behind the
                  // returned URI, giving the same fields a gallery pick would have.
                  if (cursor != null && cursor.moveToNext()) {
                     String path = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
                     long duration = cursor.getLong(cursor.getColumnIndex(Video.Media.DURATION));
                     selectedVideo = new ImageItem();
                     selectedVideo.setUrl(path);
                     selectedVideo.setTime(duration);
                     long videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
                     Bitmap mediaStoreBitmap = Thumbnails.getThumbnail(contentResolver, videoId,
                           Thumbnails.MICRO_KIND, null);
                     selectedVideo.setBitmap(mediaStoreBitmap);
                     cursor.close();
                     // Recording needs no confirm step: the new video is returned at once with a
                     // confirmed pick.
                     finishPicking(true);
                  }
                   break;
      } catch (Exception e) {
         // Any failure while reading the recording, such as missing data in the intent, shows a
         // toast and closes the picker without a result.
         e.printStackTrace();
         ToastUtil.showToastById(this, R.string.video_record_fail);
         finishPicking(false);
      }
            default:
                break;
            }
        } else {
        // Covers both a cancelled recording and any non-OK result.
        finishPicking(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position maps straight onto videoFolders, so position 0 opens the all-videos
        // group.
        currentFolder = position;
        inGridMode = false;
        // The preview is refilled with the tapped folder's items and keeps the current selection
        // marked.
        videoPreviewFragment.setData(videoFolders.get(currentFolder).getItems(), selectedVideo);
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.base_slide_right_in, R.anim.base_slide_left_out)
                .hide(videoGridFragment).show(videoPreviewFragment).commit();
        titleText.setText(videoFolders.get(currentFolder).getTitle());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the same grid-or-finish logic as the back text, and consumes the event
        // so the default finish does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
        return super.onKeyDown(keyCode, event);
        }
    }

}
