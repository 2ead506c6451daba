package com.zendevo.foscamnvr.fsenum;

/**
 * Why a snapshot is taken: a picture, or the cover of a recording.
 */
public enum ESnapType {
	SNAP(0), RECORD(1);

	private int value;

	private ESnapType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static ESnapType getEValue(int value) {
		for (ESnapType t : values()) {
			if (t.value == value) {
				return t;
			}
		}
		return SNAP;
	}
}
