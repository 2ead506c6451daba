/*
 * Sends one CGI command to an NVR through FosNVRJNI.GetCGIResult on its own thread, then hands the
 * return code and response text to a callback posted on Global.currHandler. The constructor chosen
 * decides the callback: OnCGIResult gets only the result, while OnCGIResult1 also gets the
 * channel.
 */
package com.zendevo.foscamnvr.sdk;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.daltavia.nvr.sdk.StrData;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.model.NVRInfo;

public class SendCGICmdThread extends Thread {

	public static final String TAG = "SendCGICmdThread";
	/** 从cgi接口获取信息的超时时长 */
	public static int CGI_TIME_OUT = 1000;
	private String _cmd;
	private NVRInfo mNVRInfo;
	private OnCGIResult mOnCGIResult;
	private OnCGIResult1 mOnCGIResult1;
	private StrData mStrData;
	private int re;
	/**
	 * Stays -1 when the constructor without a channel is used.
	 */
	private int channel = -1;

	public interface OnCGIResult {

		void onCGIResult(int re, String jsonstr);

	}

	public interface OnCGIResult1 {
		void onCGIResult(int channel, int re, String jsonstr);
	}

	public SendCGICmdThread(int channel, NVRInfo mNVRInfo, String cmd,
			OnCGIResult1 mOnCGIResult1) {
		this.channel = channel;
		this.mNVRInfo = mNVRInfo;
		this._cmd = cmd;
		this.mOnCGIResult1 = mOnCGIResult1;
	}

	public SendCGICmdThread(NVRInfo mNVRInfo, String cmd,
			OnCGIResult mOnCGIResult) {
		this.mNVRInfo = mNVRInfo;
		this._cmd = cmd;
		this.mOnCGIResult = mOnCGIResult;
	}

	@Override
	public void run() {
		super.run();
		synchronized (this) {
			sendCGICmd();
		}
	}

	/**
	 * re and mStrData are fields because the posted Runnables read them after this method has
	 * returned.
	 */
	private void sendCGICmd() {
		mStrData = new StrData();
		Integer len = new Integer(0);
		Logs.i(TAG, "FosNVRJNI.GetCGIResult before " + _cmd
				+ ",mNVRInfo.nvrSDKHandler==" + mNVRInfo.nvrSDKHandler);
		re = FosNVRJNI.GetCGIResult(mNVRInfo.nvrSDKHandler, _cmd, mStrData,
				len, CGI_TIME_OUT);
		Logs.i(TAG, "FosNVRJNI.GetCGIResult after result==" + re + ",mStrData=="
				+ mStrData.str);
		if (mOnCGIResult != null) {
			Global.currHandler.post(new Runnable() {
				@Override
				public void run() {
					mOnCGIResult.onCGIResult(re, mStrData.str);
				}
			});
		}

		if (mOnCGIResult1 != null) {
			Global.currHandler.post(new Runnable() {
				@Override
				public void run() {
					mOnCGIResult1.onCGIResult(channel, re, mStrData.str);
				}
			});
		}

	}

}
