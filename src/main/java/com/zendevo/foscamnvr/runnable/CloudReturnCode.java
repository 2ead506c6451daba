/*
 * Turns a cloud errorCode string into a Handler message code by testing substrings in a fixed
 * order. The first match wins, and anything unmatched gives 2060, the same code the runnables send
 * for an empty reply. Each match is logged before its code is returned.
 */
package com.zendevo.foscamnvr.runnable;

import com.zendevo.foscamnvr.common.Logs;

/**
 * Maps a cloud error code to the message code the screens handle. Codes are matched with contains,
 * as in the other cloud runnables.
 */
class CloudReturnCode {

	private static final String TAG = "CloudReturnCode";

	/**
	 * Because each branch uses contains, a longer string that embeds a code still maps; for
	 * example "E030041" gives 2185. An empty string matches nothing and yields 2060, and a null
	 * returnCode throws NullPointerException at the first test.
	 */
	static int toMsg(String returnCode) {
		if (returnCode.contains("009999")) {
			Logs.d(TAG, "api not exists");
			return 2090;
		} else if (returnCode.contains("000006")) {
			Logs.d(TAG, "request params error");
			return 2068;
		} else if (returnCode.contains("000066")) {
			Logs.i(TAG, "system upgrading");
			return 2110;
		} else if (returnCode.contains("000099")) {
			Logs.d(TAG, "system error");
			return 2076;
		} else if (returnCode.contains("020030")) {
			Logs.d(TAG, "session ended");
			return 2132;
		} else if (returnCode.contains("020040")) {
			Logs.d(TAG, "device already added");
			return 2143;
		} else if (returnCode.contains("030010")) {
			Logs.d(TAG, "appkey not exists");
			return 2180;
		} else if (returnCode.contains("030020")) {
			Logs.d(TAG, "appsecret not match appkey");
			return 2181;
		} else if (returnCode.contains("030030")) {
			Logs.d(TAG, "openid not exists");
			return 2182;
		} else if (returnCode.contains("030031")) {
			Logs.d(TAG, "openid not match appkey");
			return 2183;
		} else if (returnCode.contains("030040")) {
			Logs.d(TAG, "accesstoken not match openid");
			return 2184;
		} else if (returnCode.contains("030041")) {
			Logs.d(TAG, "accesstoken expired");
			return 2185;
		}
		Logs.i(TAG, "other returnCode = " + returnCode);
		return 2060;
	}
}
