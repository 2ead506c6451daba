package com.zendevo.foscamnvr.fsenum;

/**
 * Local recording state of a channel.
 */
public enum ERecordStatue {
	NO_RECORDING(0), IS_RECORDING(1);

	private int value;

	private ERecordStatue(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
