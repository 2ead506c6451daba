package com.zendevo.foscamnvr.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler of a screen that holds the Activity weakly; messages reach
 * handleMessage(Message, Activity) only while the Activity is alive.
 */
public class BaseHandler extends Handler {
	private final WeakReference<Activity> mActivity;

	public BaseHandler(Activity tActivity) {
		mActivity = new WeakReference<Activity>(tActivity);
	}

	@Override
	public void handleMessage(Message msg) {
		Activity tActivity = mActivity.get();
		if (tActivity != null) {
			handleMessage(msg, tActivity);
		}
	}

	public void handleMessage(Message msg, Activity tActivity) {
	}
}
