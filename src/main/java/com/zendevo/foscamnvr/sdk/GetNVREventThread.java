/*
 * Polls the native SDK every 100 ms for events of the NVR returned by the handler's getNVRInfo and
 * forwards each received event as a Message whose what is the event id and whose obj is the
 * FosEvent_Data. endGetEvent and beginGetEvent pause and resume polling while the thread keeps
 * looping; stopThreadAll ends the loop.
 */
package com.zendevo.foscamnvr.sdk;

import android.os.Message;
import android.os.SystemClock;

import com.daltavia.nvr.sdk.FosEvent_Data;
import com.daltavia.nvr.sdk.FosNVRJNI;

public class GetNVREventThread extends Thread {

	private static final String TAG = "GetNVREventThread";
	private int GET_EVENT_SLEEP_TIME = 100;
	private volatile boolean isRun = true;
	private NVREventListHandler currHandler;
	private FosEvent_Data mQCMsg;
	private Message msg = null;
	private volatile boolean isRunAll = true;

	public GetNVREventThread(NVREventListHandler currHandler) {
		this.currHandler = currHandler;
	}

	public void beginGetEvent() {
		isRun = true;
	}

	public void endGetEvent() {
		isRun = false;
	}

	public void stopThreadAll() {
		isRunAll = false;
	}

	@Override
	public void run() {
		// Both flags are reset on start, so stopThreadAll or endGetEvent called before start has
		// no effect.
		isRun = true;
		isRunAll = true;

		while (isRunAll) {

			// Waits without polling until the handler reports an NVR with a positive SDK handle
			// and polling is enabled.
			if (currHandler.getNVRInfo() == null
					|| currHandler.getNVRInfo().nvrSDKHandler <= 0 || !isRun) {
				SystemClock.sleep(GET_EVENT_SLEEP_TIME);
				continue;
			}

			mQCMsg = new FosEvent_Data();
			mQCMsg.id = -1;
			mQCMsg.data = null;
			mQCMsg.len = 0;

			int res = FosNVRJNI.GetEvent(
					currHandler.getNVRInfo().nvrSDKHandler, mQCMsg);
			// Only successful reads that carry data are forwarded.
			if (res == 0 && mQCMsg != null && mQCMsg.data != null) {
				if (null != currHandler) {
					msg = Message.obtain();
					msg.what = mQCMsg.id;
					msg.obj = mQCMsg;
					currHandler.sendMessage(msg);
				}
			}

			SystemClock.sleep(GET_EVENT_SLEEP_TIME);
		}
	}
}
