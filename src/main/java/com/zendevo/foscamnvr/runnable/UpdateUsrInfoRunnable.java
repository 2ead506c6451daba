/*
 * Sends the updated user information of one NVR to CloudAPI and reports the outcome through
 * OnUpdateInfoResult, posted on the given Handler so it runs on that Handler's thread. Result 0
 * means errorCode was empty or contained "020041"; -1 means any other code or an unparseable
 * reply. A null or empty reply instead sends 2060 to the Handler and skips the callback, while a
 * JSONException sends 2064 and is then followed by the -1 callback.
 */
package com.zendevo.foscamnvr.runnable;

import android.content.Context;
import android.os.Handler;

import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.model.NVRInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUsrInfoRunnable implements Runnable {
	
	private static final String TAG = "UpdateUsrInfoRunnable";
	private NVRInfo _updateNvr = null;
	private Handler currHandler = null;
	private Context _context;
	private OnUpdateInfoResult mOnUpdateInfoResult;
	
	public UpdateUsrInfoRunnable(Context context,NVRInfo updateNvr,Handler currHandler,OnUpdateInfoResult mOnUpdateInfoResult) {
		super();
		this._updateNvr = updateNvr;
		this.currHandler = currHandler;
		this._context = context;
		this.mOnUpdateInfoResult = mOnUpdateInfoResult;
	}

	@Override
	public void run() {
		String strResult = CloudAPI.updateDev2UserInfo(_context, _updateNvr);
		Logs.i(TAG, "delDev result = " + strResult);
		if (null == strResult || "".equals(strResult)) {
			currHandler.sendEmptyMessage(2060);
			return;
		}

		try {
			JSONObject jResult = new JSONObject(strResult);
			// A reply lacking the errorCode key makes getString throw, so it is handled as a parse
			// failure.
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
				// Leaves before the shared failure path, so success never also reports -1.
				return;
			} else {
				// Matched with contains, first hit wins; the branches differ only in what they
				// log.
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

		// Both the logged error codes and the catch block end here, posting -1 on the Handler's
		// thread.
		if (mOnUpdateInfoResult != null && currHandler != null) {
			currHandler.post(new Runnable() {
				@Override
				public void run() {
					mOnUpdateInfoResult.onResult(-1);
				}
			});
		}
	}
	
	public static interface OnUpdateInfoResult{
		
		void onResult(int result);
	}
}
