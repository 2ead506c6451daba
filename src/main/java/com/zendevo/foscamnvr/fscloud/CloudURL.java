package com.zendevo.foscamnvr.fscloud;

/**
 * Cloud platform addresses. The host is the system property "nvr.cloud.host" (runs and tests point it
 * at the stand-in cloud on this machine); without it an unreachable placeholder is used.
 */
public class CloudURL {

	private static final String HOST = System.getProperty("nvr.cloud.host", "http://cloud.invalid");

	public static String HOST_CN = HOST;
	public static String HOST_FOREIGN = HOST;

	// User agreement pages, by zone and language.
	public static String PROCOTOL_URL_CN_CHT = HOST_CN + "/protocol/protocol_cht.html";
	public static String PROCOTOL_URL_CN_CHS = HOST_CN + "/protocol/protocol_chs.html";
	public static String PROCOTOL_URL_CN_ENU = HOST_CN + "/protocol/protocol_enu.html";
	public static String PROCOTOL_URL_COM_CHT = HOST_FOREIGN + "/protocol/protocol_cht.html";
	public static String PROCOTOL_URL_COM_CHS = HOST_FOREIGN + "/protocol/protocol_chs.html";
	public static String PROCOTOL_URL_COM_ENU = HOST_FOREIGN + "/protocol/protocol_enu.html";
}
