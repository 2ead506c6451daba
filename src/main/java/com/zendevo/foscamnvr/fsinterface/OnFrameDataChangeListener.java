package com.zendevo.foscamnvr.fsinterface;

import com.daltavia.nvr.sdk.FrameData;

/**
 * Playback frames as they are drawn (called on the decode thread).
 */
public interface OnFrameDataChangeListener {
	public void onFrameDataChange(FrameData videoData);

	/** The last frame of the range (frameTag 'E') was read. */
	public void onFrameDataFinish();
}
