package com.daltavia.nvr.sdk;

/**
 * Text reply of a CGI command, filled by the native side.
 */
public class StrData {
	public String str;
}
