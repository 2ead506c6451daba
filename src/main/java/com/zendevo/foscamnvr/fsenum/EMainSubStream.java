package com.zendevo.foscamnvr.fsenum;

/**
 * Stream type passed to OpenVideo.
 */
public enum EMainSubStream {
	MAIN_STREAM(0), SUB_STREAM(1);

	private int value;

	private EMainSubStream(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
