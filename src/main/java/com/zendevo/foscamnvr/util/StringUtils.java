package com.zendevo.foscamnvr.util;

import android.content.Context;

public class StringUtils {

	/** The text of resBefore, then middle, then the text of resAfter. */
	public static String getJointStr(Context context, int resBefore, String middle, int resAfter) {
		return context.getString(resBefore) + (middle == null ? "" : middle) + context.getString(resAfter);
	}
}
