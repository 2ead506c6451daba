package com.zendevo.foscamnvr.view.proxy;

import java.io.Serializable;

/**
 * One IPC channel for which a newer firmware exists (kept in NVRInfo.mKitIPCModMin).
 */
public class KitIPCModMin implements Serializable {

	private static final long serialVersionUID = 1L;

	public int channel;
	public int kitIPCMod;
	public String curVersion;
	public String newVersion;
	public String downloadUri;
}
