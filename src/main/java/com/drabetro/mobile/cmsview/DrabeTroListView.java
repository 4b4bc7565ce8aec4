/*
 * Form row for a choice field: a label above a ListView of the field's options, with a ShareInfo
 * tag that records the field's name, type, need flag, limit and text. The constructor only
 * inflates the layout and sets up the empty list, and bindData must be called to fill the row.
 * bindData chooses the label wording from the limit and the single-choice flag, then installs
 * either a single-choice or a multi-choice adapter that receives the same ShareInfo;
 * MultiChoiceAdapter writes the joined selected values into it.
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.Choice;
import com.drabetro.mobile.model.FormField;
import com.drabetro.mobile.model.ShareInfo;

import java.util.ArrayList;

public class DrabeTroListView extends LinearLayout {
	Context context;

	private ShareInfo signUpSettings;
	private FormField actionSignUpField;
	private TextView nameView;
	private ListView listView;
	private ArrayList<Choice> items;

	public FormField getActionSignUpField() {
		return this.actionSignUpField;
	}

	public ListView getListView() {
		return listView;
	}

	public DrabeTroListView(Context context) {
		this(context, null);
	}

	public DrabeTroListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		signUpSettings = new ShareInfo();
		signUpSettings.setSortOrder(3);
		setOrientation(LinearLayout.VERTICAL);

		View view = LayoutInflater.from(context).inflate(R.layout.drabetro_listview_combin, null, true);
		nameView = (TextView) view.findViewById(R.id.drabetro_listview_name);
		listView = (ListView) view.findViewById(R.id.drabetro_choiceList);
		// A transparent selector and a zero cache colour hint keep rows from drawing a press
		// highlight or a solid background while scrolling.
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0x00000000);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(view);
		setTag(signUpSettings);
	}

	public void bindData(FormField actionSignUpField, int selectCount, int isSigle) {
		this.actionSignUpField = actionSignUpField;
		// The options list is kept by reference and handed to the adapter unchanged.
		items = actionSignUpField.getOptions();
		boolean single = false;
		// A selectCount of 0 means no limit and takes precedence over isSigle. It becomes the
		// option count, so 5 options allow up to 5 checks, and the label carries no number.
		if (selectCount == 0) { // 选择
			selectCount = items.size();
			if (actionSignUpField.getNeed() != 1) {
				this.nameView.setText(actionSignUpField.getText() + context.getString(R.string.ChooseWrite));
			} else {
				String text = actionSignUpField.getText() + context.getString(R.string.MustWrite);

				SpannableStringBuilder builder = new SpannableStringBuilder(text);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
				builder.setSpan(redSpan, text.lastIndexOf("("), text.lastIndexOf(")") + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				this.nameView.setText(builder);
			}

		} else if (isSigle != 0) {// 单选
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
		signUpSettings.setShareTitle(actionSignUpField.getName());
		signUpSettings.setShareTag(actionSignUpField.getType());
		signUpSettings.setLikeCount(actionSignUpField.getNeed());
		signUpSettings.setViewCount(actionSignUpField.getLimit());
		signUpSettings.setShareUrl(actionSignUpField.getText());

		// Both adapters get the final selectCount as their maximum and the same tag object as this
		// view.
		BaseAdapter adapter = single ? new SingleChooseAdapter(items, context, selectCount, signUpSettings) : new MultiChoiceAdapter(items, context, selectCount, signUpSettings);
		listView.setAdapter(adapter);
	}

}
