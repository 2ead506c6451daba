/*
 * Serializable holder whose KitIPCMod array has a fixed ten slots, one for each numbered entry.
 */
package com.zendevo.foscamnvr.model;

import java.io.Serializable;

/**
 * GetKitIPCMod reply: KitIPCMod0..9.
 */
public class KitIPCModModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public int[] KitIPCMod = new int[10];
}
