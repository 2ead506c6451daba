/*
 * Builds a title-less white dialog in code: a centred message from a string resource above a row
 * of Cancel and OK buttons. The buttons do nothing until callers attach listeners, and nothing
 * here closes the dialog on a click.
 */
package com.zendevo.foscamnvr.userwidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevo.foscamnvr.R;

/**
 * Question dialog: a message with OK and (optional) Cancel. Dismissal is left to the click listeners.
 */
public class TipDialog extends Dialog {
	private Button btn_ok = null;
	private Button btn_cancel = null;

	public TipDialog(Context context, int msgResId, boolean cancelable, boolean showCancel) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// cancelable governs only Back and outside touches; it is independent of showCancel.
		setCancelable(cancelable);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad / 2);
		root.setBackgroundColor(Color.WHITE);
		TextView tv_msg = new TextView(context);
		tv_msg.setText(msgResId);
		tv_msg.setTextColor(Color.BLACK);
		tv_msg.setGravity(Gravity.CENTER);
		tv_msg.setPadding(0, 0, 0, pad);
		root.addView(tv_msg);
		LinearLayout buttons = new LinearLayout(context);
		btn_cancel = new Button(context);
		btn_cancel.setText(R.string.widget_cancel);
		// GONE rather than invisible, so OK takes the whole row when Cancel is hidden.
		btn_cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
		// Width 0 with equal weights splits the row evenly between the visible buttons.
		buttons.addView(btn_cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		btn_ok = new Button(context);
		btn_ok.setText(R.string.widget_ok);
		buttons.addView(btn_ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
	}

	/**
	 * A new listener replaces any earlier one on the same button.
	 */
	public void setOkBtnClick(View.OnClickListener l) {
		btn_ok.setOnClickListener(l);
	}

	public void setCancelBtnClick(View.OnClickListener l) {
		btn_cancel.setOnClickListener(l);
	}
}
