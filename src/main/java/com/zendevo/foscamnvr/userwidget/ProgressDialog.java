/*
 * Builds a title-less busy dialog in code: a white horizontal row holding a spinner, the message
 * taking the spare width, and a close label. A tap on the close label only calls the registered
 * OnCancelClickListener, which must do any dismissing. showClose and hideClose toggle that label,
 * which starts visible.
 */
package com.zendevo.foscamnvr.userwidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendevo.foscamnvr.R;

/**
 * Busy dialog: spinner, a text and an optional close button that reports onCancel().
 */
public class ProgressDialog extends Dialog {
	private TextView tv_content = null;
	private TextView tv_close = null;
	private OnCancelClickListener mOnCancelClickListener = null;

	public ProgressDialog(Context context, boolean cancelable) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(cancelable);
		// Outside touches never close the dialog; Back does only when cancelable is true.
		setCanceledOnTouchOutside(false);
		// 16 dp converted to pixels, e.g. 32 px at density 2.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setGravity(Gravity.CENTER_VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(Color.WHITE);
		root.addView(new ProgressBar(context));
		tv_content = new TextView(context);
		tv_content.setTextColor(Color.BLACK);
		tv_content.setPadding(pad, 0, pad, 0);
		// Width 0 with weight 1 lets the text take all the space the spinner and close label
		// leave.
		root.addView(tv_content, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		tv_close = new TextView(context);
		tv_close.setText(R.string.widget_close);
		tv_close.setTextColor(Color.DKGRAY);
		tv_close.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
		tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a tap on close does nothing.
				if (mOnCancelClickListener != null) {
					mOnCancelClickListener.onCancel();
				}
			}
		});
		root.addView(tv_close);
		setContentView(root);
		// A transparent window background leaves only the white row visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setContentText(String text) {
		tv_content.setText(text);
	}

	public void showClose() {
		tv_close.setVisibility(View.VISIBLE);
	}

	public void hideClose() {
		tv_close.setVisibility(View.GONE);
	}

	public void setOnCancelClickListener(OnCancelClickListener l) {
		this.mOnCancelClickListener = l;
	}

	public interface OnCancelClickListener {
		void onCancel();
	}
}
