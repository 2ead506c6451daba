package com.daltavia.nvr.sdk;

/**
 * One NVR found by Discovery on the LAN. Absent values stay null.
 */
public class NVR_Node {
	public String ip;
	public String dns;
	public String uid;
	public int port;
}
