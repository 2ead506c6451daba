package com.zendevo.foscamnvr.util;

/**
 * Channel mask helpers: channel n is bit 2^n.
 */
public class NVRMath {

	/** 2^n, the mask bit of channel n. */
	public static int powerMethod(int n) {
		return 1 << n;
	}

	/** Mask with the bits from..to (inclusive) set. */
	public static int multiBinary(int from, int to) {
		int mask = 0;
		for (int i = from; i <= to; i++) {
			mask |= powerMethod(i);
		}
		return mask;
	}

	/** Value (0/1) of the given bit of an integer string; 0 when it is not a number. */
	public static int getIntergeFlag(String value, int bit) {
		try {
			return (Integer.parseInt(value.trim()) >> bit) & 1;
		} catch (Exception e) {
			return 0;
		}
	}
}
