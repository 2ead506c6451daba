/*
 * Base for fragment-hosting activities that ties each screen to shared state in Global. Each
 * activity joins Global.mActivityTask in onCreate and leaves it in onDestroy. A system language
 * change seen in onResume logs out every NVR and restarts the app at LoadingActivity. A logout
 * scheduled in onStop is cancelled on return, and auto-login follows when Global.isPreLogin is
 * set. It also owns one reusable progress dialog gated by isOnPause, and setFragmentContent swaps
 * a fragment into a container.
 */
package com.zendevo.foscamnvr.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.ObservationHandler;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.sdk.sync.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.userwidget.ProgressDialog;
import com.zendevo.foscamnvr.util.AppInfoUtils;
import com.zendevo.foscamnvr.util.SystemUtil;
import com.zendevo.foscamnvr.view.LoadingActivity;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity {
	private static final String TAG = "BaseFragmentActivity";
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
		// Registering here lets a language reset started by any other screen finish this one;
		// onDestroy removes it.
		Global.mActivityTask.add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isOnPause=false;
		MobclickAgent.onResume(this);
		// 判断系统语言是否已经更换，若更换，则进行登出操作
		if(!AppInfoUtils.getLanguage(this).equals(Global.sysLanguage)){
			// Every NVR gets a logout with no handler while the list is still populated; the list
			// is emptied only after de-init.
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
			// Emptied after every other activity was told to finish; this one finishes itself
			// below once LoadingActivity is started.
			Global.mActivityTask.clear();
			
			//重置NVRInfo列表
			Global.mNVRInfoList.clear();
			
			//加载LoadingActivity，执行重新加载和初始化操作
			Intent tIntent=new Intent(this,LoadingActivity.class);
			startActivity(tIntent);
			finish();
			// The NVR list is now empty, so the logout-cancel and auto-login steps are skipped.
			return;
		}
		//重新进入应用时，取消定时登出计划
		if(!is_app_frontground){
			// False only if this instance's onStop scheduled the logout, so the cancel runs once
			// for each such return.
			is_app_frontground=true;
			SystemUtil.cancelScheduleAllLoggout(this);
		}
		// 在没有登录的情况下去自动登录
		if (Global.isPreLogin) {
			checkLogin();
		}
		
	}

	/**
	 * For each NVR not logged in, sends a login through its currHandler, storing a new
	 * ObservationHandler on it first if it has none; logged-in NVRs and an empty list send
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
		// A call made while paused shows nothing.
		if(!isOnPause){
			if (progressDialog == null) {
				// The cancel flag reaches the constructor only when the dialog is first built;
				// afterwards "is" only toggles the close button.
				progressDialog = new ProgressDialog(this, is);
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Reacting to ACTION_DOWN alone runs keyCodeBack once per press; returning
						// false still lets the dialog process the key.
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
					BaseFragmentActivity.this.hideProgress();
				}
			});
	
			if (is){
				progressDialog.showClose();
			}else {
				progressDialog.hideClose();
			}
			progressDialog.setContentText(getString(resID));
			progressDialog.show();
		}
	}

	/**
	 * 弹出进度框
	 *
	 * @param resString   进度框的提示文本字符串
	 * @param is     此进度框是否可以被取消
	 */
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
					BaseFragmentActivity.this.hideProgress();
				}
			});
	
			if (is){
				progressDialog.showClose();
			}else {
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
		// The instance survives dismissal and is reused by later showProgress calls.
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
			// Scheduled only when SystemUtil.isFrontground says the app is not in front; onResume
			// cancels it.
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
	 * 动态添加显示Fragment
	 *
	 * @param containerViewId Activity中显示Fragment的容器ID
	 * @param fragment    Fragment实例
	 */
	protected void setFragmentContent(int containerViewId, Fragment fragment) {
		// A null fragment is ignored; otherwise any pending toast is cancelled, and a new
		// transaction replaces the container's content and is committed at once.
		if (fragment == null)
			return;
		Tip.toastCancel();
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		mFragmentTransaction.replace(containerViewId, fragment);
		mFragmentTransaction.commit();
	}
	
	/**
	 * Only forwards the activity to the BaseHandler constructor.
	 */
	public static class MyBaseHandler extends BaseHandler{
		
		public MyBaseHandler(Activity tActivity) {
			super(tActivity);
		}

	}
}
