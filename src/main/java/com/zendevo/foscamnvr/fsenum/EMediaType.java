/*
 * Screen layouts, each holding its channel count per screen: 1, 4 or 9.
 */
package com.zendevo.foscamnvr.fsenum;

/**
 * Channels shown per screen.
 */
public enum EMediaType {
	ONE_CHANNELS(1), FOUR_CHANNELS(4), NINE_CHANNELS(9);

	private int value;

	private EMediaType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
