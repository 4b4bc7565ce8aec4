/*
 * Shows the photos passed in the "photoList" extra in a swipeable preview fragment, starting at
 * the "index" extra, with a "current/total" counter in the title. When the "isFromNewsBrokeEdit"
 * extra is true, a delete button removes the shown photo from the list. The edited list is then
 * sent back as "selectPhotos" with RESULT_OK when the screen closes. The screen closes from the
 * back text, the hardware back key, a swipe back past the first page, or deleting the last photo.
 * setupContent uses fields that initData and initViews set, so both must run before it.
 */
package com.drabetro.mobile.activity.pic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.pic.fragment.GalleryPreviewFragment;
import com.drabetro.mobile.activity.pic.view.PhotoViewPager;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 */
public class PicPreviewActivity extends BaseFragmentActivity implements GalleryPreviewFragment.OnPageSelectListener,
        PhotoViewPager.OnDirectListener {
    private RelativeLayout titleLayout;
    private TextView backText;
    private TextView titleText;
    private TextView deleteButton;
    private int startIndex; // 下标
    private GalleryPreviewFragment previewFragment;
    private ArrayList<String> photoPaths;

    /** Whether the photo list can be edited. */
    private boolean fromNewsEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_picpreview;
    }

    @Override
    protected void initData(Bundle params) {
        photoPaths = getIntent().getStringArrayListExtra("photoList");
        startIndex = getIntent().getIntExtra("index", 0);
        // A missing "photoList" extra falls back to an empty list at index 0, so later code can
        // call isEmpty and size and hand the list to the fragment without null checks.
        if (photoPaths == null) {
            startIndex = 0;
            photoPaths = new ArrayList<>();
        }
        fromNewsEdit = getIntent().getBooleanExtra("isFromNewsBrokeEdit", false);
    }

    @Override
    protected void initViews() {
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.color_transparent));
        backText = (TextView) findView(R.id.back_text);
        backText.setOnClickListener(this);
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText(R.string.picture_gallery);
        titleText.setVisibility(View.INVISIBLE);
        ThemeUtils.setBackgroundColorById(this, R.id.title_layout);
        ThemeUtils.setIconText(this, backText, R.string.txicon_goback_btn);
        deleteButton = (TextView) findView(R.id.picpreview_delete);
        deleteButton.setOnClickListener(this);

    }

    @Override
    protected void setupContent() {
        // The delete button shows only in edit mode, the same mode in which returnResult sends the
        // list back.
        deleteButton.setVisibility(fromNewsEdit ? View.VISIBLE : View.GONE);
        previewFragment = new GalleryPreviewFragment();
        previewFragment.showPictures(photoPaths, startIndex);
        previewFragment.setDirectListener(this); // 自身做处理
        if (!photoPaths.isEmpty()) {
            titleText.setText("1/" + photoPaths.size());
        } else {
            titleText.setText("0/0");
        }
        previewFragment.setOnPageSelectListener(this);
        // replace removes any fragment already in picpreview_layout, so this preview is the only
        // one hosted there.
        getSupportFragmentManager().beginTransaction().replace(R.id.picpreview_layout, previewFragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_text: // 返回
            returnResult();
            break;
        case R.id.picpreview_delete: // 删除
            // Read before removal, so it is the position of the photo being shown and deleted.
            int index = previewFragment.getPosition();
            // Removing from photoPaths edits the list returned as "selectPhotos"; the fragment
            // holds a copy and gets the edited list below.
            photoPaths.remove(index);
            if (!photoPaths.isEmpty()) {
                titleText.setText("1/" + photoPaths.size());
                // The previous page is shown after a delete. For example, deleting index 2 of 4
                // leaves 3 photos and shows index 1, while deleting index 0 stays at 0, which is
                // now the former second photo.
                previewFragment.showPictures(photoPaths, index != 0 ? index - 1 : index);
            } else {
                // Deleting the last photo closes the screen; in edit mode the caller gets an empty
                // "selectPhotos" list.
                returnResult();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onDirect(int direction) {
        // Only a swipe back past the first page closes the screen; a swipe on past the last is
        // ignored.
        if (direction < 0) {
            returnResult();
        }
    }

    @Override
    public void onPageChanged(int index, List<String> paths) {
        // The index is zero-based, so the first page of five reads "1/5".
        titleText.setText((index + 1) + "/" + paths.size());
    }

    private void returnResult() {
        // Outside edit mode setResult is never called, so the caller gets the Activity default
        // result, RESULT_CANCELED with no data.
        if (fromNewsEdit) { // 新闻编辑
            // 返回改变后的对象
            Intent intent = new Intent();
            intent.putStringArrayListExtra("selectPhotos", photoPaths);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
        ShareHelper.applyTransition(this, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnResult();
            // Returning true consumes the back key, so the default handling does not close the
            // screen without the result.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
