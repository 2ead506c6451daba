package com.zendevo.foscamnvr.common;

import android.util.Log;

/**
 * App log. Audio/video frame logs are written only while Global.isNeedLog is on.
 */
public class Logs {
	/** Per-frame logs of VideoSurfaceView; switched by LogLevelSet. */
	public static boolean isVideoSurfaceViewLog = false;

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void audio_i(String tag, String msg) {
		if (Global.isNeedLog)
			Log.i(tag, String.valueOf(msg));
	}

	public static void video_i(String tag, String msg) {
		if (Global.isNeedLog)
			Log.i(tag, String.valueOf(msg));
	}

	public static void video_e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
