/*
 * Static helpers that read the app's package version, the screen size and the free space on
 * external storage. Failures are logged and turned into defaults (0 or an empty string) instead of
 * exceptions.
 */
package com.zendevo.foscamnvr.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

/**
 * Facts about the installed app and the phone.
 */
public class AppInfo {
	/**
	 * Shared by both version getters. A failed package manager lookup returns null, and each
	 * caller maps that null to its own default.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			Logs.e("AppInfo", "getPackageInfo " + e);
			return null;
		}
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** {width, height} of the screen in pixels. */
	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** Free bytes on the external storage (0 when it can't be read). */
	public static long getSDSize() {
		// Any error from building the StatFs or reading it reports 0 free bytes, which looks the
		// same as a full card.
		try {
			StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return sf.getAvailableBytes();
		} catch (Exception e) {
			Logs.e("AppInfo", "getSDSize " + e);
			return 0;
		}
	}
}
