/*
 * Serializable per-channel state that starts as online and not recording. NVREventListHandler
 * creates one for an empty slot and overwrites isOnLine from video-state events.
 */
package com.zendevo.foscamnvr.model;

import com.zendevo.foscamnvr.fsenum.EOnLine;
import com.zendevo.foscamnvr.fsenum.ERecordStatue;

import java.io.Serializable;

/**
 * State of one channel: EOnLine and ERecordStatue values.
 */
public class NVRChannelsStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	public int isOnLine = EOnLine.ON_LINE.getValue();
	public int recordStatue = ERecordStatue.NO_RECORDING.getValue();

	/**
	 * Puts back the same two values the field initialisers give.
	 */
	public void setDefaultStatus() {
		isOnLine = EOnLine.ON_LINE.getValue();
		recordStatue = ERecordStatue.NO_RECORDING.getValue();
	}
}
