/*
 * Empty implementation of every ISyncNVRSDK callback, so a caller can subclass it and override
 * only the results it needs. The SyncNVRSDKUtil send methods take this type.
 */
package com.zendevo.foscamnvr.sdk.sync;

import com.daltavia.nvr.sdk.NVR_Node;

import java.io.Serializable;

public class ISyncNVRSDKAll implements ISyncNVRSDK, Serializable {

	/**
	 * Fixed value, so a serialized instance still matches after the class changes. Being
	 * Serializable lets an instance go into serializable containers such as an Android Bundle.
	 */
	private static final long serialVersionUID = 855942414877707813L;

	@Override
	public void onOpenPlayBack(int re, int channel, long intervalTime) {

	}

	@Override
	public void onResumePlayBack(int re) {

	}

	@Override
	public void onClosePlayback(int re) {

	}

	@Override
	public void onPausePlayBack(int re) {

	}

	@Override
	public void onOpenVideo(int re, int channel) {

	}

	@Override
	public void onCloseVideo(int re) {

	}

	@Override
	public void onPlayBackCmd(int re) {

	}

	@Override
	public void onStartRecord(int re) {

	}

	@Override
	public void onStopRecord(int re) {

	}

	@Override
	public void onOpenAudio(int re) {

	}

	@Override
	public void onCloseAudio(int re) {

	}

	@Override
	public void onOpenRecodecVideo(int re, int RecodecCh) {

	}

	@Override
	public void onCloseReCodecVideo(int re) {

	}

	@Override
	public void onDiscovery(int result, Integer outCount,NVR_Node[] msearchNodeArray) {

	}

	@Override
	public void onStopDiscovery(int result) {

	}

	@Override
	public void onRestartDiscovery(int result) {

	}

	@Override
	public void onLoggout(int result) {

	}

}
