/*
 * Lists the channels in the current NVR's kit list that have newer camera firmware, and lets the
 * user upgrade one at a time. If the NVR's upgrade state has not been fetched and it supports
 * camera upgrades, a version check runs first and refreshes the list when it returns. A confirmed
 * upgrade records the channel in mUpgrading, calls the SDK on the executor, and waits for the SDK
 * upgrade event. A non-zero SDK return and that event both end in upgradeResult, which applies the
 * outcome only while a channel is pending.
 */
package com.zendevo.foscamnvr.view.subview.set;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import com.zendevo.foscamnvr.sdk.GlobalEvent;
import com.zendevo.foscamnvr.sdk.NVREventMsg;
import com.zendevo.foscamnvr.userwidget.TipDialog;
import com.zendevo.foscamnvr.util.ParseNVRReturn;
import com.zendevo.foscamnvr.util.UpgradeUtil;
import com.zendevo.foscamnvr.view.proxy.KitIPCModMin;
import com.zendevo.foscamnvr.view.proxy.VideoIPCUpgradeProxy;

/**
 * IPC固件升级：列出有新固件的通道，通过 UpgradeIpcByRemote 让NVR升级该通道的IPC，结果由升级事件返回。
 */
public class MyIPCUpgradeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MyIPCUpgradeActivity";
	/** UpgradeIpcByRemote 的升级项：固件 */
	private static final int UPGRADE_ITEM_FIRMWARE = 0;
	private IPCUpgradeAdapter mAdapter = null;
	private TextView tv_ipc_upgrade_none = null;
	private TipDialog mTipDialog = null;
	/** 正在升级的通道，null 表示没有 */
	private KitIPCModMin mUpgrading = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ipc_upgrade_activity);
		findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView) findViewById(R.id.navigate_title)).setText(R.string.ipc_upgrade_title);
		tv_ipc_upgrade_none = (TextView) findViewById(R.id.tv_ipc_upgrade_none);
		mAdapter = new IPCUpgradeAdapter();
		((ListView) findViewById(R.id.lv_ipc_upgrade)).setAdapter(mAdapter);
		// Registered before any request is sent, so the upgrade event cannot be missed; it is
		// removed in onDestroy.
		GlobalEvent.getInstance().addSDKMessage(mNVREventMsg);
		// The check runs only while the state is still NO_GET_UPGRADE, so reopening the screen
		// reuses the list fetched before.
		if (Global.currentNVRInfo.mEIPCUpgradeStatue == EUpgradeStatue.NO_GET_UPGRADE
				&& UpgradeUtil.isSupportIPCUpgrade(Global.currentNVRInfo)) {
			showProgress(R.string.fw_upgrade_checking, true);
			VideoIPCUpgradeProxy proxy = new VideoIPCUpgradeProxy(this);
			proxy.setGetVerResult(new VideoIPCUpgradeProxy.IGetVerResult() {
				@Override
				public void onGetResult() {
					hideProgress();
					refresh();
				}
			});
			proxy.getIPCUpgrade();
		}
		// Shows the current list at once; if a check is pending, onGetResult refreshes it again.
		refresh();
	}

	private void refresh() {
		mAdapter.notifyDataSetChanged();
		tv_ipc_upgrade_none.setVisibility(Global.currentNVRInfo.mKitIPCModMin.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigate_left:
			finish();
			break;
		case R.id.btn_ipc_upgrade:
			// Each row's button carries its KitIPCModMin as the view tag, which getView sets.
			showUpgradeDialog((KitIPCModMin) v.getTag());
			break;
		default:
			break;
		}
	}

	private void showUpgradeDialog(final KitIPCModMin item) {
		if (mTipDialog == null) {
			mTipDialog = new TipDialog(this, R.string.fw_upgrade_tip, true, true);
		}
		// The single dialog is reused, so its OK listener is replaced on every show to capture the
		// item just tapped.
		mTipDialog.setOkBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTipDialog.dismiss();
				upgrade(item);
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

	private void upgrade(final KitIPCModMin item) {
		mUpgrading = item;
		showProgress(R.string.fw_upgrade_is_upgrading, true);
		final NVRInfo nvr = Global.currentNVRInfo;
		Global.es.submit(new Runnable() {
			@Override
			public void run() {
				int re = FosNVRJNI.UpgradeIpcByRemote(nvr.nvrSDKHandler, item.downloadUri, UPGRADE_ITEM_FIRMWARE, item.channel);
				Logs.i(TAG, "UpgradeIpcByRemote channel=" + item.channel + ",re=" + re);
				// Only a failed call is reported here, because success arrives through the SDK
				// upgrade event. The -1 is passed on the UI thread, so it ends the wait the same
				// way a failed event does.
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
		// Ignores results when no upgrade is pending, so a late or repeated event after the first
		// result does nothing.
		if (mUpgrading == null) {
			return;
		}
		NVRInfo nvr = Global.currentNVRInfo;
		hideProgress();
		if (state == 0) {
			// On success the channel's app version becomes the new one and the entry leaves the
			// list. Once the last entry is removed, the NVR is marked NO_UPGRADE.
			nvr.appver[mUpgrading.channel] = mUpgrading.newVersion;
			nvr.mKitIPCModMin.remove(mUpgrading);
			if (nvr.mKitIPCModMin.isEmpty()) {
				nvr.mEIPCUpgradeStatue = EUpgradeStatue.NO_UPGRADE;
			}
			refresh();
			Tip.show(this, R.string.fw_upgrade_succ);
		} else {
			Tip.show(this, R.string.fw_upgrade_fail);
		}
		mUpgrading = null;
	}

	private NVREventMsg mNVREventMsg = new NVREventMsg() {
		@Override
		public void onNVREventIPCAppUpgradeIPCResp(FosEvent_Data data) {
			super.onNVREventIPCAppUpgradeIPCResp(data);
			// A null event counts as a failure; otherwise ParseNVRReturn turns the payload into a
			// state where 0 means success.
			upgradeResult(data == null ? -1 : ParseNVRReturn.IPCUpgradeResult(data.data));
		}
	};

	private class IPCUpgradeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Global.currentNVRInfo.mKitIPCModMin.size();
		}

		@Override
		public Object getItem(int position) {
			return Global.currentNVRInfo.mKitIPCModMin.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MyIPCUpgradeActivity.this).inflate(R.layout.my_ipc_upgrade_adapter, parent, false);
			}
			KitIPCModMin item = Global.currentNVRInfo.mKitIPCModMin.get(position);
			((TextView) convertView.findViewById(R.id.tv_ipc_upgrade_channel)).setText(getString(R.string.ipc_upgrade_channel, item.channel + 1));
			((TextView) convertView.findViewById(R.id.tv_ipc_upgrade_version)).setText(item.curVersion + " -> " + item.newVersion);
			View btn = convertView.findViewById(R.id.btn_ipc_upgrade);
			btn.setTag(item);
			btn.setOnClickListener(MyIPCUpgradeActivity.this);
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalEvent.getInstance().removeSDKMessage(mNVREventMsg);
	}
}
