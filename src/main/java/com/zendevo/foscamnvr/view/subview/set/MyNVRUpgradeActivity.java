/*
 * Shows the NVR's current firmware and, when known, the newer version with an upgrade button. If
 * the upgrade state has not been fetched, a firmware query runs on the executor; its messages in
 * currHandler set the state and version before showVersion redraws. A confirmed upgrade sets
 * isUpgrading and asks the SDK to upgrade from the stored download URI. The SDK event or a
 * non-zero call return then ends in upgradeResult, which acts once per upgrade.
 */
package com.zendevo.foscamnvr.view.subview.set;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FosEvent_Data;
import com.daltavia.nvr.sdk.FosNVRJNI;
import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.fsenum.EUpgradeStatue;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.runnable.GetUpgradeFirmwareRunnable;
import com.zendevo.foscamnvr.sdk.GlobalEvent;
import com.zendevo.foscamnvr.sdk.NVREventMsg;
import com.zendevo.foscamnvr.userwidget.TipDialog;

/**
 * NVR固件升级：显示当前/最新版本，通过 UpgradeNvrByRemote 让NVR下载升级，结果由升级事件返回。
 */
public class MyNVRUpgradeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MyNVRUpgradeActivity";
	/** UpgradeNvrByRemote 的升级项：固件 */
	private static final int UPGRADE_ITEM_FIRMWARE = 0;
	private TextView tv_nvr_upgrade_new = null;
	private Button btn_nvr_upgrade = null;
	private TipDialog mTipDialog = null;
	/**
	 * True between a confirmed upgrade and its first result; any later results are ignored.
	 */
	private boolean isUpgrading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_nvr_upgrade_activity);
		findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView) findViewById(R.id.navigate_title)).setText(R.string.nvr_upgrade_title);
		((TextView) findViewById(R.id.tv_nvr_upgrade_curr)).setText(getString(R.string.fw_upgrade_curr_version) + Global.currentNVRInfo.firmwareVersion);
		tv_nvr_upgrade_new = (TextView) findViewById(R.id.tv_nvr_upgrade_new);
		btn_nvr_upgrade = (Button) findViewById(R.id.btn_nvr_upgrade);
		btn_nvr_upgrade.setOnClickListener(this);
		// Registered before any upgrade can start, and removed in onDestroy.
		GlobalEvent.getInstance().addSDKMessage(mNVREventMsg);
		if (Global.currentNVRInfo.mENVRUpgradeStatue == EUpgradeStatue.NO_GET_UPGRADE) {
			showProgress(R.string.fw_upgrade_checking, true);
			// The query key joins the hardware and firmware versions with an underscore, e.g.
			// hardware 1.0 and firmware 2.1 give "1.0_2.1".
			Global.es.submit(new GetUpgradeFirmwareRunnable(this, Global.currentNVRInfo.productType,
					Global.currentNVRInfo.hardwareVersion + "_" + Global.currentNVRInfo.firmwareVersion, currHandler));
		}
		// Draws the cached state right away; a running query redraws it when currHandler gets its
		// reply.
		showVersion();
	}

	private void showVersion() {
		NVRInfo nvr = Global.currentNVRInfo;
		// Only IS_UPGRADE shows the new version and the button; any other state reads as latest
		// and hides the button.
		if (nvr.mENVRUpgradeStatue == EUpgradeStatue.IS_UPGRADE) {
			tv_nvr_upgrade_new.setText(getString(R.string.fw_upgrade_new_version) + nvr.mNVRFirmwareModel.version);
			btn_nvr_upgrade.setVisibility(View.VISIBLE);
		} else {
			tv_nvr_upgrade_new.setText(R.string.fw_upgrade_is_latest);
			btn_nvr_upgrade.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigate_left:
			finish();
			break;
		case R.id.btn_nvr_upgrade:
			showUpgradeDialog();
			break;
		default:
			break;
		}
	}

	private void showUpgradeDialog() {
		if (mTipDialog == null) {
			mTipDialog = new TipDialog(this, R.string.fw_upgrade_tip, true, true);
		}
		mTipDialog.setOkBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTipDialog.dismiss();
				upgrade();
			}
		});
		mTipDialog.setCancelBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTipDialog.dismiss();
			}
		});
		mTipDialog.show();
	}

	private void upgrade() {
		isUpgrading = true;
		showProgress(R.string.fw_upgrade_is_upgrading, true);
		final NVRInfo nvr = Global.currentNVRInfo;
		Global.es.submit(new Runnable() {
			@Override
			public void run() {
				int re = FosNVRJNI.UpgradeNvrByRemote(nvr.nvrSDKHandler, nvr.mNVRFirmwareModel.downloadUri, UPGRADE_ITEM_FIRMWARE);
				Logs.i(TAG, "UpgradeNvrByRemote re=" + re);
				// Success is reported only by the SDK event, so a failed call posts -1 to the UI
				// thread to end the wait.
				if (re != 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							upgradeResult(-1);
						}
					});
				}
			}
		});
	}

	private void upgradeResult(int state) {
		if (!isUpgrading) {
			return;
		}
		isUpgrading = false;
		hideProgress();
		if (state == 0) {
			// After success the new version becomes the current one, and the state becomes
			// NO_UPGRADE, which hides the button.
			Global.currentNVRInfo.mENVRUpgradeStatue = EUpgradeStatue.NO_UPGRADE;
			Global.currentNVRInfo.firmwareVersion = Global.currentNVRInfo.mNVRFirmwareModel.version;
			showVersion();
			Tip.show(this, R.string.fw_upgrade_succ);
		} else {
			Tip.show(this, R.string.fw_upgrade_fail);
		}
	}

	private NVREventMsg mNVREventMsg = new NVREventMsg() {
		@Override
		public void onNVREventAppUpgradeResp(int state, FosEvent_Data data) {
			super.onNVREventAppUpgradeResp(state, data);
			upgradeResult(state);
		}
	};

	/** 最新固件查询结果（同实时视频界面） */
	private MyBaseHandler currHandler = new MyBaseHandler(this) {
		@Override
		public void handleMessage(Message msg, Activity tActivity) {
			super.handleMessage(msg, tActivity);
			switch (msg.what) {
			// 2040 carries downloadUri and version in its bundle, and the upgrade call later uses
			// them.
			case 2040:
				Global.currentNVRInfo.mENVRUpgradeStatue = EUpgradeStatue.IS_UPGRADE;
				Global.currentNVRInfo.mNVRFirmwareModel.downloadUri = msg.getData().getString("downloadUri");
				Global.currentNVRInfo.mNVRFirmwareModel.version = msg.getData().getString("version");
				break;
			case 2041:
			// 2041 and 2064 both leave the NVR marked NO_UPGRADE, so it shows as up to date.
			case 2064:
				Global.currentNVRInfo.mENVRUpgradeStatue = EUpgradeStatue.NO_UPGRADE;
				break;
			default:
				// Other messages return early and leave the progress dialog open.
				return;
			}
			// Reached only after a handled code, so the query's progress dialog closes once it has
			// an answer.
			hideProgress();
			showVersion();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalEvent.getInstance().removeSDKMessage(mNVREventMsg);
	}
}
