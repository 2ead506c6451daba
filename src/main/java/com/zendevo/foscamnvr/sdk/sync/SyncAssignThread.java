/*
 * Commands are queued as Messages by the public send methods. Each Message carries the NVRInfo and
 * an optional ISyncNVRSDKAll callback in its Bundle. Until run() has created currHandler, messages
 * wait in noExeMsgList and are replayed at start. doMsg makes the FosNVRJNI call on this thread
 * and posts the result through mUIHandler to the callback method for that command. Login instead
 * reports to a Handler as what 2000.
 */
package com.zendevo.foscamnvr.sdk.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.daltavia.nvr.sdk.NVR_Node;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.ObservationHandler;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.util.DBCloudNVRUtil;
import com.zendevo.foscamnvr.util.NVRMath;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SDK command thread: init, login/logout, record, playback commands and discovery run here
 * one after another, in the order they were sent. Results go to the main thread.
 */
public class SyncAssignThread extends BaseSyncFilterThread {

	private static final String TAG = "SyncAssignThread";

	/**
	 * Timeout in ms passed to Logout.
	 */
	private static final int TIME_OUT = 1000;
	/**
	 * Timeout in ms passed to Login.
	 */
	private static final int LOGIN_TIME_OUT = 10000;
	/** PlayBackCmd commands. */
	private static final int PB_CMD_PAUSE = 1;
	private static final int PB_CMD_RESUME = 2;

	/**
	 * Carries command results and the pre-login finish callback onto the main thread.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	/**
	 * Called on the main thread once shutdownBeforeLogin has moved or closed the pre-login
	 * sessions.
	 */
	public interface OnFinishPreLogin {
		void onFinish();
	}

