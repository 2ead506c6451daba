/*
 * Fetches the published app version with CloudAPI.getAppVersion and, on success, replaces the
 * shared Global.mAppVersionInfo before sending 2284, so a handler reading it sees the new value.
 * An empty reply gives 2060 and a JSON error gives 2064. A non-blank errorCode is mapped by
 * CloudReturnCode.
 */
package com.zendevo.foscamnvr.runnable;

import android.content.Context;
import android.os.Handler;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.model.AppVersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the app version the cloud publishes into Global.mAppVersionInfo and sends 2284. Failures
 * send their code and leave Global.mAppVersionInfo as it was.
 */
public class GetAppVersionRunable implements Runnable {

	private static final String TAG = "GetAppVersionRunable";
	private Context _context;
	private Handler currHandler;

	public GetAppVersionRunable(Context context, Handler currHandler) {
		this._context = context;
		this.currHandler = currHandler;
	}

	@Override
	public void run() {
		String strResult = CloudAPI.getAppVersion(_context);
		Logs.i(TAG, "app version result = " + strResult);
		if (null == strResult || "".equals(strResult)) {
			currHandler.sendEmptyMessage(2060);
			return;
		}
		try {
			JSONObject jResult = new JSONObject(strResult);
			String returnCode = jResult.getString("errorCode");
			if (returnCode.equals("")) {
				JSONObject data = jResult.getJSONObject("data");
				// code is required: getInt throws, which ends in 2064. desc and url fall back to
				// an empty string and necessary to false when missing. The field is assigned
				// before the message is sent.
				Global.mAppVersionInfo = new AppVersionInfo(data.getInt("code"), data.optString("desc"),
						data.optString("url"), data.optBoolean("necessary"));
				currHandler.sendEmptyMessage(2284);
			} else {
				currHandler.sendEmptyMessage(CloudReturnCode.toMsg(returnCode));
			}
		} catch (JSONException e) {
			Logs.e(TAG, e.getMessage());
			currHandler.sendEmptyMessage(2064);
		}
	}
}
