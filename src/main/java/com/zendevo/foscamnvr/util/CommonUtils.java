/*
 * Null-tolerant helpers for hiding the soft keyboard and for checking network connectivity.
 */
package com.zendevo.foscamnvr.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonUtils {

	public static void dismissKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		// With no focused view there is no window token to hide the keyboard from, so nothing
		// happens.
		View v = activity.getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public static boolean isNetWorkConnect(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
