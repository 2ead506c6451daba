/*
 * Fetches the account's device list with CloudAPI.getDeviceList. It checks errorCode first and
 * only then passes the whole reply to ParseNVRReturn.analyseReturnJson. An empty reply gives 2060
 * and a JSON error gives 2064. A non-blank code goes through CloudReturnCode.
 */
package com.zendevo.foscamnvr.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.util.ParseNVRReturn;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the account's NVR list from the cloud: 2061 with msg.obj = ArrayList<NVRInfo>, otherwise
 * the failure or session code of CloudReturnCode.
 */
public class QueryDeviceFromCloudRunnable implements Runnable {

	private static final String TAG = "QueryDeviceFromCloudRunnable";
	private Context _context;
	private Handler currHandler;

	public QueryDeviceFromCloudRunnable(Context context, Handler currHandler) {
		this._context = context;
		this.currHandler = currHandler;
	}

	@Override
	public void run() {
		String strResult = CloudAPI.getDeviceList(_context);
		Logs.i(TAG, "query result = " + strResult);
		if (null == strResult || "".equals(strResult)) {
			currHandler.sendEmptyMessage(2060);
			return;
		}
		try {
			// errorCode is read with getString, so a reply lacking it throws and reports 2064.
			String returnCode = new JSONObject(strResult).getString("errorCode");
			if (returnCode.equals("")) {
				ArrayList<NVRInfo> list = ParseNVRReturn.analyseReturnJson(strResult);
				// A null list from the parser counts as a parse failure and sends 2064. An empty
				// but non-null list is still sent as 2061.
				if (list == null) {
					currHandler.sendEmptyMessage(2064);
				} else {
					Message msg = currHandler.obtainMessage(2061, list);
					currHandler.sendMessage(msg);
				}
			} else {
				currHandler.sendEmptyMessage(CloudReturnCode.toMsg(returnCode));
			}
		} catch (JSONException e) {
			Logs.e(TAG, e.getMessage());
			currHandler.sendEmptyMessage(2064);
		}
	}
}
