package com.zendevo.foscamnvr.common;

import android.content.Context;

import com.daltavia.nvr.sdk.FosNVRJNI;

/**
 * Hidden log switch: TAP_COUNT quick taps on a label turn the SDK and app logs on or off.
 * On the live view (videoLog = true) counting runs only between startCalc and stopCalc, and
 * the per-frame video logs switch too.
 */
public class LogLevelSet {
	private static final int TAP_COUNT = 7;
	private static final long TAP_GAP = 1000;
	private static LogLevelSet instance;

	private boolean isCalc = false;
	private int count = 0;
	private long lastTime = 0;

	public static synchronized LogLevelSet getInstance() {
		if (instance == null)
			instance = new LogLevelSet();
		return instance;
	}

	public void startCalc(Context context) {
		isCalc = true;
		count = 0;
	}

	public void stopCalc() {
		isCalc = false;
		count = 0;
	}

	public void setLevel(Context context, boolean videoLog) {
		if (videoLog && !isCalc)
			return;
		long now = System.currentTimeMillis();
		count = (now - lastTime > TAP_GAP) ? 1 : count + 1;
		lastTime = now;
		if (count < TAP_COUNT)
			return;
		count = 0;
		Global.isNeedLog = !Global.isNeedLog;
		if (videoLog)
			Logs.isVideoSurfaceViewLog = Global.isNeedLog;
		FosNVRJNI.SetLogLevel(Global.isNeedLog ? 7 : 0);
		Logs.i("LogLevelSet", "isNeedLog==" + Global.isNeedLog);
		Tip.show(context, "log " + (Global.isNeedLog ? "on" : "off"));
	}
}
