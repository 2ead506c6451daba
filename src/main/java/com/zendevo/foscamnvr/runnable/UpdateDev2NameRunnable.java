/*
 * Sends a new name for one NVR to CloudAPI and reports the outcome by posting the
 * OnUpdateInfoResult callback to the given Handler, so the callback runs on that Handler's thread.
 * The callback gets 0 when errorCode is empty or contains "020041" and -1 for any other code or
 * for a reply that fails to parse. A null or empty reply sends message 2060 to the Handler instead
 * and posts no callback, and a parse failure sends 2064 before the -1 callback.
 */
package com.zendevo.foscamnvr.runnable;

import android.content.Context;
import android.os.Handler;

import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.model.NVRInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDev2NameRunnable implements Runnable {

	private static final String TAG = "UpdateDev2NameRunnable";
	private NVRInfo _updateNvr = null;
	private Handler currHandler = null;
	private Context _context;
	private OnUpdateInfoResult mOnUpdateInfoResult;
	private String newName;

	public UpdateDev2NameRunnable(Context context, NVRInfo updateNvr,
			String newName, Handler currHandler,
			OnUpdateInfoResult mOnUpdateInfoResult) {
		super();
		this._updateNvr = updateNvr;
		this.currHandler = currHandler;
		this._context = context;
		this.mOnUpdateInfoResult = mOnUpdateInfoResult;
		this.newName = newName;
	}

	@Override
	public void run() {
		String strResult = CloudAPI.updateDev2Name(_context, _updateNvr,
				newName);
		Logs.i(TAG, "delDev result = " + strResult);
		if (null == strResult || "".equals(strResult)) {
			currHandler.sendEmptyMessage(2060);
			return;
		}

		try {
			JSONObject jResult = new JSONObject(strResult);
			String returnCode = jResult.getString("errorCode");
			// 020041 is treated as success as well
			if (returnCode.equals("") || returnCode.contains("020041")) {
				if (mOnUpdateInfoResult != null && currHandler != null) {
					currHandler.post(new Runnable() {
						@Override
						public void run() {
							mOnUpdateInfoResult.onResult(0);
						}
					});
				}
				// Returning here keeps the -1 callback below from also being posted after a
				// success.
				return;
			} else {
				// These branches only log; every code that reaches them ends in the same -1
				// callback after the try block.
				if (returnCode.contains("009999")) {
					Logs.d(TAG, "该api不存在或者未实现");
				} else if (returnCode.contains("000006")) {
					Logs.d(TAG, "请求参数错误");
				} else if (returnCode.contains("000066")) {
					Logs.i(TAG, "系统升级");
				} else if (returnCode.contains("000099")) {
					Logs.d(TAG, "系统错误");
				} else if (returnCode.contains("030010")) {
					Logs.d(TAG, "appkey not exists");
				} else if (returnCode.contains("030020")) {
					Logs.d(TAG, "appsecret not match appkey");
				} else if (returnCode.contains("030030")) {
					Logs.d(TAG, "openid not exists");
				} else if (returnCode.contains("030031")) {
					Logs.d(TAG, "openid not match appkey");
				} else if (returnCode.contains("030040")) {
					Logs.d(TAG, "accesstoken not match openid");
				} else if (returnCode.contains("030041")) {
					Logs.d(TAG, "accesstoken expired");
				} else if (returnCode.contains("030031")) {
					Logs.d(TAG, "openid not match appkey");
				} else {
					Logs.i(TAG, "delDev  returnCode == " + returnCode);
				}
			}
		} catch (JSONException e) {
			Logs.e(TAG, e.getMessage());
			currHandler.sendEmptyMessage(2064);
		}

		// Reached after any non-success errorCode and after a JSONException, but not after the
		// null-reply or success returns.
		if (mOnUpdateInfoResult != null && currHandler != null) {
			currHandler.post(new Runnable() {
				@Override
				public void run() {
					mOnUpdateInfoResult.onResult(-1);
				}
			});
		}
	}

	public static interface OnUpdateInfoResult {

		void onResult(int result);
	}
}
