package com.zendevo.foscamnvr.runnable;

import android.content.Context;
import android.os.Handler;

import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.model.NVRInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the NVR to the account in the cloud: 2063 with the cloud id stored in nvr.ipcid, 2143 when it
 * is already added, otherwise the failure or session code of CloudReturnCode.
 */
public class AddCamera2ServerRunnable implements Runnable {

	private static final String TAG = "AddCamera2ServerRunnable";
	private Context _context;
	private NVRInfo _addNvr;
	private Handler currHandler;

	public AddCamera2ServerRunnable(Context context, NVRInfo addNvr, Handler currHandler) {
		this._context = context;
		this._addNvr = addNvr;
		this.currHandler = currHandler;
	}

	@Override
	public void run() {
		String strResult = CloudAPI.addDevice(_context, _addNvr);
		Logs.i(TAG, "addDev result = " + strResult);
		if (null == strResult || "".equals(strResult)) {
			currHandler.sendEmptyMessage(2060);
			return;
		}
		try {
			JSONObject jResult = new JSONObject(strResult);
			String returnCode = jResult.getString("errorCode");
			if (returnCode.equals("")) {
				_addNvr.ipcid = jResult.getJSONObject("data").getString("id");
				currHandler.sendEmptyMessage(2063);
			} else {
				currHandler.sendEmptyMessage(CloudReturnCode.toMsg(returnCode));
			}
		} catch (JSONException e) {
			Logs.e(TAG, e.getMessage());
			currHandler.sendEmptyMessage(2064);
		}
	}
}
