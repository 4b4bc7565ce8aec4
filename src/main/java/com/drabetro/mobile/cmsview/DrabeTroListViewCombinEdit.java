/*
 * Form row for a choice field built on edit adapters. It inflates the same list layout as
 * DrabeTroListView, tags itself with a ShareInfo of sort order 4, and waits for bindData. bindData
 * copies the field's metadata to the tag, writes the label using the same three cases, and
 * installs SingleChooseEditAdapter or MultiChooseEditAdapter with the final limit and the shared
 * tag. Only the multi-choice adapter is kept in a field; the single-choice one is held only by the
 * list view.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.Choice;
import com.drabetro.mobile.model.FormField;
import com.drabetro.mobile.model.ShareInfo;

import java.util.ArrayList;

public class DrabeTroListViewCombinEdit extends LinearLayout {
	Context context;

	private ShareInfo signUpSettings;
	private FormField actionSignUpField;
	private TextView nameView;
	private ListView listView;
	/**
	 * Set only when bindData takes the multi-choice path. It stays null before any bind or after a
	 * single-choice bind, and a later multi-choice bind replaces it.
	 */
	private MultiChooseEditAdapter adapter;
	private ArrayList<Choice> items;

	public FormField getActionSignUpField() {
		return this.actionSignUpField;
	}

	public ListView getListView() {
		return listView;
	}

	public DrabeTroListViewCombinEdit(Context context) {
		this(context, null);

	}

	public DrabeTroListViewCombinEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		signUpSettings = new ShareInfo();
		signUpSettings.setSortOrder(4);
		setOrientation(LinearLayout.VERTICAL);

		View view = LayoutInflater.from(context).inflate(R.layout.drabetro_listview_combin, null, true);
		nameView = (TextView) view.findViewById(R.id.drabetro_listview_name);
		listView = (ListView) view.findViewById(R.id.drabetro_choiceList);
		listView.setSelector(R.color.transparent);
		// A transparent selector and a zero cache hint stop the list from painting press
		// highlights or a solid background while scrolling.
		listView.setCacheColorHint(0x00000000);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setTag(signUpSettings);
		this.addView(view);
		

	}

	/**
	 * Same labelling rules as DrabeTroListView, but with edit adapters; the settings are written
	 * before the label so they are set even if span setup throws.
	 */
	public void bindData(FormField actionSignUpField, int selectCount, int isSigle) {
		items = actionSignUpField.getOptions();
		this.actionSignUpField = actionSignUpField;
		signUpSettings.setShareTitle(actionSignUpField.getName());
		signUpSettings.setShareTag(actionSignUpField.getType());
		signUpSettings.setLikeCount(actionSignUpField.getNeed());
		signUpSettings.setViewCount(actionSignUpField.getLimit());
		signUpSettings.setShareUrl(actionSignUpField.getText());

		boolean single = false;
		// A zero limit means every option may be chosen and overrides isSigle; e.g. 4 options set
		// selectCount to 4 and select the multi-choice adapter.
		if (selectCount == 0) {
			selectCount = items.size();
			if (actionSignUpField.getNeed() != 1) {
				this.nameView.setText(actionSignUpField.getText() + context.getString(R.string.ChooseWrite));
			} else {
				// Required label: the text from the last "(" through the last ")" is coloured red.
				// The MustWrite string therefore has to contain both brackets, because setSpan
				// rejects a negative start index.
				String text = actionSignUpField.getText() + context.getString(R.string.MustWrite);

				SpannableStringBuilder builder = new SpannableStringBuilder(text);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
				builder.setSpan(redSpan, text.lastIndexOf("("), text.lastIndexOf(")") + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				this.nameView.setText(builder);

			}
		} else if (isSigle != 0) {
			if (actionSignUpField.getNeed() == 1) {
				String text1 = actionSignUpField.getText() + context.getString(R.string.RadioMustWriteNumber);
				SpannableStringBuilder builder1 = new SpannableStringBuilder(text1);
				ForegroundColorSpan redSpan1 = new ForegroundColorSpan(Color.RED);
				builder1.setSpan(redSpan1, text1.lastIndexOf("("), text1.lastIndexOf(")") + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				this.nameView.setText(builder1);
			} else {
				this.nameView.setText(actionSignUpField.getText() + context.getString(R.string.RadioChooseWriteNumber));
			}
			single = true;

		} else {
			if (actionSignUpField.getNeed() != 1) {
				this.nameView.setText(actionSignUpField.getText() + context.getString(R.string.ChooseWriteNumber) + selectCount + context.getString(R.string.Item));
			} else {
				String text1 = actionSignUpField.getText() + context.getString(R.string.MustWriteNumber) + selectCount + context.getString(R.string.Item);
				SpannableStringBuilder builder1 = new SpannableStringBuilder(text1);
				ForegroundColorSpan redSpan1 = new ForegroundColorSpan(Color.RED);
				builder1.setSpan(redSpan1, text1.lastIndexOf("("), text1.lastIndexOf(")") + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				this.nameView.setText(builder1);
			}
		}
		if (single) {
			SingleChooseEditAdapter singleAdapter = new SingleChooseEditAdapter(items, context, selectCount, signUpSettings);
			this.listView.setAdapter(singleAdapter);
		} else {
			adapter = new MultiChooseEditAdapter(items, context, selectCount, signUpSettings);
			this.listView.setAdapter(adapter);
		}
	}
}
