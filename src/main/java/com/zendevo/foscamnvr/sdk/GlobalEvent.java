/*
 * Keeps one lazily built instance that owns a single event thread and the handler it reports to.
 * Callers register INVREventMsg listeners on that handler, call beginGetEvent with the NVR to
 * start fetching, and call endGetEvent to pause. getInstance also restarts the thread whenever it
 * is not alive. stopThreadAll drops the thread for good, after which begin, end and the restart in
 * getInstance all do nothing.
 */
package com.zendevo.foscamnvr.sdk;

import android.os.Message;

import com.zendevo.foscamnvr.model.NVRInfo;

public class GlobalEvent {

	private GetNVREventThread mGetNVREventThread = null;
	private BaseHandler mBaseVideoHandler = new BaseHandler();

	private GlobalEvent() {
		mGetNVREventThread = new GetNVREventThread(mBaseVideoHandler);
	}

	/**
	 * A thread that is not alive was either never started or has finished. start succeeds only in
	 * the first case; on a finished thread it throws, so the catch falls back to beginGetEvent.
	 */
	public static GlobalEvent getInstance() {
		if (GlobalEventCreate.mInstance.mGetNVREventThread != null
				&& (!GlobalEventCreate.mInstance.mGetNVREventThread.isAlive())) {
			GlobalEventCreate.mInstance.mGetNVREventThread.endGetEvent();
			try {
				GlobalEventCreate.mInstance.mGetNVREventThread.start();
			} catch (Exception e) {
				GlobalEventCreate.mInstance.mGetNVREventThread.beginGetEvent();
			}
		}
		return GlobalEventCreate.mInstance;
	}

	/**
	 * Holder class: the JVM builds the instance on the first use of getInstance, and only once.
	 */
	private static class GlobalEventCreate {
		static GlobalEvent mInstance = new GlobalEvent();
	}

	public void beginGetEvent(NVRInfo mNVRInfo) {
		if (mBaseVideoHandler != null) {
			mBaseVideoHandler.setNVRInfo(mNVRInfo);
		}
		if (mGetNVREventThread != null) {
			mGetNVREventThread.beginGetEvent();
		}
	}

	public void endGetEvent() {
		if (mGetNVREventThread != null) {
			mGetNVREventThread.endGetEvent();
		}
	}

	public void stopThreadAll() {
		if (mGetNVREventThread != null) {
			mGetNVREventThread.stopThreadAll();
		}
		mGetNVREventThread = null;
	}

	/**
	 * Superclass handling runs first, then the optional IHandleMessage sees the same message.
	 */
	public class BaseHandler extends NVREventListHandler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 在base的扩展方法，可备作废
			if (mIHandleMessage != null) {
				mIHandleMessage.handleMessage(msg);
			}
		}
	}

	public interface IHandleMessage {
		public void handleMessage(Message msg);
	}

	private IHandleMessage mIHandleMessage;

	/**
	 * 在application里事件线程定义在base类里的方法可备作废
	 * @param mIHandleMessage
	 */
	@Deprecated
	public void setHandleMessage(IHandleMessage mIHandleMessage) {
		this.mIHandleMessage = mIHandleMessage;
	}

	public void addSDKMessage(INVREventMsg mNVREventMsg) {
		if (mBaseVideoHandler != null) {
			mBaseVideoHandler.addBaseNVREventMsg(mNVREventMsg);
		}
	}

	public void removeSDKMessage(INVREventMsg mNVREventMsg) {
		if (mBaseVideoHandler != null) {
			mBaseVideoHandler.removeBaseNVREventMsg(mNVREventMsg);
		}
	}
	
	public void sendEmptyMessage(int what) {
		if (mBaseVideoHandler != null) {
			mBaseVideoHandler.sendEmptyMessage(what);
		}
	}

}
