package com.zendevo.foscamnvr.common;

import java.io.Serializable;

/**
 * Playback search of one NVR: channel, record type mask and day ("yyyy-MM-dd").
 */
public class SearchRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	public int search_record_channel = -1;
	/** Sum of ERecordType values. */
	public int recordType = -1;
	/** Searched day, "yyyy-MM-dd". */
	public String search_record_date = null;
	public boolean isSearch = false;
	public boolean isPlayBackOffLine = false;

	/** Start of the searched day, "yyyy-MM-dd HH:mm:ss". */
	public String getStartDateTime() {
		return search_record_date + " 00:00:00";
	}

	/** End of the searched day, "yyyy-MM-dd HH:mm:ss". */
	public String getEndDateTime() {
		return search_record_date + " 23:59:59";
	}

	public void clearData() {
		search_record_channel = -1;
		recordType = -1;
		search_record_date = null;
		isSearch = false;
		isPlayBackOffLine = false;
	}
}
