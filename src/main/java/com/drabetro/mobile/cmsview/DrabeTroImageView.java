/*
 * Form row for an image field: a label, an image slot and a delete icon, with a ShareInfo object
 * stored as the view's tag. setActionSignUpField writes the label and copies the field's name,
 * type, need flag, limit, text and any non-zero size limit into that tag. setImagePath stores the
 * path both in this view and as the tag's description. Callers reach the image and delete views
 * through getters, and hasImage is only set and read through its accessors here.
 */
package com.drabetro.mobile.cmsview;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.FormField;
import com.drabetro.mobile.model.ShareInfo;

public class DrabeTroImageView extends LinearLayout {
	Context context;

	private ShareInfo signUpSettings;
	private FormField actionSignUpField;
	private TextView nameView;
	private ImageView imageView;
	private ImageView imageDeleteView;
	private String imagePath;
	private boolean hasImage;

	public boolean isHasImage() {
		return hasImage;
	}

	public FormField getActionSignUpField() {
		return this.actionSignUpField;
	}

	public String getImagePath() {
		return this.imagePath;
	}

	public DrabeTroImageView(Context context) {
		this(context, null);

	}

	public DrabeTroImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		signUpSettings = new ShareInfo();
		// This view's tag uses sort order 2; the other form views in these files use 1, 3 and 4.
		signUpSettings.setSortOrder(2);
		setOrientation(LinearLayout.VERTICAL);
		View view = LayoutInflater.from(context).inflate(R.layout.drabetro_imageview, null, true);
		nameView = (TextView) view.findViewById(R.id.drabetro_imageview_name);
		imageView = (ImageView) view.findViewById(R.id.drabetro_upimage);
		imageDeleteView = (ImageView) view.findViewById(R.id.drabetro_upimage_delete);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(view);
		setTag(signUpSettings);
	}
	
	public ImageView getImageView(){
		return imageView;
	}
	
	public ImageView getImageViewDel(){
		return imageDeleteView;
	}

	public void setActionSignUpField(FormField actionSignUpField) {
		this.actionSignUpField = actionSignUpField;
		// A need value of 1 marks the field as required: the label gets the MustWrite suffix and
		// its last bracketed part turns red, e.g. "(*)" in "Photo(*)" at indices 5 to 8. Any other
		// value appends ChooseWrite with no colour.
		if (actionSignUpField.getNeed() == 1) {
			String text = actionSignUpField.getText() + context.getString(R.string.MustWrite);

			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			builder.setSpan(redSpan, text.lastIndexOf("("), text.lastIndexOf(")") + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			this.nameView.setText(builder);

		} else {
			this.nameView.setText(actionSignUpField.getText() + context.getString(R.string.ChooseWrite));
		}
		signUpSettings.setShareTitle(actionSignUpField.getName());
		signUpSettings.setShareTag(actionSignUpField.getType());
		signUpSettings.setLikeCount(actionSignUpField.getNeed());
		signUpSettings.setViewCount(actionSignUpField.getLimit());
		signUpSettings.setShareUrl(actionSignUpField.getText());
		// A size limit of 0 leaves the tag's share count untouched.
		if (actionSignUpField.getSizeLimit() != 0) {
			signUpSettings.setShareCount(actionSignUpField.getSizeLimit());
		}
		signUpSettings.setShareUrl(actionSignUpField.getText());
	}
	
	public void setHasImage(boolean hasImage) {
		this.hasImage = hasImage;
	}

	public void setImagePath(String path) {
		signUpSettings.setShareDesc(path);
		imagePath = path;
	}
}
