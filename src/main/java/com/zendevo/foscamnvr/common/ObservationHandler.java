package com.zendevo.foscamnvr.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * Login handler of one NVR: a login reply (what 2000, arg1 = result) goes once to every
 * listener added since the last reply.
 */
public class ObservationHandler extends Handler {

	public interface OnLoginResult {
		void onLoginResult(int re);
	}

	private final ArrayList<OnLoginResult> mOnResults = new ArrayList<OnLoginResult>();

	public ObservationHandler() {
		super(Looper.getMainLooper());
	}

	public void addOnResult(OnLoginResult mOnResult) {
		synchronized (mOnResults) {
			if (mOnResult != null && !mOnResults.contains(mOnResult))
				mOnResults.add(mOnResult);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 2000)
			return;
		ArrayList<OnLoginResult> list;
		synchronized (mOnResults) {
			list = new ArrayList<OnLoginResult>(mOnResults);
			mOnResults.clear();
		}
		for (OnLoginResult l : list) {
			l.onLoginResult(msg.arg1);
		}
	}
}
