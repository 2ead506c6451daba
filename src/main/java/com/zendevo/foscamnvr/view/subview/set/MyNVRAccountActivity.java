/*
 * Lets the user rename the current NVR. A valid name is sent to the NVR as a setDevInfo CGI
 * command on the shared executor. If the send returns zero and the reply result is "0", the name
 * is also pushed to the cloud when the account is in the COM zone; otherwise it is saved directly.
 * Success updates the in-memory NVR and its row in the zone's table, while failure only shows a
 * tip.
 */
package com.zendevo.foscamnvr.view.subview.set;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.fsenum.EFosCloudZone;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.runnable.UpdateDev2NameRunnable;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.zendevo.foscamnvr.util.CommonUtils;
import com.zendevo.foscamnvr.util.ParseNVRReturn;

/**
 * NVR名称：修改设备名（NVR setDevInfo，COM区同步到云端，保存到数据库）。
 */
public class MyNVRAccountActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MyNVRAccountActivity";
	private EditText et_nvr_account_name = null;
	/**
	 * Kept in a field because the CGI and cloud callbacks read it after saveName returns.
	 */
	private String newName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_nvr_account_activity);
		findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView) findViewById(R.id.navigate_title)).setText(R.string.nvr_account_title);
		findViewById(R.id.btn_nvr_account_save).setOnClickListener(this);
		et_nvr_account_name = (EditText) findViewById(R.id.et_nvr_account_name);
		et_nvr_account_name.setText(Global.currentNVRInfo.devName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigate_left:
			finish();
			break;
		case R.id.btn_nvr_account_save:
			CommonUtils.dismissKeyboard(this);
			saveName();
			break;
		default:
			break;
		}
	}

	private void saveName() {
		newName = et_nvr_account_name.getText().toString().trim();
		// 名称直接放进CGI参数，只允许不需转义的字符
		if (!newName.matches("[0-9a-zA-Z_\\-\u4e00-\u9fa5]{1,20}")) {
			// For example, "Front door" fails on its space, and an empty or 21-character name
			// fails on length.
			Tip.show(this, R.string.nvr_account_name_format);
			return;
		}
		showProgress(R.string.is_modify, false);
		Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, CGICmdList.setDevInfoCmd(newName), new SendCGICmdThread.OnCGIResult() {
			@Override
			public void onCGIResult(int re, String mQCMsgData) {
				Logs.i(TAG, "setDevInfo re=" + re + "," + mQCMsgData);
				// A non-zero send code, or any reply result other than "0", fails before the cloud
				// is contacted.
				if (re != 0 || !"0".equals(ParseNVRReturn.getResult(mQCMsgData))) {
					setFail();
				} else if (Account.getInstance().getZone() == EFosCloudZone.COM) {
					new Thread(new UpdateDev2NameRunnable(MyNVRAccountActivity.this, Global.currentNVRInfo, newName, currHandler,
							new UpdateDev2NameRunnable.OnUpdateInfoResult() {
								@Override
								public void onResult(int result) {
									if (result == 0) {
										// Each zone saves to its own table: tab_nvrinfo for COM
										// and tab_nvrinfo_cn otherwise.
										setSucc("tab_nvrinfo");
									} else {
										setFail();
									}
								}
							})).start();
				} else {
					setSucc("tab_nvrinfo_cn");
				}
			}
		}));
	}

	private void setSucc(String tabName) {
		// Memory and the database are updated only after the NVR, and for COM also the cloud, have
		// accepted the name.
		Global.currentNVRInfo.devName = newName;
		DBHelper.getInstance(this).updateDevName(newName, Global.currentNVRInfo, tabName);
		hideProgress();
		Tip.show(this, R.string.nvr_account_name_succ);
	}

	private void setFail() {
		hideProgress();
		Tip.show(this, R.string.set_fail);
	}

	private MyBaseHandler currHandler = new MyBaseHandler(this) {
		@Override
		public void handleMessage(Message msg, Activity tActivity) {
			super.handleMessage(msg, tActivity);
			// 2064 之后还会回调 onResult(-1)
			if (msg.what == 2060) {
				setFail();
			}
		}
	};
}
