/*
 * A masked password field with a button, inflated from input_and_button, that caps input at 16
 * characters. Holding the button down shows the typed text and releasing it masks it again. Only
 * the (Context, AttributeSet) constructor inflates the layout and finds the children, which every
 * other method here relies on.
 */
package com.drabetro.mobile.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.drabetro.mobile.R;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ToastUtil;

public class EditPasswordView extends LinearLayout{
	EditText inputEdit;
	ImageButton clearButton;
	Context context;
	TextWatcher lengthWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Past 16 characters the last one is deleted and a warning shown. Deleting inside
			// afterTextChanged fires it again, so pasting 20 characters trims one at a time down
			// to 16, warning each time.
			if (s.length() > 0) {
				int lastword = s.length() - 1;
				if (s.length() > 16) {
					s.delete(lastword, lastword + 1);
					ToastUtil.showLongToast(context, "16个字符以内有效");
				}
			}
		}
	};
	public EditPasswordView(Context context){
		super(context);
	}
	public EditPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.input_and_button, this, true);
		this.context=context;
		initViews();
		
	}
	private void initViews() {
		clearButton = (ImageButton) findViewById(R.id.clear_edit);
		inputEdit = (EditText) findViewById(R.id.input_edit);
		inputEdit.setHint("长度小于16的有效密码");
		inputEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		inputEdit.addTextChangedListener(lengthWatcher);
		clearButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch down shows plain text and touch up masks it; returning true consumes the
				// touch, so the button never gets a click.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					inputEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					break;

				case MotionEvent.ACTION_UP:
					inputEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					break;
				default:
					break;
				}
				// Puts the cursor back at the end of the text after the transformation switch.
				if (!AppUtils.isEmptyString(inputEdit.getText().toString()))
					Selection.setSelection(inputEdit.getText(), inputEdit.getText().toString().length());
				return true;
			}
		});
	}
	public void addTextWatcher(TextWatcher watcher){
		inputEdit.addTextChangedListener(watcher);
	}
	public String getText() {
		return inputEdit.getText().toString();
	}
	/**
	 * Key events go to the inner field, not to this layout.
	 */
	@Override
	public void setOnKeyListener(OnKeyListener l) {
		inputEdit.setOnKeyListener(l);
	}
}
