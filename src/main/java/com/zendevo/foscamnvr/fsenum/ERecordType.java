package com.zendevo.foscamnvr.fsenum;

/**
 * Record type bits of SearchRecordFiles; RECORD_ALL is all of them.
 */
public enum ERecordType {
	RECORD_SCHEDULE(1), RECORD_MANUAL(2), RECORD_MOTION(4), RECORD_IOALARM(8), RECORD_ALL(15);

	private int value;

	private ERecordType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
