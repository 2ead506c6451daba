/*
 * Static front end to a single SyncAssignThread. Each send method first makes sure the thread
 * exists, then forwards its arguments to the matching method on that thread. The thread is built
 * lazily and run on the Global.es executor. quitLooperSafely drops it, so the next send builds and
 * submits a fresh one.
 */
package com.zendevo.foscamnvr.sdk.sync;

import android.os.Handler;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.model.NVRInfo;

public class SyncNVRSDKUtil {

	/**
	 * Shared by all callers; null before the first send and after quitLooperSafely.
	 */
	private static SyncAssignThread mSyncNVRSDKThread = null;

	public static void judgeThreadNull() {
		if (mSyncNVRSDKThread == null) {
			mSyncNVRSDKThread = new SyncAssignThread();
			// Submitted to the executor rather than started directly, so it runs on one of that
			// pool's threads.
			Global.es.submit(mSyncNVRSDKThread);

		}
	}

	public static void sendNVRInitMsg() {
		judgeThreadNull();
		mSyncNVRSDKThread.sendNVRInitMsg();
	}

	/**
	 * The OnFinishPreLogin callback is passed through unchanged; when it fires is decided by
	 * SyncAssignThread.
	 */
	public static void sendShutdownBeforLogin(
			final SyncAssignThread.OnFinishPreLogin mOnFinishPreLogin) {
		judgeThreadNull();
		mSyncNVRSDKThread.sendShutdownBeforLogin(mOnFinishPreLogin);
	}

	public static void sendNVRDeInitMsg() {
		judgeThreadNull();
		mSyncNVRSDKThread.sendNVRDeInitMsg();
	}

	public static void sendLoginMsg(NVRInfo mNVRInfo, Handler mHandler) {
		judgeThreadNull();
		mSyncNVRSDKThread.sendLoginMsg(mNVRInfo, mHandler);
	}

	public static void sendLoggoutMsg(NVRInfo mNVRInfo,
			ISyncNVRSDKAll mISyncNVRSDKAll) {
		judgeThreadNull();
		mSyncNVRSDKThread.sendLoggoutMsg(mNVRInfo, mISyncNVRSDKAll);
	}

	public static void sendResumePlayBackMsg(NVRInfo mNVRInfo,
			Handler mHandler, ISyncNVRSDKAll mISyncNVRSDKAll) {
		judgeThreadNull();
		mSyncNVRSDKThread.sendResumePlayBackMsg(mNVRInfo, mHandler,
				mISyncNVRSDKAll);
	}

	public static void sendPausePlayBackMsg(NVRInfo mNVRInfo,
			Handler mHandler, ISyncNVRSDKAll mISyncNVRSDKAll) {
		judgeThreadNull();
		mSyncNVRSDKThread.sendPausePlayBackMsg(mNVRInfo, mHandler,
				mISyncNVRSDKAll);
	}

	public static void sendStartRecordCmdMsg(NVRInfo mNVRInfo, int channel,
                                             String videoPath, Handler mHandler, ISyncNVRSDKAll mISyncNVRSDKAll) {
		judgeThreadNull();
		mSyncNVRSDKThread.sendStartRecordCmdMsg(mNVRInfo, channel, videoPath,
                mHandler, mISyncNVRSDKAll);
	}

	/**
	 * This facade's sendStopRecordMsg and sendOpenAudioMsg map to sendStopRecordCmdMsg and
	 * sendOpenAudioCmdMsg on the thread.
	 */
	public static void sendStopRecordMsg(NVRInfo mNVRInfo, int channel,
			Handler mHandler, ISyncNVRSDKAll mISyncNVRSDKAll) {
		judgeThreadNull();
		mSyncNVRSDKThread.sendStopRecordCmdMsg(mNVRInfo, channel, mHandler,
				mISyncNVRSDKAll);
	}

	public static void sendOpenAudioMsg(NVRInfo mNVRInfo, int channel,
			int type, Handler mHandler, ISyncNVRSDKAll mISyncNVRSDKAll) {
		judgeThreadNull();
		mSyncNVRSDKThread.sendOpenAudioCmdMsg(mNVRInfo, channel, type,
                mHandler, mISyncNVRSDKAll);
	}

	public static void sendCloseAudioCmdMsg(NVRInfo mNVRInfo, int channel,
			Handler mHandler, ISyncNVRSDKAll mISyncNVRSDKAll) {
		judgeThreadNull();
		mSyncNVRSDKThread.sendCloseAudioCmdMsg(mNVRInfo, channel, mHandler,
				mISyncNVRSDKAll);
	}

	public static void quitLooperSafely() {
		if (mSyncNVRSDKThread != null) {
			mSyncNVRSDKThread.quitLooperSafely();
		}
		// Cleared right after the quit request, so a following send gets a new thread instead of
		// the one being stopped.
		mSyncNVRSDKThread = null;
	}

	/**
	 * outCount is an Integer object handed through unchanged; spacecount and time go to the thread
	 * as given.
	 */
	public static void sendDiscoveryMsg(int spacecount, Integer outCount,
			int time, Handler mHandler, ISyncNVRSDKAll mISyncNVRSDKAll) {
		judgeThreadNull();
		mSyncNVRSDKThread.sendDiscoveryMsg(spacecount, outCount, time, mHandler,
				mISyncNVRSDKAll);
	}

	public static void sendStopDiscoveryMsg(Handler mHandler,
			ISyncNVRSDKAll mISyncNVRSDKAll) {
		judgeThreadNull();
		mSyncNVRSDKThread.sendStopDiscoveryMsg(mHandler, mISyncNVRSDKAll);
	}

	public static void sendRestartDiscoveryMsg(Handler mHandler,
			ISyncNVRSDKAll mISyncNVRSDKAll) {
		judgeThreadNull();
		mSyncNVRSDKThread.sendRestartDiscoveryMsg(mHandler, mISyncNVRSDKAll);
	}

}
