/*
 * Copies a ScreenSplitInfo by assigning its six fields to a new instance; a null source gives
 * null.
 */
package com.zendevo.foscamnvr.util;

import com.daltavia.nvr.sdk.ScreenSplitInfo;

public class ScreenSplitInfoFactory {

	/** A copy of the split-screen info; null for null. */
	public static ScreenSplitInfo create(ScreenSplitInfo src) {
		if (src == null) {
			return null;
		}
		ScreenSplitInfo s = new ScreenSplitInfo();
		s.version = src.version;
		s.screen_type = src.screen_type;
		s.resolution = src.resolution;
		s.ch_bit = src.ch_bit;
		s.pqmode = src.pqmode;
		s.liveORpb = src.liveORpb;
		return s;
	}
}
