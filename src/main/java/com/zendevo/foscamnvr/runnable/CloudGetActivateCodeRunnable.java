/*
 * Fetches an auth code for one user name through CloudAPI and turns the JSON reply into a message
 * code sent to a private Handler, whose handleMessage shows a tip for that code. The Handler is
 * built in the constructor with Handler's no-argument constructor, so the runnable must be created
 * on a thread with a Looper, and the tips appear on that thread while run itself may execute on
 * any thread.
 */
package com.zendevo.foscamnvr.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.fscloud.CloudAPI;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudGetActivateCodeRunnable implements Runnable {

	final String TAG = "GetActivateCodeRunnable";

	String user_name;
	Context context;
	private ActivateCodeHandler currHandler;

	public CloudGetActivateCodeRunnable(String user_name, Context context) {
		super();
		this.user_name = user_name;
		this.context = context;
		currHandler = new ActivateCodeHandler(context);
	}

	/**
	 * Checked only after the request returns; when false, the reply is dropped and no tip is
	 * shown.
	 */
	private boolean isRun = true;

	@Override
	public void run() {

		String strResult = CloudAPI.getAuthCode(context, user_name);

		if (!isRun) {
			return;
		}

		if (null == currHandler) {
			return;
		}

		// A null or empty reply is reported like an unknown error code, as 2060.
		if (null == strResult || "".equals(strResult)) {
			currHandler.sendEmptyMessage(2060);
			return;
		}

		try {
			JSONObject jResult = new JSONObject(strResult);
			// getString throws JSONException when the reply has no errorCode key, which lands in
			// the catch and sends 2064; an empty errorCode is the success case.
			String returnCode = jResult.getString("errorCode");
			if (returnCode.equals("")) {
				currHandler.sendEmptyMessage(2063);
			} else {
				// Codes are matched with contains and tested in this order, so the first listed
				// substring found decides the message; a code matching none, such as "020099",
				// falls through to 2060.
				if (returnCode.contains("009999")) {
					Logs.d(TAG, "该api不存在或者未实现");
					currHandler.sendEmptyMessage(2090);
				} else if (returnCode.contains("000006")) {
					Logs.d(TAG, "请求参数错误");
					currHandler.sendEmptyMessage(2068);
				} else if (returnCode.contains("000066")) {
					currHandler
							.sendEmptyMessage(2110);
				} else if (returnCode.contains("000099")) {
					Logs.d(TAG, "系统错误");
					currHandler.sendEmptyMessage(2076);// 系统错误
				} else if (returnCode.contains("020010")) {// username not exists
					Logs.d(TAG, "username not exists");
					currHandler
							.sendEmptyMessage(2130);// 账号不存在
				} else if (returnCode.contains("020080")) {
					Logs.d(TAG, "username not exists");
					currHandler
							.sendEmptyMessage(2139);// 账号未被激活
				} else {
					Logs.d(TAG, "other returnCode = " + returnCode);
					currHandler
							.sendEmptyMessage(2060);// 其他错误
				}
			}

		} catch (JSONException e) {
			Logs.e(TAG, e.getMessage());
			currHandler.sendEmptyMessage(2064);// 解析失败
		}
	}

	private static class ActivateCodeHandler extends Handler {

		/**
		 * Holds the context weakly so a pending message does not keep it alive; get() can return
		 * null once it is collected.
		 */
		private WeakReference<Context> weak_context;

		ActivateCodeHandler(Context context) {
			weak_context = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			Context m_context = weak_context.get();
			switch (msg.what) {
			case 2063:// 发送成功
				Tip.showWarning(m_context, R.string.forgetpwd_request_valid_succ);
				break;
			case 2064:
			case 2060:
			case 2090:
			case 2068:
				Tip.showWarning(m_context, R.string.forgetpwd_request_valid_err);
				break;
			case 2076:
				Tip.showWarning(m_context, R.string.forgetpwd_request_valid_err);
				break;
			// Unlike the other cases this uses Tip.show rather than Tip.showWarning.
			case 2110:
				Tip.show(m_context, R.string.fs_system_upgrade);
				break;
			case 2130:
				Tip.showWarning(m_context,R.string.forgetpwd_account_not_exists);
				break;
			case 2139:
				Tip.showWarning(m_context,R.string.s_account_not_activation);
				break;
			}
			super.handleMessage(msg);
		}
	}
}
