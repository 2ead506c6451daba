package com.daltavia.nvr.sdk;

/**
 * Split-screen layout of the re-encoded stream, filled by the native side.
 * screen_type 1 = 4-split, 2 = 9-split; liveORpb 0 = live, 1 = playback.
 */
public class ScreenSplitInfo {
	public int version;
	public int screen_type;
	public int resolution;
	public int ch_bit;
	public int pqmode;
	public int liveORpb;
}
