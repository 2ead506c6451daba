/*
 * Deletes one NVR with CloudAPI.deleteDevice and reports the outcome to the given Handler as a
 * single message code. An empty reply gives 2060 and unparsable JSON gives 2064. A non-blank
 * errorCode goes through CloudReturnCode.
 */
package com.zendevo.foscamnvr.runnable;

import android.content.Context;
import android.os.Handler;

import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.model.NVRInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes the NVR from the account in the cloud: 2063 with msg.obj = the same NVRInfo, otherwise the
 * failure or session code of CloudReturnCode.
 */
public class DeleteDeviceRunnable implements Runnable {

	private static final String TAG = "DeleteDeviceRunnable";
	private Context _context;
	private NVRInfo _delNvr;
	private Handler currHandler;

	public DeleteDeviceRunnable(Context context, NVRInfo delNvr, Handler currHandler) {
		this._context = context;
		this._delNvr = delNvr;
		this.currHandler = currHandler;
	}

	@Override
	public void run() {
		String strResult = CloudAPI.deleteDevice(_context, _delNvr);
		Logs.i(TAG, "delDev result = " + strResult);
		if (null == strResult || "".equals(strResult)) {
			currHandler.sendEmptyMessage(2060);
			return;
		}
		try {
			// getString throws when the errorCode key is absent, so such a reply ends in the 2064
			// branch.
			String returnCode = new JSONObject(strResult).getString("errorCode");
			if (returnCode.equals("")) {
				// obj carries the NVRInfo passed in, so the handler knows which device this result
				// belongs to.
				currHandler.sendMessage(currHandler.obtainMessage(2063, _delNvr));
			} else {
				currHandler.sendEmptyMessage(CloudReturnCode.toMsg(returnCode));
			}
		} catch (JSONException e) {
			Logs.e(TAG, e.getMessage());
			currHandler.sendEmptyMessage(2064);
		}
	}
}
