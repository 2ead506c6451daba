package com.zendevo.foscamnvr.fsenum;

/**
 * Stream quality; the value is the device pqmode.
 */
public enum EResolution {
	HD(0), FLUENT(1);

	private int value;

	private EResolution(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** Unknown values give FLUENT. */
	public static EResolution getEValue(int value) {
		for (EResolution r : values()) {
			if (r.value == value) {
				return r;
			}
		}
		return FLUENT;
	}
}
