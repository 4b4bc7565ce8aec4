/*
 * Form row for a text field: a label plus either a single-line or a multi-line input, chosen once
 * in the constructor, with a ShareInfo of sort order 1 as the view's tag. A text watcher copies
 * each edit into the tag's description, so after any edit the tag holds the current input.
 * setActionSignUpField writes the label, an optional length hint and the field's metadata into the
 * tag. getValue reads the live text directly from the input.
 */
package com.drabetro.mobile.cmsview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.FormField;
import com.drabetro.mobile.model.ShareInfo;
import com.drabetro.mobile.util.AppUtils;

public class EditFieldView extends LinearLayout {
	Context context;

	private ShareInfo signUpSettings;
	private FormField actionSignUpField;
	private TextView nameView;
	private EditText inputView;

	public FormField getActionSignUpField() {
		return this.actionSignUpField;
	}

	public String getValue() {
		return inputView.getText().toString();
	}

	public EditFieldView(Context context, boolean isSigle) {
		this(context, null, isSigle);
	}

	public EditFieldView(Context context, AttributeSet attrs, boolean isSigle) {
		super(context, attrs);

		this.context = context;
		signUpSettings = new ShareInfo();
		signUpSettings.setSortOrder(1);
		setOrientation(LinearLayout.VERTICAL);

		View view = LayoutInflater.from(context).inflate(R.layout.drabetro_editview, null, true);
		nameView = (TextView) view.findViewById(R.id.drabetro_et_name);
		// When isSigle is true, the single-line input is kept and the multi-line one is hidden;
		// when false, the reverse. Exactly one of the two is used and shown.
		if (isSigle) {
			inputView = (EditText) view.findViewById(R.id.drabetro_et_signle);
			(view.findViewById(R.id.drabetro_et_mult)).setVisibility(View.GONE);
		} else {
			inputView = (EditText) view.findViewById(R.id.drabetro_et_mult);
			(view.findViewById(R.id.drabetro_et_signle)).setVisibility(View.GONE);
		}

		// Only the chosen input shows.
		inputView.setVisibility(View.VISIBLE);

		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(view);
		setTag(signUpSettings);
		inputView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text that AppUtils.isEmptyString judges empty is stored as "" rather than as the
				// raw text.
				if (!AppUtils.isEmptyString(s.toString())) {
					signUpSettings.setShareDesc(s.toString());
				} else {
					signUpSettings.setShareDesc("");
				}
			}
		});
	}

	public void setActionSignUpField(FormField actionSignUpField) {
		this.actionSignUpField = actionSignUpField;
		// A need value of 1 makes the label required: the last bracketed part of text + MustWrite
		// is painted red, e.g. "(*)" in "Name(*)" at indices 4 to 7.
		if (actionSignUpField.getNeed() == 1) {
			String text = actionSignUpField.getText() + context.getString(R.string.MustWrite);

			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			builder.setSpan(redSpan, text.lastIndexOf("("), text.lastIndexOf(")") + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			this.nameView.setText(builder);

		} else {
			this.nameView.setText(actionSignUpField.getText() + context.getString(R.string.ChooseWrite));
		}
		// A positive limit becomes a hint of the count followed by "字以内" (within that many
		// characters), e.g. limit 50 shows "50字以内". A limit of 0 or less leaves the hint
		// unchanged.
		if (actionSignUpField.getLimit() > 0) {
			this.inputView.setHint(actionSignUpField.getLimit() + "字以内");
		}
		signUpSettings.setShareTitle(actionSignUpField.getName());
		signUpSettings.setShareTag(actionSignUpField.getType());
		signUpSettings.setLikeCount(actionSignUpField.getNeed());
		signUpSettings.setViewCount(actionSignUpField.getLimit());
		signUpSettings.setShareUrl(actionSignUpField.getText());
	}
}
