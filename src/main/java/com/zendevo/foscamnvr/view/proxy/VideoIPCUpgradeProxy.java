/*
 * Checks, per IPC channel of the current NVR, whether the cloud offers newer firmware, with one
 * GetUpgradeFirmwareRunnable per channel on Global.es and the replies collected on the main
 * looper. A counter of outstanding channels joins the queries: each submit raises it, each reply
 * lowers it, and the last reply ends the run. Call setGetVerResult before getIPCUpgrade to be told
 * when a run finishes.
 */
package com.zendevo.foscamnvr.view.proxy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.fsenum.EUpgradeStatue;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.runnable.GetUpgradeFirmwareRunnable;

import java.util.ArrayList;

/**
 * IPC固件升级检查：按通道的IPC型号(mKitIPCModModel)与版本(sysver_appver)向云端查询更新的固件，
 * 结果存入 Global.currentNVRInfo.mKitIPCModMin 与 mEIPCUpgradeStatue，然后回调 IGetVerResult。
 */
public class VideoIPCUpgradeProxy {

	private static final String TAG = "VideoIPCUpgradeProxy";
	private Activity mActivity;
	private IGetVerResult mIGetVerResult = null;
	/** 还未返回结果的通道数 */
	private int waitCount = 0;
	private ArrayList<KitIPCModMin> mFoundList = null;

	public interface IGetVerResult {
		void onGetResult();
	}

	public VideoIPCUpgradeProxy(Activity activity) {
		this.mActivity = activity;
	}

	public void setGetVerResult(IGetVerResult mIGetVerResult) {
		this.mIGetVerResult = mIGetVerResult;
	}

	public void getIPCUpgrade() {
		NVRInfo nvr = Global.currentNVRInfo;
		// 上一次检查还没有结束
		if (nvr == null || nvr.mKitIPCModModel == null || waitCount > 0) {
			return;
		}
		mFoundList = new ArrayList<KitIPCModMin>();
		// Only channels inside all three limits are checked: with mediaType 8 and four kit models
		// (and MAX_CHANNELS at least 4), channels 0 to 3.
		int max = Math.min(Math.min(nvr.mediaType, Global.MAX_CHANNELS), nvr.mKitIPCModModel.KitIPCMod.length);
		for (int ch = 0; ch < max; ch++) {
			int mod = nvr.mKitIPCModModel.KitIPCMod[ch];
			// Channels with no kit model (0 or less) or no app version are skipped and never
			// counted.
			if (mod > 0 && !TextUtils.isEmpty(nvr.appver[ch])) {
				waitCount++;
				Global.es.submit(new GetUpgradeFirmwareRunnable(mActivity, String.valueOf(mod), nvr.sysver[ch] + "_" + nvr.appver[ch],
						new ChannelHandler(nvr, ch, mod, nvr.appver[ch])));
			}
		}
		// When no channel qualified no reply will come, so the run ends here with an empty list,
		// which sets NO_UPGRADE.
		if (waitCount == 0) {
			onFinish(nvr);
		}
	}

	private void onFinish(NVRInfo nvr) {
		// Results go to the NVR captured when the run started, even if Global.currentNVRInfo has
		// changed since.
		nvr.mKitIPCModMin = mFoundList;
		nvr.mEIPCUpgradeStatue = mFoundList.isEmpty() ? EUpgradeStatue.NO_UPGRADE : EUpgradeStatue.IS_UPGRADE;
		Logs.i(TAG, "ipc upgrade channels=" + mFoundList.size());
		if (mIGetVerResult != null) {
			mIGetVerResult.onGetResult();
		}
	}

	/** 单个通道的查询结果（主线程） */
	private class ChannelHandler extends Handler {
		private NVRInfo nvr;
		private int channel;
		private int kitIPCMod;
		private String curVersion;

		ChannelHandler(NVRInfo nvr, int channel, int kitIPCMod, String curVersion) {
			super(Looper.getMainLooper());
			this.nvr = nvr;
			this.channel = channel;
			this.kitIPCMod = kitIPCMod;
			this.curVersion = curVersion;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only a 2040 reply adds an entry, with version and downloadUri taken from its data;
			// any other reply just marks the channel done.
			if (msg.what == 2040) {
				KitIPCModMin t = new KitIPCModMin();
				t.channel = channel;
				t.kitIPCMod = kitIPCMod;
				t.curVersion = curVersion;
				t.newVersion = msg.getData().getString("version");
				t.downloadUri = msg.getData().getString("downloadUri");
				mFoundList.add(t);
			}
			waitCount--;
			if (waitCount == 0) {
				onFinish(nvr);
			}
		}
	}
}
