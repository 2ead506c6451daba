package com.zendevo.foscamnvr.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.sdk.sync.SyncNVRSDKUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SystemUtil {

	private static final String TAG = "SystemUtil";

	/** How long the app may stay in the background before every NVR is logged out. */
	private static final long LOGOUT_DELAY = 60 * 1000;

	private static Handler mLogoutHandler = new Handler(Looper.getMainLooper());

	private static Runnable mLogoutAll = new Runnable() {
		@Override
		public void run() {
			Logs.i(TAG, "app in background, logout all NVR");
			for (NVRInfo info : Global.mNVRInfoList) {
				SyncNVRSDKUtil.sendLoggoutMsg(info, null);
			}
		}
	};

	public static void scheduleAllLoggout(Context context) {
		mLogoutHandler.removeCallbacks(mLogoutAll);
		mLogoutHandler.postDelayed(mLogoutAll, LOGOUT_DELAY);
	}

	public static void cancelScheduleAllLoggout(Context context) {
		mLogoutHandler.removeCallbacks(mLogoutAll);
	}

	/** Whether this app's process is the one in the foreground. */
	public static boolean isFrontground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo p : list) {
			if (p.processName.equals(context.getPackageName())) {
				return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	public static void goBack(Activity activity) {
		activity.finish();
	}

	public static void gotoActivity(Activity activity, Class<?> cls, boolean isFinish) {
		gotoActivity(activity, cls, isFinish, null);
	}

	/** Starts cls with the extras; finishes the current activity when isFinish. */
	public static void gotoActivity(Activity activity, Class<?> cls, boolean isFinish, Map<String, Serializable> extras) {
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			for (Map.Entry<String, Serializable> e : extras.entrySet()) {
				intent.putExtra(e.getKey(), e.getValue());
			}
		}
		activity.startActivity(intent);
		if (isFinish) {
			activity.finish();
		}
	}

	/** Whether the UI language is Chinese. */
	public static boolean isLunarSetting() {
		return Locale.getDefault().getLanguage().equals("zh");
	}

	public static boolean isSupportHardDecode() {
		return Build.VERSION.SDK_INT >= 16;
	}

	/** Pages needed to show channels at perScreen per page (rounded up). */
	public static int calcAllScreen(int channels, int perScreen) {
		return (channels + perScreen - 1) / perScreen;
	}

	/** Puts fragment into the container; isAllowStateLoss commits even after the state was saved. */
	public static void showFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean isAllowStateLoss) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		ft.replace(containerId, fragment);
		if (isAllowStateLoss) {
			ft.commitAllowingStateLoss();
		} else {
			ft.commit();
		}
	}
}
