/*
 * Plain reply holder whose point array has a fixed 16 slots.
 */
package com.zendevo.foscamnvr.model;

/**
 * ptzGetCruiseMapList reply.
 */
public class PtzGetCruiseMapListModel {
	public int result;
	public int pointNum;
	public String[] point = new String[16];
}
