package com.zendevo.foscamnvr.common;

/**
 * Shared keys and ids.
 */
public class Constant {
	/** Channel id of the re-encoded split stream for Start/StopRecord (past the last real channel). */
	public static final int MAXCHANNEL = Global.MAX_CHANNELS;
	/** Intent extra: date picked in the calendar ("yyyy-MM-dd"). */
	public static final String CALENDAR_CLICK_DATE = "calendar_click_date";
	/** Preference key prefixes, followed by the NVR mac. */
	public static final String AUDIO = "audio_";
	public static final String ERESOLUTION = "eresolution_";
}
