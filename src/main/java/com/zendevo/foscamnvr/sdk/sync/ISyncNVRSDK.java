/*
 * Callbacks reporting the outcome of each asynchronous SDK operation; re or result carries that
 * operation's return code.
 */
package com.zendevo.foscamnvr.sdk.sync;

import com.daltavia.nvr.sdk.NVR_Node;

public interface ISyncNVRSDK {
	public void onOpenPlayBack(int re, int channel, long intervalTime);

	public void onResumePlayBack(int re);

	public void onClosePlayback(int re);
	public void onPausePlayBack(int re);

	public void onOpenVideo(int re, int channel);

	public void onCloseVideo(int re);

	public void onPlayBackCmd(int re);

	public void onStartRecord(int re);

	public void onStopRecord(int re);

	public void onOpenAudio(int re);

	public void onCloseAudio(int re);

	public void onOpenRecodecVideo(int re, int RecodecCh);

	public void onCloseReCodecVideo(int re);

	/**
	 * outCount and msearchNodeArray pass along the found device count and the nodes from the
	 * discovery.
	 */
	public void onDiscovery(int result, Integer outCount,NVR_Node[] msearchNodeArray);

	public void onStopDiscovery(int result);

	public void onRestartDiscovery(int result);
	
	public void onLoggout(int result);
}
