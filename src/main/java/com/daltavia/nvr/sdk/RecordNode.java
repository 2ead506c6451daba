package com.daltavia.nvr.sdk;

/**
 * One record file of a search, filled by GetRecordNodeInfo. tmStart/tmEnd are epoch seconds.
 */
public class RecordNode {
	public int indexNO = -1;
	public int recordType;
	public int tmStart;
	public int tmEnd;
}
