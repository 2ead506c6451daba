package com.zendevo.foscamnvr.model;

/**
 * Init-info event sent after login (usrRight 2 = admin, machineType = channel count).
 */
public class EventInitInfo {
	public int usrRight;
	public String mac;
	public int machineType;
	public int NVRioAlarmFlag;
}
