/*
 * Delegates dp-to-pixel conversion to DisplayUtil, which rounds to the nearest pixel.
 */
package com.zendevo.foscamnvr.util;

import android.content.Context;

public class Utils {

	public static int dip2px(Context context, float dp) {
		return DisplayUtil.dip2px(context, dp);
	}
}
