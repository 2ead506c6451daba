/*
 * Checks for a newer app release and prompts the user to upgrade. getAppVersion loads the stored
 * dismissal state and submits a GetAppVersionRunable through Global.es with this proxy's handler.
 * When that handler receives message 2284, it compares the version code in Global.mAppVersionInfo
 * with the installed one and may show an AppUpdateDialog. The upgrade button opens a store or
 * server-supplied URL. The cancel button saves the dismissed version code, so that version is not
 * offered again until a higher code appears.
 */
package com.zendevo.foscamnvr.view.proxy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.runnable.GetAppVersionRunable;
import com.zendevo.foscamnvr.userwidget.AppUpdateDialog;
import com.zendevo.foscamnvr.util.AppInfoUtils;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;

public class AppUpdateProxy {
	
	private Context context;
	/**
	 * These keys are written by the dialog's cancel handler and read back by getAppVersion;
	 * sAppVer holds the last version code the user dismissed.
	 */
	private static final String KEY_S_APP_VER = "sAppVer";
	private static final String KEY_IS_IGNORE = "isIgnore";
	private int sAppVer;
	private boolean isIgnore = false;
	private static final String RATE_APP_PLAY_EN = "https://play.google.com/store/apps/details?id=com.zendevo.zendevo&hl=en";
	public AppUpdateProxy(Context context){
		this.context = context;
	}
	
	/**
	 * 获取服务端app发布信息
	 */
	public void getAppVersion(){
		// The stored state is loaded before the request is submitted, so the handler sees it when
		// the reply arrives.
		sAppVer = SharedPreferenceUtils.getInt(context, KEY_S_APP_VER, 0);
		isIgnore = SharedPreferenceUtils.getBoolean(context, KEY_IS_IGNORE, false);
		Global.es.submit(new GetAppVersionRunable(context, currHandler));
	}
	
	/**
	 * With no Looper argument this Handler is bound to the Looper of the thread that constructs
	 * the proxy, so the dialog is shown on that thread.
	 */
	private Handler currHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2284:
				if(cmpAppVersion()){
					// A required update is shown on every check, whatever was dismissed before.
					if(Global.mAppVersionInfo.is_necessary()){
						showUpdateDialog(true);
					}else{
						// Example: installed 11, server 13, dismissed 12 gives 13 > 12, so the
						// dialog is shown; if the server sends 12 instead, nothing is shown.
						if(isIgnore){
							if(Global.mAppVersionInfo.get_code() > sAppVer){
								showUpdateDialog(false);
							}
						}else{
							showUpdateDialog(false);
						}
					}
				}
				break;
			}
		}
	};
	
	/*
	 * 显示更新提示
	 * */
	private AppUpdateDialog updateDialog = null;
	private void showUpdateDialog(boolean isFource) {
		String tTip = Global.mAppVersionInfo.get_desc()
				+ context.getString(R.string.app_update_tip);
		// The last argument is the negation of isFource, so a required update passes false here.
		updateDialog = new AppUpdateDialog(context, tTip,
				true,!isFource);
		updateDialog.setOKText(context.getString(R.string.upgrade_now));
		updateDialog.setCancelText(context.getString(R.string.remind_next_time));
		updateDialog.setOkBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoAppMarket();
			}
		});
		updateDialog.setCancelBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The server's current code is stored, so this prompt stays hidden until a higher
				// code is published.
				SharedPreferenceUtils.save2preference(context, new String[]{KEY_IS_IGNORE}, new Object[]{true});
				SharedPreferenceUtils.save2preference(context, new String[]{KEY_S_APP_VER}, new Object[]{Global.mAppVersionInfo.get_code()});
				// 点击稍后提醒
				if (updateDialog != null) {
					updateDialog.dismiss();
					updateDialog = null;
				}
			}
		});
		updateDialog.show();
	}
	
	
	/**
	 * 比较api接口与当前app版本
	 * 
	 * @return
	 */
	private boolean cmpAppVersion() {
		int cloudVerCode = Global.mAppVersionInfo.get_code();
		int currVerCode = AppInfoUtils.getAppVersionCode(context);
		return currVerCode < cloudVerCode;
	}
	
	/**
	 * 跳转至应用市场
	 */
	public void gotoAppMarket(){
		gotoWebAppMarket(context);
	}
	
	/**
	 * 跳转到网页应用市场
	 */
	private void gotoWebAppMarket(Context context){
		String url = RATE_APP_PLAY_EN;
		// The server URL is used only when it is non-null and non-empty; otherwise the fixed store
		// page is used.
		if (Global.mAppVersionInfo != null
				&& Global.mAppVersionInfo.get_url() != null
				&& !Global.mAppVersionInfo.get_url().equals("")) {
			url = Global.mAppVersionInfo.get_url();
		}
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Android needs this flag to start an activity from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
