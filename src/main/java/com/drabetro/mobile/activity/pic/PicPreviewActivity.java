package com.drabetro.mobile.activity.pic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.activity.pic.f.PhotoPreviewFragment;
import com.valnorel.mobile.activity.pic.view.PhotoViewPager;
import com.valnorel.mobile.g.ActivityTransition;
import com.valnorel.mobile.g.IconFontUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 */
public class PicPreviewActivity extends BaseFragmentActivity implements PhotoPreviewFragment.PreviewListener,
        PhotoViewPager.OnPhotoPageListener {
    private RelativeLayout titleLayout;
    private TextView backText;
    private TextView titleText;
    private TextView deleteButton;
    private int startIndex; // 下标
    private PhotoPreviewFragment previewFragment;
    private ArrayList<String> photoPaths;

    /** Whether the photo list can be edited. */
    private boolean fromNewsEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_picpreview;
    }

    @Override
    protected void initParams(Bundle params) {
        // A missing "photoList" extra leaves the list null; an empty list is substituted so later
        // size and remove calls never see null.
        photoPaths = getIntent().getStringArrayListExtra("photoList");
        startIndex = getIntent().getIntExtra("index", 0);
        if (photoPaths == null) {
            // The index is reset only when no list was passed; an index passed with a non-null
            // list is used unchecked.
            startIndex = 0;
            photoPaths = new ArrayList<>();
        }
        // Only this flag decides whether the delete button shows and whether the edited list is
        // returned as the result.
        fromNewsEdit = getIntent().getBooleanExtra("isFromNewsBrokeEdit", false);
    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout) findView(R.id.title_layout);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.color_transparent));
        backText = (TextView) findView(R.id.back_text);
        backText.setOnClickListener(this);
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText(R.string.picture_gallery);
        titleText.setVisibility(View.INVISIBLE);
        IconFontUtil.applyStyle(this, R.id.title_layout);
        IconFontUtil.setIcon(this, backText, R.string.txicon_goback_btn);
        deleteButton = (TextView) findView(R.id.picpreview_delete);
        deleteButton.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // Deletion is offered only when the caller allows editing, because only then does
        // returnResult send the changed list back.
        deleteButton.setVisibility(fromNewsEdit ? View.VISIBLE : View.GONE);
        previewFragment = new PhotoPreviewFragment();
        previewFragment.setData(photoPaths, startIndex);
        previewFragment.setOnPhotoPageListener(this); // 自身做处理
        if (!photoPaths.isEmpty()) {
            // The counter always starts at "1/", whatever startIndex is; onPageChanged corrects it
            // once the pager reports a page.
            titleText.setText("1/" + photoPaths.size());
        } else {
            titleText.setText("0/0");
        }
        previewFragment.setPreviewListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.picpreview_layout, previewFragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_text: // 返回
            returnResult();
            break;
        case R.id.picpreview_delete: // 删除
            int index = previewFragment.getCurrentIndex();
            // Removing from photoPaths edits the same list the fragment was given and the one
            // returned as "selectPhotos".
            photoPaths.remove(index);
            if (!photoPaths.isEmpty()) {
                titleText.setText("1/" + photoPaths.size());
                // After a deletion the view steps back one page, or stays at 0 when the first
                // photo was removed. Deleting index 2 of 4 shows index 1 of the remaining 3.
                previewFragment.setData(photoPaths, index != 0 ? index - 1 : index);
            } else {
                // With the last photo gone there is nothing left to show, so the empty list is
                // returned and the screen closes.
                returnResult();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCloseRequested(int dimCountdownTime) {
        // Only a countdown of exactly 0 closes the screen; any other value is ignored.
        if (dimCountdownTime == 0) {
            returnResult();
        }
    }

    @Override
    public void onPageChanged(int index, List<String> paths) {
        titleText.setText((index + 1) + "/" + paths.size());
    }

    private void returnResult() {
        if (fromNewsEdit) { // 新闻编辑
            // 返回改变后的对象
            Intent intent = new Intent();
            // The result is set only in edit mode; otherwise the caller gets the default result.
            intent.putStringArrayListExtra("selectPhotos", photoPaths);
            setResult(Activity.RESULT_OK, intent);
        }
        // finish comes first and then the transition call, which runs on the finishing activity.
        finish();
        ActivityTransition.finishWithTransition(this, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnResult();
            // Back is consumed here so that the edited list is returned through returnResult.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
