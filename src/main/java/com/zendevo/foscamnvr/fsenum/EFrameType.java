/*
 * Maps frame tag constants to their char values, read through getValues.
 */
package com.zendevo.foscamnvr.fsenum;

/**
 * Frame tags of FrameData.frameTag.
 */
public enum EFrameType {
	FRAME_TYPE_Z('Z');

	private char value;

	private EFrameType(char value) {
		this.value = value;
	}

	public char getValues() {
		return value;
	}
}
