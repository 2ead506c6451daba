/*
 * Splash screen. onCreate stores the system language, starts the NVR SDK and sets its log level,
 * records the screen size, and reads the last version code and the wifi-only flag from preferences
 * before loading the account. After a 1000 ms delay it opens LoginActivity when the installed
 * version code is greater than the stored one. Otherwise it opens MainActivity if the account is
 * logged in, or LoginActivity if not. When the version is not newer, preLogin runs during the
 * delay and starts a login for every saved device.
 */
package com.zendevo.foscamnvr.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.AppInfo;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.ObservationHandler;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.fsenum.EFosCloudZone;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.sdk.sync.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.util.AppInfoUtils;
import com.zendevo.foscamnvr.util.DisplayUtil;
import com.zendevo.foscamnvr.view.subview.login.LoginActivity;

public class LoadingActivity extends BaseActivity {

	/**
	 * 0 when "lastversion" has never been written, so any positive current version code counts as
	 * new.
	 */
	private int oldVersion;

	private int curVersion;

	/** Runs the hand-on below; onDestroy drops it when the user leaves the splash first. */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 获取系统语言
		Global.sysLanguage = AppInfoUtils.getLanguage(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_activity);
		SyncNVRSDKUtil.sendNVRInitMsg();
		if (Global.isNeedLog) {
			// The level comes only from Global.isNeedLog.
			FosNVRJNI.SetLogLevel(7);
		} else {
			FosNVRJNI.SetLogLevel(0);
		}
		SyncNVRSDKUtil.judgeThreadNull();

		Global.screenWidth = DisplayUtil.getScreenWidth(LoadingActivity.this);
		Global.screenHeight = DisplayUtil.getScreenHeight(LoadingActivity.this);

		/** 读取上次版本号. */
		SharedPreferences sp = getSharedPreferences("zendevo_nvr",
				MODE_PRIVATE);
		oldVersion = sp.getInt("lastversion", 0);
		// AppSetActivity reads and writes this same key, and its screen is seeded from this
		// global.
		Global.sp_isWifiOnly = sp.getBoolean("wifi_only", false);
		/** 获取当前版本号. */
		curVersion = AppInfo.getVersionCode(LoadingActivity.this);
		Account account = Account.getInstance();
		account.readSharePreference(this);

		handler.postDelayed(new Runnable() {
			public void run() {
				/** 判断是否为新版本首次启动. */
				if (curVersion > oldVersion) {
					Intent iGuideView = new Intent(LoadingActivity.this,
							LoginActivity.class);
					startActivity(iGuideView);
					finish();
				} else {
					Intent iLoginView = null;
					if (Account.getInstance().getIsLogin()) {
						iLoginView = new Intent(LoadingActivity.this,
								MainActivity.class);
					} else {
						iLoginView = new Intent(LoadingActivity.this,
								LoginActivity.class);
					}
					startActivity(iLoginView);
					finish();
				}
			}
		}, 1000);
		// 版本未更新,提前登录
		if (curVersion <= oldVersion) {
			preLogin();
		}
	}

	/** 提前登录. */
	private void preLogin() {
		// Does nothing unless Global.isPreLogin is set.
		if (!Global.isPreLogin) {
			return;
		}
		Account account = Account.getInstance();
		account.readSharePreference(this);
		// Empties the existing list object before the field is reassigned, so any other holder of
		// that object sees it empty.
		Global.dbNVRInfoList.clear();
		DBHelper db = DBHelper.getInstance(this);
		// In the COM zone only Global.dbNVRInfoList is filled, and DevicesListFragment shows it
		// until the cloud answers. In other zones both globals end up pointing at the same list
		// object.
		if (Account.getInstance().getZone() == EFosCloudZone.COM) {
			Global.dbNVRInfoList = db.seletTable("tab_nvrinfo",
					null, Account.getInstance().getUserId());
		} else {
			Global.dbNVRInfoList = db.seletTable("tab_nvrinfo_cn",
					null, Account.getInstance().getUserId());
			Global.mNVRInfoList = Global.dbNVRInfoList;
		}
		for (NVRInfo t : Global.dbNVRInfoList) {
			// A device without a handler gets a new ObservationHandler, so each login message is
			// sent with a handler.
			if (t.currHandler == null) {
				t.currHandler = new ObservationHandler();
			}
			SyncNVRSDKUtil.sendLoginMsg(t, t.currHandler);
		}
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending callback and message on this handler.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/***
	 * 启动页不检查登录
	 */
	@Override
	protected void checkLogin() {
	}
}
