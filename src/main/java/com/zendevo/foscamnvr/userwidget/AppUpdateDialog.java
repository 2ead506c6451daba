/*
 * Builds a title-less update prompt from the app_update_dialog layout: the constructor sets the
 * message and shows or hides each button, and the caller then sets button texts and click
 * listeners. Nothing here dismisses the dialog on a click, so the caller's listeners have to.
 */
package com.zendevo.foscamnvr.userwidget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zendevo.foscamnvr.R;

/**
 * Plain dialog offering an app update. Without the cancel button (a mandatory update) it cannot be
 * closed with Back either.
 */
public class AppUpdateDialog extends Dialog {

	private Button btn_ok;
	private Button btn_cancel;

	public AppUpdateDialog(Context context, String text, boolean showOk, boolean showCancel) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_update_dialog);
		((TextView) findViewById(R.id.tv_app_update_text)).setText(text);
		btn_ok = (Button) findViewById(R.id.btn_app_update_ok);
		btn_cancel = (Button) findViewById(R.id.btn_app_update_cancel);
		btn_ok.setVisibility(showOk ? View.VISIBLE : View.GONE);
		btn_cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
		// With the cancel button hidden, neither Back nor a touch outside can close the dialog, so
		// OK (or the caller) is the only way out.
		setCancelable(showCancel);
	}

	public void setOKText(String text) {
		btn_ok.setText(text);
	}

	public void setCancelText(String text) {
		btn_cancel.setText(text);
	}

	public void setOkBtnClick(View.OnClickListener l) {
		btn_ok.setOnClickListener(l);
	}

	public void setCancelBtnClick(View.OnClickListener l) {
		btn_cancel.setOnClickListener(l);
	}
}
