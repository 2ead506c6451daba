package com.zendevo.foscamnvr.util;

import com.zendevo.foscamnvr.fsenum.EUpgradeStatue;
import com.zendevo.foscamnvr.model.NVRInfo;

/**
 * Firmware upgrade rules. An NVR that answered the ability request supports upgrades; its IPCs
 * do once their kit models (GetKitIPCMod) are known.
 */
public class UpgradeUtil {

	public static boolean isSupportNVRUpgrade(NVRInfo nvr) {
		return nvr != null && nvr.mNVRAbilityInitModel != null;
	}

	public static boolean isSupportIPCUpgrade(NVRInfo nvr) {
		return isSupportNVRUpgrade(nvr) && nvr.mKitIPCModModel != null;
	}

	/** Whether a newer firmware was found for at least one IPC. */
	public static boolean isIPCUpgrade(NVRInfo nvr) {
		return nvr != null && (nvr.mEIPCUpgradeStatue == EUpgradeStatue.IS_UPGRADE || !nvr.mKitIPCModMin.isEmpty());
	}
}
