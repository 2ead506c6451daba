package com.daltavia.nvr.sdk;

/**
 * One device event, filled by GetEvent: id (see NVREventListHandler), data text and its length.
 */
public class FosEvent_Data {
	public int id;
	public String data;
	public int len;
}
