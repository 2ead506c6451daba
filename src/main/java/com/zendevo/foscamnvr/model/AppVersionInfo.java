package com.zendevo.foscamnvr.model;

/**
 * The app version the cloud publishes (GetAppVersionRunable), compared by AppUpdateProxy.
 */
public class AppVersionInfo {

	private int code;
	private String desc;
	private String url;
	private boolean necessary;

	public AppVersionInfo(int code, String desc, String url, boolean necessary) {
		this.code = code;
		this.desc = desc;
		this.url = url;
		this.necessary = necessary;
	}

	/** true when the update is mandatory */
	public boolean is_necessary() {
		return necessary;
	}

	public int get_code() {
		return code;
	}

	public String get_desc() {
		return desc;
	}

	public String get_url() {
		return url;
	}
}
