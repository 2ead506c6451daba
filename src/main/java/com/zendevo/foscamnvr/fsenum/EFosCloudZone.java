package com.zendevo.foscamnvr.fsenum;

/**
 * Cloud zone of the account.
 */
public enum EFosCloudZone {
	COM, CN
}
