/*
 * Queries CloudAPI.getNVRFirmware with the product type and current version and turns the reply
 * into one of three Handler codes. Unlike the other cloud runnables it does not use
 * CloudReturnCode: an empty reply, any errorCode and a JSON error all give 2064.
 */
package com.zendevo.foscamnvr.runnable;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.fscloud.CloudAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the cloud for NVR firmware newer than currVersion ("hardware_firmware"): 2040 with Bundle
 * "downloadUri" and "version", 2041 when there is none, 2064 on any failure.
 */
public class GetUpgradeFirmwareRunnable implements Runnable {

	private static final String TAG = "GetUpgradeFirmwareRunnable";
	private Context _context;
	private String productType;
	private String currVersion;
	private Handler currHandler;

	public GetUpgradeFirmwareRunnable(Context context, String productType, String currVersion, Handler currHandler) {
		this._context = context;
		this.productType = productType;
		this.currVersion = currVersion;
		this.currHandler = currHandler;
	}

	@Override
	public void run() {
		String strResult = CloudAPI.getNVRFirmware(_context, productType, currVersion);
		Logs.i(TAG, "firmware result = " + strResult);
		if (null == strResult || "".equals(strResult)) {
			currHandler.sendEmptyMessage(2064);
			return;
		}
		try {
			JSONObject jResult = new JSONObject(strResult);
			String returnCode = jResult.getString("errorCode");
			// Any non-blank code, session codes included, ends here as 2064, so a caller cannot
			// tell an expired session from other failures.
			if (!returnCode.equals("")) {
				Logs.i(TAG, "returnCode = " + returnCode);
				currHandler.sendEmptyMessage(2064);
				return;
			}
			JSONObject data = jResult.optJSONObject("data");
			// A missing data object, or an empty or absent downloadUri, counts as no newer
			// firmware; for example {"errorCode":"","data":{}} gives 2041.
			if (data == null || data.optString("downloadUri").equals("")) {
				currHandler.sendEmptyMessage(2041);
				return;
			}
			Message msg = currHandler.obtainMessage(2040);
			Bundle b = new Bundle();
			b.putString("downloadUri", data.getString("downloadUri"));
			// version may be absent, and is then stored as an empty string.
			b.putString("version", data.optString("version"));
			msg.setData(b);
			currHandler.sendMessage(msg);
		} catch (JSONException e) {
			Logs.e(TAG, e.getMessage());
			currHandler.sendEmptyMessage(2064);
		}
	}
}