	/**
	 * Looper.prepare must come before currHandler is created, so the handler binds to this
	 * thread's queue. Creating it under the same lock that send takes means a sender either sees
	 * the handler or buffers its message, so no message is lost in between.
	 */
	public void run() {
		Looper.prepare();
		Logs.i(TAG, "SyncAssignThread start working");
		synchronized (noExeMsgList) {
			currHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					doMsg(msg);
				}
			};
			// Replayed in the order they were sent: init must run before the pre-logins.
			for (Message m : noExeMsgList) {
				currHandler.sendMessage(m);
			}
			noExeMsgList.clear();
		}
		// Processes queued commands here until the looper quits.
		Looper.loop();
	}

	private void doMsg(Message msg) {
		// nvr is null for messages built without an NVR, such as init, discovery and shutdown.
		final NVRInfo nvr = (NVRInfo) msg.getData().getSerializable("mNVRInfo");
		// Carries what, the result and the callback to the main-thread runnable posted at the end.
		HashMap<String, Object> paramHashMap = new HashMap<String, Object>();
		paramHashMap.put("what", msg.what);
		if (msg.getData().getSerializable("mISyncNVRSDKAll") != null) {
			paramHashMap.put("mISyncNVRSDKAll", msg.getData().getSerializable("mISyncNVRSDKAll"));
		}
		int re = -1;
		switch (msg.what) {
		case SyncConstant.MSG_SYNC_NVR_SDK_INIT:
			re = FosNVRJNI.Init();
			Logs.i(TAG, "FosNVRJNI.Init result==" + re);
			// Init, DeInit, login and shutdown return early, so no ISyncNVRSDKAll callback is
			// posted for them.
			return;
		case SyncConstant.MSG_SYNC_NVR_SDK_DEINIT:
			FosNVRJNI.DeInit();
			Logs.i(TAG, "FosNVRJNI.DeInit");
			return;
		case SyncConstant.MSG_SYNC_LOGIN_IN:
			// msg.obj is the optional reply Handler set by sendLoginMsg.
			login(nvr, (Handler) msg.obj);
			return;
		case SyncConstant.MSG_SYNC_LOGIN_OUT:
			re = logout(nvr);
			break;
		case SyncConstant.MSG_SYNC_RESUME_PLAYBACK:
		case SyncConstant.MSG_SYNC_PAUSE_PLAYBACK:
			// A negative search channel sends 0 as the channel argument; otherwise the value comes
			// from NVRMath.powerMethod(ch).
			int ch = nvr.mSearchRecord.search_record_channel;
			re = FosNVRJNI.PlayBackCmd(nvr.nvrSDKHandler,
					msg.what == SyncConstant.MSG_SYNC_PAUSE_PLAYBACK ? PB_CMD_PAUSE : PB_CMD_RESUME,
					ch < 0 ? 0 : NVRMath.powerMethod(ch), 0, 0);
			Logs.i(TAG, "FosNVRJNI.PlayBackCmd what==" + msg.what + ",result==" + re);
			break;
		case SyncConstant.MSG_SYNC_START_RECORD:
			// arg1 holds the channel and the Bundle holds videoPath, both set by
			// sendStartRecordCmdMsg.
			re = FosNVRJNI.StartRecord(nvr.nvrSDKHandler, msg.arg1, msg.getData().getString("videoPath"), 1);
			Logs.i(TAG, "FosNVRJNI.StartRecord channel==" + msg.arg1 + ",result==" + re);
			break;
		case SyncConstant.MSG_SYNC_STOP_RECORD:
			re = FosNVRJNI.StopRecord(nvr.nvrSDKHandler, msg.arg1);
			Logs.i(TAG, "FosNVRJNI.StopRecord channel==" + msg.arg1 + ",result==" + re);
			break;
		case SyncConstant.MSG_SYNC_OPEN_AUDIO:
		case SyncConstant.MSG_SYNC_CLOSE_AUDIO:
			// Audio comes with the video stream; there is nothing to open or close.
			re = 0;
			break;
		case SyncConstant.MSG_SYNC_DISCOVERY:
			// arg1 sets both the array size and the capacity passed to Discovery, and each slot
			// gets an empty NVR_Node before the call.
			NVR_Node[] nodes = new NVR_Node[msg.arg1];
			for (int i = 0; i < nodes.length; i++) {
				nodes[i] = new NVR_Node();
			}
			Integer count = new Integer(0);
			re = FosNVRJNI.Discovery(nodes, msg.arg1, count);
			Logs.i(TAG, "FosNVRJNI.Discovery result==" + re + ",count==" + count);
			// count and nodes reach onDiscovery through the parameter map.
			paramHashMap.put("count", count);
			paramHashMap.put("nodes", nodes);
			break;
		case SyncConstant.MSG_SYNC_STOP_DISCOVERY:
			re = FosNVRJNI.StopDiscovery();
			break;
		case SyncConstant.MSG_SYNC_RESTART_DISCOVERY:
			re = FosNVRJNI.RestartDiscovery();
			break;
		case SyncConstant.MSG_SHUT_DOWN_BEFORE_LOGIN:
			// The finish callback is posted only after every pre-login session has been moved or
			// logged out.
			shutdownBeforeLogin();
			final OnFinishPreLogin finish = (OnFinishPreLogin) msg.obj;
			if (finish != null) {
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						finish.onFinish();
					}
				});
			}
			return;
		default:
			return;
		}
		// Only the branches that break reach this point; the result is posted even when no
		// callback was given.
		paramHashMap.put("re", re);
		mUIHandler.post(new SyncRunnable(paramHashMap) {
			@Override
			public void run() {
				// Without a callback the result is dropped.
				ISyncNVRSDKAll t = (ISyncNVRSDKAll) paramHashMap.get("mISyncNVRSDKAll");
				if (t == null) {
					return;
				}
				int re = (Integer) paramHashMap.get("re");
				// Each case calls the callback method matching its command; logout maps to
				// onLoggout.
				switch ((Integer) paramHashMap.get("what")) {
				case SyncConstant.MSG_SYNC_LOGIN_OUT: t.onLoggout(re); break;
				case SyncConstant.MSG_SYNC_RESUME_PLAYBACK: t.onResumePlayBack(re); break;
				case SyncConstant.MSG_SYNC_PAUSE_PLAYBACK: t.onPausePlayBack(re); break;
				case SyncConstant.MSG_SYNC_START_RECORD: t.onStartRecord(re); break;
				case SyncConstant.MSG_SYNC_STOP_RECORD: t.onStopRecord(re); break;
				case SyncConstant.MSG_SYNC_OPEN_AUDIO: t.onOpenAudio(re); break;
				case SyncConstant.MSG_SYNC_CLOSE_AUDIO: t.onCloseAudio(re); break;
				case SyncConstant.MSG_SYNC_DISCOVERY:
					t.onDiscovery(re, (Integer) paramHashMap.get("count"), (NVR_Node[]) paramHashMap.get("nodes"));
					break;
				case SyncConstant.MSG_SYNC_STOP_DISCOVERY: t.onStopDiscovery(re); break;
				case SyncConstant.MSG_SYNC_RESTART_DISCOVERY: t.onRestartDiscovery(re); break;
				default: break;
				}
			}
		});
	}

	/**
	 * Creates the handle (credentials are bound here) unless one exists, then logs in. The handle
	 * stays after a failed login (code 16 still allows the password change); a logout releases it.
	 */
	private void login(NVRInfo nvr, Handler mHandler) {
		int re;
		if (nvr.nvrSDKHandler <= 0) {
			// conType 0 uses the IP and 1 the DDNS name; any other value passes an empty server
			// string together with the uid.
			String server = nvr.conType == 0 ? nvr.ip : (nvr.conType == 1 ? nvr.ddns : "");
			nvr.nvrSDKHandler = FosNVRJNI.Create(server, nvr.port, nvr.uid, 0, nvr.user, nvr.pwd, "", "");
			Logs.i(TAG, "FosNVRJNI.Create uid==" + nvr.uid + ",handle==" + nvr.nvrSDKHandler);
		}
		// A Create result of 0 or less is stored as -1 and reported as result -1, without trying
		// Login.
		if (nvr.nvrSDKHandler <= 0) {
			nvr.nvrSDKHandler = -1;
			re = -1;
		} else if (FosNVRJNI.CheckHandle(nvr.nvrSDKHandler) == 2) {
			re = 0;
		} else {
			re = FosNVRJNI.Login(nvr.nvrSDKHandler, new Integer(0), new Integer(0), LOGIN_TIME_OUT);
			Logs.i(TAG, "FosNVRJNI.Login uid==" + nvr.uid + ",result==" + re);
		}
		// Set to 1 for every outcome; logout and shutdownBeforeLogin reset it to 0.
		nvr.isSendLoginMsg = 1;
		// An explicit reply Handler wins; otherwise the NVR's currHandler is used. If neither
		// exists, the result is not reported.
		Handler h = mHandler != null ? mHandler : nvr.currHandler;
		if (h != null) {
			Message m = h.obtainMessage(2000);
			m.arg1 = re;
			h.sendMessage(m);
		}
	}

	/**
	 * Always clears isSendLoginMsg. With no handle it returns -1. Otherwise it logs out, releases
	 * the handle and sets it to -1, so the next login creates a new one.
	 */
	private int logout(NVRInfo nvr) {
		nvr.isSendLoginMsg = 0;
		if (nvr.nvrSDKHandler <= 0) {
			return -1;
		}
		FosNVRJNI.Logout(nvr.nvrSDKHandler, TIME_OUT);
		FosNVRJNI.Release(nvr.nvrSDKHandler);
		Logs.i(TAG, "FosNVRJNI.Logout uid==" + nvr.uid + ",handle==" + nvr.nvrSDKHandler);
		nvr.nvrSDKHandler = -1;
		return 0;
	}

	/**
	 * Sessions opened by the pre-login (Global.dbNVRInfoList) move to the equal device of the new
	 * cloud list (Global.mNVRInfoList); the others are logged out.
	 */
	private void shutdownBeforeLogin() {
		// Both Global lists are iterated as copies, so changes made to them elsewhere during the
		// loop do not disturb it.
		for (NVRInfo d : new ArrayList<NVRInfo>(Global.dbNVRInfoList)) {
			if (d.nvrSDKHandler <= 0) {
				continue;
			}
			NVRInfo to = null;
			for (NVRInfo c : new ArrayList<NVRInfo>(Global.mNVRInfoList)) {
				// The first equal device in the cloud list is taken.
				if (DBCloudNVRUtil.isEqual(c, d)) {
					to = c;
					break;
				}
			}
			// When the same object is in both lists, it keeps its session as is.
			if (to == d) {
				continue;
			}
			// A match without its own handle takes over the session, the login flag and, when set,
			// the event Handler. The old entry is emptied, so a later logout of it returns -1
			// instead of releasing the moved handle.
			if (to != null && to.nvrSDKHandler <= 0) {
				to.nvrSDKHandler = d.nvrSDKHandler;
				to.isSendLoginMsg = d.isSendLoginMsg;
				if (d.currHandler != null) {
					to.currHandler = d.currHandler;
				}
				d.nvrSDKHandler = -1;
				d.isSendLoginMsg = 0;
			} else {
				// With no match, or a match that already has its own handle, the pre-login session
				// is closed.
				logout(d);
			}
		}
	}

	/**
	 * Buffered messages are replayed in run() with sendMessage, so any delay given here does not
	 * apply to them.
	 */
	private void send(Message msg, long delay) {
		synchronized (noExeMsgList) {
			if (currHandler != null) {
				currHandler.sendMessageDelayed(msg, delay);
			} else {
				noExeMsgList.add(msg);
				Logs.e(TAG, "the thread start,but not work");
			}
		}
	}

	/**
	 * Each entry is added only when non-null, so doMsg reads a missing key as null and skips the
	 * callback.
	 */
	private Message build(int what, NVRInfo mNVRInfo, ISyncNVRSDKAll mISyncNVRSDKAll) {
		Message msg = new Message();
		msg.what = what;
		Bundle mBundle = new Bundle();
		if (mNVRInfo != null) {
			mBundle.putSerializable("mNVRInfo", mNVRInfo);
		}
		if (mISyncNVRSDKAll != null) {
			mBundle.putSerializable("mISyncNVRSDKAll", mISyncNVRSDKAll);
		}
		msg.setData(mBundle);
		return msg;
	}

	/**
	 * Init and DeInit report no result to any callback; only their log line shows the outcome.
	 */
	public void sendNVRInitMsg() {
		send(build(SyncConstant.MSG_SYNC_NVR_SDK_INIT, null, null), 0);
	}

	public void sendNVRDeInitMsg() {
		send(build(SyncConstant.MSG_SYNC_NVR_SDK_DEINIT, null, null), 0);
	}

	/**
	 * The result (what 2000, arg1 = login code) goes to mHandler, or to the NVR's own
	 * ObservationHandler when mHandler is null.
	 */
	public void sendLoginMsg(NVRInfo mNVRInfo, Handler mHandler) {
		// With no reply Handler and no NVR handler, an ObservationHandler is created here, so
		// login always has a target for what 2000.
		if (mHandler == null && mNVRInfo.currHandler == null) {
			mNVRInfo.currHandler = new ObservationHandler();
		}
		Message msg = build(SyncConstant.MSG_SYNC_LOGIN_IN, mNVRInfo, null);
		// The reply Handler travels in obj, not in the Bundle.
		msg.obj = mHandler;
		send(msg, 0);
	}

	public void sendLoggoutMsg(NVRInfo mNVRInfo, ISyncNVRSDKAll mISyncNVRSDKAll) {
		send(build(SyncConstant.MSG_SYNC_LOGIN_OUT, mNVRInfo, mISyncNVRSDKAll), 0);
	}

	/**
	 * The result reaches only the callback's onResumePlayBack, posted on the main thread.
	 */
	public void sendResumePlayBackMsg(NVRInfo mNVRInfo, Handler mHandler, ISyncNVRSDKAll mISyncNVRSDKAll) {
		send(build(SyncConstant.MSG_SYNC_RESUME_PLAYBACK, mNVRInfo, mISyncNVRSDKAll), 0);
	}

	/**
	 * The result reaches only the callback's onPausePlayBack, posted on the main thread.
	 */
	public void sendPausePlayBackMsg(NVRInfo mNVRInfo, Handler mHandler, ISyncNVRSDKAll mISyncNVRSDKAll) {
		send(build(SyncConstant.MSG_SYNC_PAUSE_PLAYBACK, mNVRInfo, mISyncNVRSDKAll), 0);
	}

	/**
	 * The channel travels in arg1 and videoPath in the Bundle, where doMsg reads them for
	 * StartRecord.
	 */
	public void sendStartRecordCmdMsg(NVRInfo mNVRInfo, int channel, String videoPath, Handler mHandler,
			ISyncNVRSDKAll mISyncNVRSDKAll) {
		Message msg = build(SyncConstant.MSG_SYNC_START_RECORD, mNVRInfo, mISyncNVRSDKAll);
		msg.arg1 = channel;
		msg.getData().putString("videoPath", videoPath);
		send(msg, 0);
	}

	/**
	 * The channel travels in arg1; the result reaches the callback's onStopRecord.
	 */
	public void sendStopRecordCmdMsg(NVRInfo mNVRInfo, int channel, Handler mHandler, ISyncNVRSDKAll mISyncNVRSDKAll) {
		Message msg = build(SyncConstant.MSG_SYNC_STOP_RECORD, mNVRInfo, mISyncNVRSDKAll);
		msg.arg1 = channel;
		send(msg, 0);
	}

	/**
	 * doMsg answers this with result 0 and calls the callback's onOpenAudio; no SDK call is made.
	 */
	public void sendOpenAudioCmdMsg(NVRInfo mNVRInfo, int channel, int type, Handler mHandler,
			ISyncNVRSDKAll mISyncNVRSDKAll) {
		Message msg = build(SyncConstant.MSG_SYNC_OPEN_AUDIO, mNVRInfo, mISyncNVRSDKAll);
		msg.arg1 = channel;
		send(msg, 0);
	}

	/**
	 * doMsg answers this with result 0 and calls the callback's onCloseAudio.
	 */
	public void sendCloseAudioCmdMsg(NVRInfo mNVRInfo, int channel, Handler mHandler, ISyncNVRSDKAll mISyncNVRSDKAll) {
		Message msg = build(SyncConstant.MSG_SYNC_CLOSE_AUDIO, mNVRInfo, mISyncNVRSDKAll);
		msg.arg1 = channel;
		send(msg, 0);
	}

	/** Reads the found NVRs (at most spacecount) after waiting time ms. */
	public void sendDiscoveryMsg(int spacecount, Integer outCount, int time, Handler mHandler,
			ISyncNVRSDKAll mISyncNVRSDKAll) {
		// No NVR is attached, and the wait time becomes the message delay; for example, time 3000
		// runs Discovery about three seconds after sending.
		Message msg = build(SyncConstant.MSG_SYNC_DISCOVERY, null, mISyncNVRSDKAll);
		msg.arg1 = spacecount;
		send(msg, time);
	}

	/**
	 * StopDiscovery's result reaches the callback's onStopDiscovery.
	 */
	public void sendStopDiscoveryMsg(Handler mHandler, ISyncNVRSDKAll mISyncNVRSDKAll) {
		send(build(SyncConstant.MSG_SYNC_STOP_DISCOVERY, null, mISyncNVRSDKAll), 0);
	}

	/**
	 * RestartDiscovery's result reaches the callback's onRestartDiscovery.
	 */
	public void sendRestartDiscoveryMsg(Handler mHandler, ISyncNVRSDKAll mISyncNVRSDKAll) {
		send(build(SyncConstant.MSG_SYNC_RESTART_DISCOVERY, null, mISyncNVRSDKAll), 0);
	}

	/**
	 * The message carries no NVR; the finish callback rides in obj and runs on the main thread
	 * after shutdownBeforeLogin.
	 */
	public void sendShutdownBeforLogin(OnFinishPreLogin mOnFinishPreLogin) {
		Message msg = build(SyncConstant.MSG_SHUT_DOWN_BEFORE_LOGIN, null, null);
		msg.obj = mOnFinishPreLogin;
		send(msg, 0);
	}
}
