package com.zendevo.foscamnvr.model;

/**
 * Generic CGI reply: command name and result.
 */
public class CmdResultModel {
	public String cmd;
	public String result;
}
