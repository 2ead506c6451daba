package com.zendevo.foscamnvr.common;

/**
 * Tokens the device returns in its login response.
 */
public class Token {
	public String CGI_TOKEN;
	public String DL_TOKEN;
	public String PB_TOKEN;
}
