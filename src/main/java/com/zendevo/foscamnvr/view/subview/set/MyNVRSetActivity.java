/*
 * Settings screen for the NVR held in Global.currentNVRInfo. On create it registers an SDK event
 * listener, wires the menu rows, logs in if the device is not logged in, and asks the device for
 * its WiFi channel to decide whether the wireless row is shown. The upgrade rows are refreshed on
 * resume and whenever an ability response arrives. Deletion goes through a confirm dialog: in the
 * COM zone a background runnable reports back to currHandler, otherwise deletion is local and
 * immediate, and both paths end in deleteNVR, which returns to MainActivity. Tips are only shown
 * while isRun is true, from onResume until onStop.
 */
package com.zendevo.foscamnvr.view.subview.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FosEvent_Data;
import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.fsenum.EFosCloudZone;
import com.zendevo.foscamnvr.fsenum.ESkip;
import com.zendevo.foscamnvr.fsenum.EUpgradeStatue;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.model.GetWiFiChannelModel;
import com.zendevo.foscamnvr.model.NVRAbilityInitModel;
import com.zendevo.foscamnvr.runnable.DeleteDeviceRunnable;
import com.zendevo.foscamnvr.sdk.GlobalEvent;
import com.zendevo.foscamnvr.sdk.NVREventMsg;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.zendevo.foscamnvr.sdk.sync.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.userwidget.TipDialog;
import com.zendevo.foscamnvr.util.ParseNVRReturn;
import com.zendevo.foscamnvr.util.UpgradeUtil;
import com.zendevo.foscamnvr.view.MainActivity;
import com.zendevo.foscamnvr.view.subview.login.LoginActivity;

