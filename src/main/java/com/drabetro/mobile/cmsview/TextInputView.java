/*
 * Single-line form input driven by a ConfigItem. The hint is the item's name plus a required
 * marker, and the keyboard action either moves to the next field or finishes, depending on whether
 * this is the last item. validate checks the text against the item's required flag and, by alias,
 * against an email or phone format; on failure it focuses the input and passes a message to
 * AppUtils.setPageName. getParam returns the alias and getValue returns the raw text.
 */
package com.drabetro.mobile.cmsview;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.ConfigItem;
import com.drabetro.mobile.util.AppUtils;

public class TextInputView extends LinearLayout {
	private EditText editText;
	String hintSuffix = "";
	Activity activity;
	private ConfigItem formField;
	private boolean enabled = true;

	public TextInputView(Activity activity, ConfigItem formField, boolean isLastItem) {
		this(activity, null, formField, isLastItem);
	}

	public TextInputView(Activity activity, AttributeSet attrs, ConfigItem formField, boolean isLastItem) {
		super(activity, attrs);
		this.activity = activity;
		this.formField = formField;

		setOrientation(LinearLayout.VERTICAL);
		View view = LayoutInflater.from(activity).inflate(R.layout.drabetro_broke_editview, null, true);

		editText = (EditText) view.findViewById(R.id.drabetro_et_signle);
		editText.setVisibility(View.VISIBLE);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(view);

		// Required fields get "(必填)" ("required") appended to the hint.
		if (formField.isRequired()) {
			hintSuffix = hintSuffix + "(必填)";
		}

		editText.setHint(formField.getName() + hintSuffix);

		// The last field shows Done on the keyboard; earlier fields show Next.
		if (isLastItem) {
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} else {
			editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public boolean validate() {
		String value = getValue();
		String formType = formField.getAlias();
		String toastMsg = null;
		// An empty optional field passes at once; an empty required field builds the message
		// "<name>不能为空" (cannot be empty).
		if (AppUtils.isEmptyString(value)) {
			if (formField.isRequired()) {
				toastMsg = formField.getName() + "不能为空";
			} else {
				return true;
			}

			editText.requestFocus();
		} else {
			// Only the aliases "email" and "phone" get a format check; any other non-empty value
			// passes.
			if (formType.equals("email")) { // 验证Email合法性,不必填没填 默认可以通过
				if (AppUtils.isEmail(value)) {
					return true;
				} else {
					toastMsg = activity.getString(R.string.userEmailNotNull);
					editText.requestFocus();
				}
			} else if (formType.equals("phone")) { // 验证phone合法性,不必填没填 默认可以通过
				if (AppUtils.isPhoneNumber(value)) {
					return true;
				} else {
					toastMsg = activity.getString(R.string.BaolliaoAppPhoneNotillegal);
					editText.requestFocus();
				}
			} else {
				return true;
			}
		}
		// Reached only on failure, with toastMsg set by one of the three failing branches.
		AppUtils.setPageName(activity, toastMsg);
		return false;
	}

	public String getParam() {
		return formField.getAlias();
	}

	public String getValue() {
		return editText.getText().toString();
	}

}
