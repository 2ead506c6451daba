/*
 * Wraps a single-line EditText whose password input type masks typed characters, laid out at full
 * width inside a LinearLayout.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Password field: a masked EditText (et_password_input) filling the view.
 */
public class PassWordInput extends LinearLayout {
	/**
	 * Public so callers read and change the text directly. Every constructor creates it, so it is
	 * not null after construction.
	 */
	public EditText et_password_input = null;

	public PassWordInput(Context context) {
		super(context);
		init(context);
	}

	public PassWordInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		et_password_input = new EditText(context);
		et_password_input.setSingleLine(true);
		et_password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		addView(et_password_input, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Takes a string resource id, not literal text.
	 */
	public void setPasswordInput(int hintResId) {
		et_password_input.setHint(hintResId);
	}
}
