/*
 * Base for the app's plain activities, tying each screen to shared state in Global. onCreate
 * registers the activity in Global.mActivityTask and onDestroy removes it. onResume first checks
 * for a system language change and, if found, tears everything down and restarts at
 * LoadingActivity. Otherwise it cancels any logout that onStop scheduled and, if Global.isPreLogin
 * is set, logs in NVRs that are not logged in. One progress dialog is shared by both showProgress
 * overloads and hideProgress.
 */
package com.zendevo.foscamnvr.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.ObservationHandler;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.sdk.sync.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.userwidget.ProgressDialog;
import com.zendevo.foscamnvr.util.AppInfoUtils;
import com.zendevo.foscamnvr.util.SystemUtil;
import com.zendevo.foscamnvr.view.LoadingActivity;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
	/**返回、加载过程弹出的进度框 */
	private ProgressDialog progressDialog;
	/** 应用是否在前台运行标志. */
	private boolean is_app_frontground=true;
	/** 此页面是否处于暂停状态. */
	protected boolean isOnPause=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SyncNVRSDKUtil.judgeThreadNull();
		// The shared list lets a language change reach and finish every live screen; onDestroy
		// takes this entry out again.
		Global.mActivityTask.add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isOnPause=false;
		MobclickAgent.onResume(this);
		// 判断系统语言是否已经更换，若更换，则进行登出操作
		if(!AppInfoUtils.getLanguage(this).equals(Global.sysLanguage)){
			// Logouts are sent while the list still holds every NVR, before de-init and before the
			// list is cleared below; the null handler means no result is observed.
			for (NVRInfo info : Global.mNVRInfoList) {
				SyncNVRSDKUtil.sendLoggoutMsg(info,null);
			}
			//登出操作完毕，反初始化操作
			SyncNVRSDKUtil.sendNVRDeInitMsg();
			//重新记录系统语言
			Global.sysLanguage=AppInfoUtils.getLanguage(this);
			
			//关闭除当前Activity外的所有Activity
			for(int i=(Global.mActivityTask.size() - 1);i>=0;i--){
				if(Global.mActivityTask.get(i)!=this){
					Global.mActivityTask.get(i).finish();
				}
			}
			Global.mActivityTask.clear();
			
			//重置NVRInfo列表
			Global.mNVRInfoList.clear();
			
			//加载LoadingActivity，执行重新加载和初始化操作
			Intent tIntent=new Intent(this,LoadingActivity.class);
			startActivity(tIntent);
			finish();
			// Returning here skips the logout-cancel and auto-login steps, which would otherwise
			// run on the just-cleared NVR list.
			return;
		}
		//重新进入应用时，取消定时登出计划
		if(!is_app_frontground){
			// The flag is false only after this instance's onStop found the app out of the
			// foreground and scheduled the logout.
			is_app_frontground=true;
			SystemUtil.cancelScheduleAllLoggout(this);
		}
		if (Global.isPreLogin) {
			checkLogin();
		}
	}
	
	/**
	 * Sends a login for each NVR whose isLogined() is false, first creating an ObservationHandler
	 * if it has none so results go to its currHandler; logged-in entries and an empty list send
	 * nothing.
	 */
	protected void checkLogin(){
		for (NVRInfo nvrInfo : Global.mNVRInfoList) {
			if (!nvrInfo.isLogined()) {
				if(nvrInfo.currHandler==null)
					nvrInfo.currHandler=new ObservationHandler();
				SyncNVRSDKUtil.sendLoginMsg(nvrInfo, nvrInfo.currHandler);
			}
		}
	}
	
	/**
	 * 退出当前界面并且返回上一个界面
	 */
	protected void doBack() {
		SystemUtil.goBack(this);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * 弹出进度框
	 *
	 * @param resID   进度框的提示信息
	 * @param is     此进度框是否可以被取消
	 */
	public void showProgress(int resID, boolean is) {
		// Between onPause and onResume the call does nothing, so no dialog is shown on a paused
		// screen.
		if(!isOnPause){
			// The dialog is built once, so the cancel flag reaches the constructor only on the
			// first call; later calls change just the close button and text.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this, is);
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Only ACTION_DOWN triggers keyCodeBack, so one press calls it once;
						// returning false keeps the dialog's own back handling.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
							keyCodeBack();
						}
						return false;
					}
				});
			}
	
			progressDialog.setOnCancelClickListener(new ProgressDialog.OnCancelClickListener() {
				@Override
				public void onCancel() {
					BaseActivity.this.hideProgress();
				}
			});
	
			if (is)
				progressDialog.showClose();
			else {
				progressDialog.hideClose();
			}
			progressDialog.setContentText(getString(resID));
			progressDialog.show();
		}
		
	}

	public void showProgress(String resString, boolean is) {
		if(!isOnPause){
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this, is);
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
							keyCodeBack();
						}
						return false;
					}
				});
			}
	
			progressDialog.setOnCancelClickListener(new ProgressDialog.OnCancelClickListener() {
				@Override
				public void onCancel() {
					BaseActivity.this.hideProgress();
				}
			});
	
			if (is)
				progressDialog.showClose();
			else {
				progressDialog.hideClose();
			}
			progressDialog.setContentText(resString);
			progressDialog.show();
		}
	}

	/**
	 * 按下返回键
	 */
	public void keyCodeBack() {
	}

	/**
	 * 关闭进度框
	 */
	public void hideProgress() {
		// Dismissed but not cleared, so the next showProgress reuses the same dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		//Activity不可见时，注册应用退到后台运行定时登出计划
		if(!SystemUtil.isFrontground(this)){
			is_app_frontground=false;
			// Set only when SystemUtil.isFrontground reports false; onResume cancels it on return.
			SystemUtil.scheduleAllLoggout(this);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Global.mActivityTask.remove(this);
		hideProgress();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isOnPause=true;
	}
	
	/**
	 * Passes the activity straight to the BaseHandler constructor and adds nothing.
	 */
	public static class MyBaseHandler extends BaseHandler{
		
		public MyBaseHandler(Activity tActivity) {
			super(tActivity);
		}

	}
}
