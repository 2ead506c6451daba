package com.zendevo.foscamnvr.model;

/**
 * getIPCList reply for one channel (status = EOnLine value).
 */
public class IPCListModel {
	public String result;
	public int chnnl;
	public String devName;
	public int httpPort;
	public String ipAddr;
	public int isEnable;
	public int mediaPort;
	public String productType;
	public String ptcls;
	public int status;
	public String userName;
	public String appver;
	public String sysver;
}
