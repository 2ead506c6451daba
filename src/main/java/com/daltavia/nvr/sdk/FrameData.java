package com.daltavia.nvr.sdk;

/**
 * One video or audio frame, filled by the native side (field names are the JNI contract).
 */
public class FrameData {
	public byte[] data;
	public int len;
	public long pts;
	public long time;
	public int index;
	public int channel;
	public int frameTag;
	public int isKey;
	public int mediatype;
	public int frameRate;
	public int picWidth;
	public int picHeight;
	public int videobitRate;
	public int audiobitRate;
	public int audiochannel;
	public int decfmt;
	public int sampale;
}
