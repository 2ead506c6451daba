/*
 * Plain holder of the P2P settings reply, with no behaviour.
 */
package com.zendevo.foscamnvr.model;

/**
 * getUserP2PInfo reply.
 */
public class UserP2PInfoModel {
	public String result;
	public int isEnable;
	public String type;
	public String uid;
}
