/*
 * Serializable holder of the ability reply, with every field kept as a string. NVREventListHandler
 * stores it on the NVR and copies res0 into isSupportRecode when res0 is non-null.
 */
package com.zendevo.foscamnvr.model;

import java.io.Serializable;

/**
 * Ability-response event (res0 "1" = supports the re-encoded split stream).
 */
public class NVRAbilityInitModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String downloadMode;
	public String playbackMode;
	public String playbackColour;
	public String isEnableP2P;
	public String P2PMode;
	public String res0;
	public String res1;
	public String res2;
	public String res3;
}
