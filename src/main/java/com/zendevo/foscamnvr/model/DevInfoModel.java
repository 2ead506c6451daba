/*
 * Plain holder of the fields of a device-info reply, with no behaviour of its own.
 */
package com.zendevo.foscamnvr.model;

/**
 * getDevInfo reply.
 */
public class DevInfoModel {
	public String result;
	public String productType;
	public String devName;
	public String firmwareVersion;
	public String hardwareVersion;
}
