package com.zendevo.foscamnvr.fsenum;

/**
 * Firmware upgrade state: not queried yet, upgrade available, queried and none.
 */
public enum EUpgradeStatue {
	NO_GET_UPGRADE, IS_UPGRADE, NO_UPGRADE
}