public class MyNVRSetActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MyNVRSetActivity";

	public static final int MSG_IS_LOGINED = 1001;

	/**
	 * 显示相关控件
	 */
	private Button btn_delete_device = null;
	/**
	 * 删除设备提示窗
	 */
	private TipDialog mDelTipDialog = null;
	private RelativeLayout rl_dev_set = null;
	private RelativeLayout rl_nvr_check_update = null;
	private RelativeLayout rl_ipc_check_update = null;
	/**
	 * True from onResume until onStop; showTip checks it so tips are dropped while the screen is
	 * not visible.
	 */
	private boolean isRun = false;
	private ImageView iv_nvr_red_dot = null;
	private ImageView iv_ipc_red_dot = null;

	private RelativeLayout rl_hdd_info;
	private RelativeLayout rl_set_reboot;
	private RelativeLayout rl_set_wireless;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_nvr_set_activity);
		// Paired with removeSDKMessage in onDestroy, so the listener lives exactly as long as this
		// activity.
		GlobalEvent.getInstance().addSDKMessage(mNVREventMsg);
		initControl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRun = true;
		setNVRUpgradeUI();
		setIPCUpgradeUI();
	}

	/**
	 * Delay in milliseconds that deleteNVR waits before leaving, so 1500 gives the delete tip 1.5
	 * s on screen.
	 */
	private static final int SHOW_WAIT_TIME = 1500;

	/**
	 * 初始化控件
	 */
	private void initControl() {
		// Login is only sent when needed; the progress dialog stays up until currHandler receives
		// the 2000 reply, or an ability response hides it.
		if (!Global.currentNVRInfo.isLogined()) {
			showProgress(R.string.manual_ddns_ip_is_logging, false);
			SyncNVRSDKUtil.sendLoginMsg(Global.currentNVRInfo, currHandler);
		}
		findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView) (findViewById(R.id.navigate_title)))
				.setText(R.string.setting);
		btn_delete_device = (Button) findViewById(R.id.btn_delete_device);
		btn_delete_device.setOnClickListener(this);
		rl_dev_set = (RelativeLayout) findViewById(R.id.rl_dev_set);
		rl_dev_set.setOnClickListener(this);
		rl_nvr_check_update =(RelativeLayout)findViewById(R.id.rl_nvr_check_update);
		rl_nvr_check_update.setOnClickListener(this);
		iv_nvr_red_dot = (ImageView)findViewById(R.id.iv_nvr_red_dot);
		
		rl_ipc_check_update =(RelativeLayout)findViewById(R.id.rl_ipc_check_update);
		rl_ipc_check_update.setOnClickListener(this);
		iv_ipc_red_dot = (ImageView)findViewById(R.id.iv_ipc_red_dot);
		
		rl_set_wireless = (RelativeLayout) findViewById(R.id.rl_set_wireless);
		rl_set_wireless.setOnClickListener(this);

		rl_hdd_info = (RelativeLayout) findViewById(R.id.rl_hdd_info);
		rl_hdd_info.setOnClickListener(this);

		rl_set_reboot = (RelativeLayout) findViewById(R.id.rl_set_reboot);
		rl_set_reboot.setOnClickListener(this);
		
		
		rl_set_wireless = (RelativeLayout) findViewById(R.id.rl_set_wireless);
		
		// The wireless row is hidden only when the reply parses and its result is -1; a reply that
		// fails to parse (null model) or has any other result, such as 0, leaves the row visible.
		Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo,
				CGICmdList.getWifiChannelCmd(),
				new SendCGICmdThread.OnCGIResult() {
					
					@Override
					public void onCGIResult(int re, String mQCMsgData) {
						GetWiFiChannelModel mGetWiFiChannelModel = ParseNVRReturn
								.CGIGetWifiChannel(mQCMsgData);
						if (mGetWiFiChannelModel != null
								&& mGetWiFiChannelModel.result == -1) {
							rl_set_wireless.setVisibility(View.GONE);
						} else {
							rl_set_wireless.setVisibility(View.VISIBLE);
						}
					}
				}));
	}

	/**
	 * Shows the NVR upgrade row only if UpgradeUtil supports it, with the red dot only while the
	 * status is IS_UPGRADE; runs on every resume so a status changed on another screen is
	 * reflected here.
	 */
	private void setNVRUpgradeUI() {
		if (UpgradeUtil.isSupportNVRUpgrade(Global.currentNVRInfo)) {
			rl_nvr_check_update.setVisibility(View.VISIBLE);
			if (Global.currentNVRInfo.mENVRUpgradeStatue == EUpgradeStatue.IS_UPGRADE) {
				iv_nvr_red_dot.setVisibility(View.VISIBLE);
			} else {
				iv_nvr_red_dot.setVisibility(View.GONE);
			}
		} else {
			rl_nvr_check_update.setVisibility(View.GONE);
		}

	}
	/**
	 * Same rule as setNVRUpgradeUI, applied to the IPC row and mEIPCUpgradeStatue.
	 */
	private void setIPCUpgradeUI(){
		if (UpgradeUtil.isSupportIPCUpgrade(Global.currentNVRInfo)) {
			rl_ipc_check_update.setVisibility(View.VISIBLE);
			if (Global.currentNVRInfo.mEIPCUpgradeStatue == EUpgradeStatue.IS_UPGRADE) {
				iv_ipc_red_dot.setVisibility(View.VISIBLE);
			} else {
				iv_ipc_red_dot.setVisibility(View.GONE);
			}
		} else {
			rl_ipc_check_update.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_dev_set:
			startActivity(new Intent(MyNVRSetActivity.this, MyNVRAccountActivity.class));
			break;
		case R.id.rl_nvr_check_update://NVR版本升级
			startActivity(new Intent(MyNVRSetActivity.this, MyNVRUpgradeActivity.class));
			break;
			
		case R.id.rl_ipc_check_update:
			startActivity(new Intent(MyNVRSetActivity.this,
					MyIPCUpgradeActivity.class));
			break;
		case R.id.rl_set_wireless:
			startActivity(new Intent(MyNVRSetActivity.this,
					WiFiChannelActivity.class));// 跳转到无线设置界面
			break;
		case R.id.rl_hdd_info:
			startActivity(new Intent(MyNVRSetActivity.this,
					HDDInfoActivity.class));// 跳转到硬盘信息界面
			break;
		case R.id.rl_set_reboot:
			startActivity(new Intent(MyNVRSetActivity.this, RebootActivity.class));//跳转到重启界面
			break;
		case R.id.btn_delete_device:
			showDelDialog();
			break;
		case R.id.navigate_left:
			// Sets the same Global.isSkip marker as onBackPressed, so leaving by the title bar or
			// by the back key gives the same result.
			Global.isSkip = ESkip.MyNVRSetActivity;
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * The dialog is reused while not null and its listeners are set again on each call; OK clears
	 * the reference so the next call builds a new dialog, while Cancel only dismisses and keeps
	 * it.
	 */
	private void showDelDialog() {
		if (mDelTipDialog == null) {
			mDelTipDialog = new TipDialog(this, R.string.delete_note, true,
					true);
		}
		mDelTipDialog.setOkBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgress(R.string.s_del_device, false);
				// 删除设备
				if (Account.getInstance().getZone() == EFosCloudZone.COM) {//国外
					// 删除设备
					new Thread(new DeleteDeviceRunnable(MyNVRSetActivity.this,
							Global.currentNVRInfo, currHandler)).start();
				} else {//国内
					// Outside the COM zone nothing is sent to a server, so success is shown at
					// once and the record is removed from the "tab_nvrinfo_cn" table.
					hideProg();
					showTip(R.string.deleting_device_succ);
					deleteNVR("tab_nvrinfo_cn");
				}
				if (mDelTipDialog != null) {
					mDelTipDialog.dismiss();
					mDelTipDialog = null;
				}
			}
		});
		mDelTipDialog.setCancelBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDelTipDialog != null) {
					mDelTipDialog.dismiss();
				}
			}
		});
		mDelTipDialog.show();
	}

	/**
	 * Logs out, then removes the device from the in-memory list and from the given table;
	 * Global.currentNVRInfo is still read for each step, so it must not change before these calls.
	 */
	private void deleteNVR(String tabName) {
		SyncNVRSDKUtil.sendLoggoutMsg(Global.currentNVRInfo, null);
		Global.mNVRInfoList.remove(Global.currentNVRInfo);
		DBHelper db = DBHelper.getInstance(this);
		db.deleteNVRInfo(Global.currentNVRInfo, tabName);
		// The sleep runs on a worker thread so the UI stays responsive while the tip shows; the
		// switch back to the UI thread is needed to start the activity.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SystemClock.sleep(SHOW_WAIT_TIME);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Intent t = new Intent(MyNVRSetActivity.this,
								MainActivity.class);
						// REORDER_TO_FRONT brings a running MainActivity forward instead of
						// stacking a new copy on top of this screen.
						t.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(t);
						finish();
					}
				});
			}
		}).start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isRun = false;
	}

	/**
	 * 隐藏进度框
	 */
	private void hideProg() {
		hideProgress();
	}

	/**
	 * 显示提示
	 */
	public void showTip(int resId) {
		if (isRun) {
			Tip.showBottom(this, resId, 396);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Global.isSkip = ESkip.MyNVRSetActivity;
	}

	/**
	 * Handles login replies to sendLoginMsg and delete results from DeleteDeviceRunnable, all on
	 * the handler's thread.
	 */
	private MyBaseHandler currHandler = new MyBaseHandler(this) {
		@Override
		public void handleMessage(Message msg, Activity tActivity) {
			super.handleMessage(msg, tActivity);
			switch (msg.what) {
			case 2000:
				// arg1 0 means success; 2 also sends a logout so the device is not left half
				// logged in; any other value shows a generic failure.
				if (msg.arg1 == 0) {
					showTip(R.string.login_succ);
					hideProg();
				} else if (msg.arg1 == 2) {
					showTip(R.string.user_pwd_is_error);
					hideProg();
					SyncNVRSDKUtil.sendLoggoutMsg(Global.currentNVRInfo, null);
				} else {
					showTip(R.string.login_fail);
					hideProg();
				}
				break;
			case 2063:
				hideProg();
				showTip(R.string.deleting_device_succ);
				deleteNVR("tab_nvrinfo");
				break;
			case 2060:
			case 2064:
			case 2068:
			case 2076:
			case 2090:
				hideProgress();
				showTip(R.string.s_err_remove_device);
				hideProg();
				break;
			case 2110:
				hideProgress();
				showTip(R.string.fs_system_upgrade);
				hideProg();
				break;
			// 登录问题
			case 2180:
			case 2181:
			case 2182:
			case 2183:
			case 2184:
			case 2185:
				hideProgress();
				showTip(R.string.s_login_expired);
				hideProg();
				startActivity(new Intent().setClass(MyNVRSetActivity.this,
						LoginActivity.class));
				finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * An ability response can change what UpgradeUtil reports, so both upgrade rows are recomputed
	 * and any login progress is hidden.
	 */
	private NVREventMsg mNVREventMsg = new NVREventMsg() {

		@Override
		public void onNVREventAbilityResp(NVRAbilityInitModel mNVRAbilityInitModel,
				FosEvent_Data data) {
			super.onNVREventAbilityResp(mNVRAbilityInitModel, data);
			setNVRUpgradeUI();
			setIPCUpgradeUI();
			hideProgress();
		}

		
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops GlobalEvent from calling into a destroyed activity.
		GlobalEvent.getInstance().removeSDKMessage(mNVREventMsg);
	}
}
