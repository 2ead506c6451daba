/*
 * Plain field holder filled by ParseNVRReturn.EventAbilityData. NVREventListHandler copies its
 * ptFlag, zoomFlag, model and modelName into the NVR at index chn, but only when chn is within
 * range.
 */
package com.zendevo.foscamnvr.model;

/**
 * Ability-change event of one channel (chn).
 */
public class EventAbilityModel {
	public int chn;
	public int model;
	public int language;
	public int sensorType;
	public int wifiType;
	public int sdFlag;
	public int outdoorFlag;
	public int ptFlag;
	public int zoomFlag;
	public int rs485Flag;
	public int ioAlarmFlag;
	public int onvifFlag;
	public int p2pFlag;
	public int wpsFlag;
	public int audioFlag;
	public int talkFlag;
	public String appVer;
	public String modelName;
}
