// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): sends nothing, only counts calls.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static int resumeCount = 0;
	public static int pauseCount = 0;
	public static int pageStartCount = 0;
	public static int pageEndCount = 0;

	public static synchronized void onResume(Context context) {
		resumeCount++;
	}

	public static synchronized void onPause(Context context) {
		pauseCount++;
	}

	public static synchronized void onPageStart(String page) {
		pageStartCount++;
	}

	public static synchronized void onPageEnd(String page) {
		pageEndCount++;
	}
}
