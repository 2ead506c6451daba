/*
 * Static helpers that read the device locale and this app's version code through a Context.
 */
package com.zendevo.foscamnvr.util;

import android.content.Context;

import java.util.Locale;

public class AppInfoUtils {

	/** The system language with its country, e.g. "en-US". */
	public static String getLanguage(Context context) {
		Locale l = context.getResources().getConfiguration().locale;
		return l.getLanguage() + "-" + l.getCountry();
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// Any failure in the lookup returns 0 instead of throwing.
			return 0;
		}
	}
}
