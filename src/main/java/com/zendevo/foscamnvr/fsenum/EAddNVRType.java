package com.zendevo.foscamnvr.fsenum;

/**
 * How a device is being added (Intent extra "addNVRType").
 */
public enum EAddNVRType {
	ADD_NVR_LAN, ADD_NVR_SCAN_QR, ADD_NVR_MANUAL
}
