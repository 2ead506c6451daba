/*
 * Shows short and long Toast messages from string resources or plain text. It keeps one static
 * Toast, so a new tip cancels the one on screen instead of queueing behind it.
 */
package com.zendevo.foscamnvr.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast messages; one shared Toast, replaced by each new tip. A null Context shows nothing.
 */
public class Tip {
	private static Toast mToast;

	/**
	 * A gravity of 0 keeps the platform's default toast position. Any other value places the toast
	 * with that gravity and the given vertical offset.
	 */
	private static void showToast(Context context, CharSequence text, int duration, int gravity, int yOffset) {
		if (context == null || text == null)
			return;
		toastCancel();
		// The application Context keeps the static Toast from holding on to an Activity.
		mToast = Toast.makeText(context.getApplicationContext(), text, duration);
		if (gravity != 0)
			mToast.setGravity(gravity, 0, yOffset);
		mToast.show();
	}

	public static void show(Context context, int resId) {
		if (context != null)
			showToast(context, context.getString(resId), Toast.LENGTH_SHORT, 0, 0);
	}

	public static void show(Context context, String text) {
		showToast(context, text, Toast.LENGTH_SHORT, 0, 0);
	}

	public static void showBottom(Context context, int resId, int yOffset) {
		if (context != null)
			showToast(context, context.getString(resId), Toast.LENGTH_SHORT,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, yOffset);
	}

	/** Longer tip for errors and results the user must notice. */
	public static void showWarning(Context context, int resId) {
		if (context != null)
			showToast(context, context.getString(resId), Toast.LENGTH_LONG, Gravity.CENTER, 0);
	}

	/**
	 * Does nothing when no tip is showing. Clearing the field lets the next tip start fresh.
	 */
	public static void toastCancel() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}
}
