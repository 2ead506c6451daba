/*
 * Plain holder of init info. Each per-channel value has its own array of Global.MAX_CHANNELS
 * slots, indexed by channel, while the NVR-wide values (alarm flag, machine type, mac, user right)
 * are single fields.
 */
package com.zendevo.foscamnvr.model;

import com.zendevo.foscamnvr.common.Global;

/**
 * Init info in the older per-channel list form.
 */
public class InitInfoModel {
	public int NVRioAlarmFlag;
	public int machineType;
	public String mac;
	public int usrRight;
	/**
	 * Every array is allocated with the object, so an entry reads as 0, or null for the strings,
	 * until a reply fills it.
	 */
	public int[] isFlip = new int[Global.MAX_CHANNELS];
	public int[] isMirror = new int[Global.MAX_CHANNELS];
	public int[] sensorType = new int[Global.MAX_CHANNELS];
	public int[] ptFlag = new int[Global.MAX_CHANNELS];
	public int[] zoomFlag = new int[Global.MAX_CHANNELS];
	public int[] isEnable = new int[Global.MAX_CHANNELS];
	public int[] state = new int[Global.MAX_CHANNELS];
	public String[] modelName = new String[Global.MAX_CHANNELS];
	public String[] appVer = new String[Global.MAX_CHANNELS];
	public int[] model = new int[Global.MAX_CHANNELS];
}
