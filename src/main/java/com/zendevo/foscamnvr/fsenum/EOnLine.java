package com.zendevo.foscamnvr.fsenum;

/**
 * Channel state; ON_LINE/OFF_LINE equal the getIPCList status codes.
 */
public enum EOnLine {
	OFF_LINE(0), ON_LINE(1), NO_DEVICE(2);

	private int value;

	private EOnLine(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
