/*
 * Hosts the two-tab home screen, swapping a device-list fragment and a local fragment inside one
 * container, and routes the add-device menus to the search, QR-scan and manual-entry screens.
 * onCreate sends a user who is not logged in to LoginActivity, and restarts from LoadingActivity
 * when the system language has changed. Otherwise it sets the cloud host from the account zone,
 * builds the tab views, and for COM accounts starts a background cloud query. The query's results
 * come back through currHandler. Global.mNVRInfoList, Global.mActivityTask and the Global cloud
 * settings are shared with the rest of the app and are read and replaced here.
 */
package com.zendevo.foscamnvr.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseFragmentActivity;
import com.zendevo.foscamnvr.common.AppInfo;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.fscloud.CloudURL;
import com.zendevo.foscamnvr.fsenum.EAddNVRType;
import com.zendevo.foscamnvr.fsenum.EFosCloudZone;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.runnable.QueryDeviceFromCloudRunnable;
import com.zendevo.foscamnvr.sdk.GlobalEvent;
import com.zendevo.foscamnvr.sdk.sync.SyncAssignThread;
import com.zendevo.foscamnvr.sdk.sync.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.userwidget.TipDialog;
import com.zendevo.foscamnvr.util.AppInfoUtils;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;
import com.zendevo.foscamnvr.util.SystemUtil;
import com.zendevo.foscamnvr.util.Utils;
import com.zendevo.foscamnvr.view.proxy.AppUpdateProxy;
import com.zendevo.foscamnvr.view.proxy.CloudDataSyncProxy;
import com.zendevo.foscamnvr.view.subview.add.ManualDdnsIPActivity;
import com.zendevo.foscamnvr.view.subview.add.SearchDevicesActivity;
import com.zendevo.foscamnvr.view.subview.login.LoginActivity;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	private static final String TAG = "MainActivity";
	
	//控制添加摄像机菜单
	private PopupWindow addCameraWindow= null;
	//添加局域网摄像机Button
	private RelativeLayout navigate_right = null;
	//添加摄像机Menu集合对象
	private ViewHolderMenuAddNVR menu_add_nvr = null;
	
	//添加底部button
	private LinearLayout ll_main_devices = null;
	private TextView tv_main_devices = null;
	
	private LinearLayout ll_main_local = null;
	private TextView tv_main_local = null;
	
	private FrameLayout fl_main_contain = null;
	private DevicesListFragment mDevListFrag = null;
	private LocalFragment mLocalListFrag = null;
	/**
	 * Currently selected tab: 0 is the device list and 1 is the local tab; onResume restores the
	 * tab highlight from it.
	 */
	private int _index = 0;
	private AppUpdateProxy mAppUpdate = null;
	
	private CloudDataSyncProxy mCloudDataSyncProxy = null;
	
	/**
	 * Preference key whose true value marks that the one-time copy in doDBCnSync has already run.
	 */
	private String KEY_CN_DB_SYNC = "key_cn_db_sync";
	//控制添加摄像机菜单
	public PopupWindow addCameraWindowBig= null;
	// 是否显示3种菜单方式
	private boolean isShowPopupWindowBig = false;
	public ViewHolderMenuAddNVRBig menu_add_nvr_big = null;
	
	//弹出提示对话框
	private TipDialog exitDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		
		//判断账号是否已經登錄，否则返回登錄頁面
		if(!Account.getInstance().getIsLogin())
		{
			SystemUtil.gotoActivity(this, LoginActivity.class, true);
		}else{
			// A language different from the one saved in Global forces a full restart. Every NVR
			// is logged out and the SDK de-initialised, the new language is saved, every other
			// tracked activity is finished, and LoadingActivity rebuilds the app; the return skips
			// all remaining setup.
			if(!AppInfoUtils.getLanguage(this).equals(Global.sysLanguage)){
				//语言已变化，注销所有NVR
				for(NVRInfo info : Global.mNVRInfoList){
					SyncNVRSDKUtil.sendLoggoutMsg(info, null);
				}
				SyncNVRSDKUtil.sendNVRDeInitMsg();
				//保存当前语言
				Global.sysLanguage = AppInfoUtils.getLanguage(this);
				//退出所有Activity
				for(int i = Global.mActivityTask.size() - 1; i >= 0; i--){
					// This activity is skipped while walking the task list because it finishes
					// itself just below, after starting LoadingActivity.
					if(Global.mActivityTask.get(i) != this){
						Global.mActivityTask.get(i).finish();
					}
				}
				Global.mActivityTask.clear();
				Intent tIntent = new Intent(this,LoadingActivity.class);
				startActivity(tIntent);
				this.finish();
				return;
			}
			
			//显示Devices界面
			showDevicesList();
			// Any zone other than CN gets the foreign host and "ENU", but only a COM zone triggers
			// the cloud query below.
			if (Account.getInstance().getZone() == EFosCloudZone.CN) {
				Global.cloudPlatformDomainName= CloudURL.HOST_CN;
				Global.cloudPlatLanguage = "CHS";
			}else{
				Global.cloudPlatformDomainName= CloudURL.HOST_FOREIGN;
				Global.cloudPlatLanguage = "ENU";
			}
			//初始化控件
			initControl();
			//设置默认选中Tab
			selectItem(0);
			//加载数据			
			if(Account.getInstance().getZone() == EFosCloudZone.COM){
				loadDataFromCloudPlant();
			}
			if (mAppUpdate == null) {
				mAppUpdate = new  AppUpdateProxy(this);
			}
			
			// The proxy is created only once and reused, while the version check runs on every
			// onCreate that reaches this point.
			mAppUpdate.getAppVersion();
		}
	}	

	
	/**
	 * 当前Activity置于其他之上，且其他Activity返回当前时
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs before the list reload so the tab highlight matches _index; on the devices tab the
		// list is reloaded from the database on each resume, from the CN or COM source depending
		// on the zone.
		selectItem(_index);
		if (_index == 0) {
			if (Account.getInstance().getZone() == EFosCloudZone.CN) {
				getDBCnNVRInfo();
			}else{
				getDBComNVRInfo();
			}
		}
		
	}


	@Override
	public void onClick(View v) {
		// The small and full-screen menus share the same three add actions, so each pair of ids
		// falls into one case. Both menus are dismissed whichever one was tapped, and the
		// "addNVRType" extra tells the target screen how the device is being added.
		switch (v.getId())
		{
			case R.id.navigate_right:
				showPopupWindow();
				break;
			case R.id.ll_search_land:
			case R.id.ll_search_land_big:
				hidePopupWindow();
				hidePopupWindowBig();
				//添加摄像机到搜索局域网界面
				Intent sIntent = new Intent(this, SearchDevicesActivity.class);				
				sIntent.putExtra("addNVRType", EAddNVRType.ADD_NVR_LAN);
				startActivity(sIntent);
				break;
				
			case R.id.ll_scan_qr:
			case R.id.ll_scan_qr_big:
				hidePopupWindow();
				hidePopupWindowBig();
				//添加摄像机到扫描二维码界面
				Intent qIntent = new Intent(this, CaptureActivity.class);
				qIntent.putExtra("addNVRType", EAddNVRType.ADD_NVR_SCAN_QR);
				startActivity(qIntent);
				break;
				
			case R.id.ll_manual_add:
			case R.id.ll_manual_add_big:
				hidePopupWindow();
				hidePopupWindowBig();
				//添加摄像机到手动输入摄像机界面
				Intent mIntent = new Intent(this, ManualDdnsIPActivity.class);
				mIntent.putExtra("addNVRType", EAddNVRType.ADD_NVR_MANUAL);
				startActivity(mIntent);
				break;
			// Tab taps update the highlight, record the index for onResume, then swap the visible
			// fragment.
			case R.id.ll_main_devices:
				selectItem(0);
				_index = 0;
				showDevicesList();
				break;
				
			case R.id.ll_main_local:
				selectItem(1);
				_index = 1;
				showLocal();
				break;
			// This id is the full-screen menu's own root layout, so a tap outside its option rows
			// closes the menu.
			case R.id.ll_add_menu_big:
				hidePopupWindowBig();
				break;
			default:
				break;
		}
		
	}	
		
	/**
	 * 	选择tab
	 */
	private void selectItem(int indexItem){
		// Does nothing before initControl has bound the tab views, or for an index other than 0 or
		// 1. Index 0 first calls shrinkAll on the device fragment when it exists, and the add
		// button in the title bar is shown only on the devices tab.
		if (indexItem == 0 && ll_main_devices != null && ll_main_local != null) {
			if (mDevListFrag != null) {
				mDevListFrag.shrinkAll();
			}
			//device 点击
			ll_main_devices.setBackgroundColor(getResources().getColor(R.color.bg_main));
			tv_main_devices.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_devices_selected, 0,0);
			tv_main_devices.setTextColor(getResources().getColor(R.color.text_white));
			//local
			ll_main_local.setBackgroundColor(getResources().getColor(R.color.transparent));
			tv_main_local.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_local_nor, 0,0);
			tv_main_local.setTextColor(getResources().getColor(R.color.text_assist_press));
						
			((TextView)findViewById(R.id.navigate_title)).setText(R.string.devices_list_devices);			
			navigate_right.setVisibility(View.VISIBLE);
		}else if(indexItem == 1 && ll_main_devices != null && ll_main_local != null){
			//device
			ll_main_devices.setBackgroundColor(getResources().getColor(R.color.transparent));
			tv_main_devices.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_devices_nor, 0,0);
			tv_main_devices.setTextColor(getResources().getColor(R.color.text_assist_press));
			//local 点击
			ll_main_local.setBackgroundColor(getResources().getColor(R.color.bg_main));
			tv_main_local.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_local_selected, 0,0);
			tv_main_local.setTextColor(getResources().getColor(R.color.text_white));
			
			((TextView)findViewById(R.id.navigate_title)).setText(R.string.devices_list_local);
			navigate_right.setVisibility(View.GONE);
		}
	}
	
	/*
	 * 从云平台查询设备列表
	 */
	private void loadDataFromCloudPlant()
	{
		showProgress(R.string.s_loadding, false);
		//查询云账号上NVR
		if(mDevListFrag != null && mDevListFrag.isGetDevList){
			mDevListFrag.isGetDevList = false;
		}
		// The query runs on a new thread and reports back only through currHandler messages, so UI
		// updates happen in handleMessage.
		new Thread(new QueryDeviceFromCloudRunnable(this, currHandler)).start();
	}
		
	/*
	 * 显示设备列表
	 */
	private void showDevicesList(){
		
		try {
			FragmentTransaction fragTran = getSupportFragmentManager().beginTransaction();
			// Fragments are created and added only on first use; later calls just hide one and
			// show the other, so both stay attached and keep their state between tab switches.
			if(mDevListFrag == null){
				mDevListFrag = new DevicesListFragment();
				fragTran.add(R.id.fl_main_contain, mDevListFrag);
			}
			if (mLocalListFrag != null) {
				fragTran.hide(mLocalListFrag);
			}
			if (mDevListFrag != null) {
				fragTran.show(mDevListFrag);
			}
			fragTran.commit();
		} catch (Exception e) {
			// Any exception from the transaction is only printed, which leaves the previously
			// visible fragment on screen.
			e.printStackTrace();
		}
	}
	
	private void showLocal(){
		try {
			FragmentTransaction fragTran = getSupportFragmentManager().beginTransaction();
			if(mLocalListFrag == null){
				mLocalListFrag = new LocalFragment();
				fragTran.add(R.id.fl_main_contain, mLocalListFrag);
			}
			if (mDevListFrag != null) {
				fragTran.hide(mDevListFrag);
			}
			if (mLocalListFrag != null) {
				fragTran.show(mLocalListFrag);
			}
			fragTran.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 初始化控件
	 */
	private void initControl(){
		//获取屏幕宽高
		int []mResolution = AppInfo.getScreenSize(this);
		// Screen size is stored in Global so other classes can read it without a Context.
		Global.screenWidth = mResolution[0];
		Global.screenHeight = mResolution[1];
		
		findViewById(R.id.navigate_left).setVisibility(View.GONE);
		((ImageView)findViewById(R.id.imgv_navigate_right)).setImageResource(R.drawable.sel_bg_add_btn);
		navigate_right = (RelativeLayout)findViewById(R.id.navigate_right);
		navigate_right.setVisibility(View.VISIBLE);
		navigate_right.setOnClickListener(this);
		((TextView)findViewById(R.id.navigate_title)).setText(R.string.devices_list_devices);
		
		ll_main_devices = (LinearLayout) findViewById(R.id.ll_main_devices);
		ll_main_local = (LinearLayout) findViewById(R.id.ll_main_local);
		tv_main_devices = (TextView) findViewById(R.id.tv_main_devices);
		tv_main_local = (TextView) findViewById(R.id.tv_main_local);
		fl_main_contain = (FrameLayout) findViewById(R.id.fl_main_contain);
		ll_main_devices.setOnClickListener(this);
		ll_main_local.setOnClickListener(this);
	}
	
	/*
	 * 显示添加摄像机窗口
	 */
	private void showPopupWindow(){
		LayoutInflater mLayoutInflater = null;
		mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View addView = mLayoutInflater.inflate(R.layout.menu_add_camera, null, true);
		if(addCameraWindow == null){
			// The window is built only on the first call, sized 150 by 135 dp converted to pixels,
			// and is then reused and dropped below the add button each time.
			int popWidth = Utils.dip2px(this, 150);
			int popHeight = Utils.dip2px(this, 135);
			addCameraWindow = new PopupWindow(addView,
					popWidth, popHeight,true);
		}
		addCameraWindow.setAnimationStyle(R.style.AnimFade);
		addCameraWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.sub_menubg));
		addCameraWindow.setOutsideTouchable(true);
		addCameraWindow.showAsDropDown(navigate_right);
		
		if (menu_add_nvr == null) {
			menu_add_nvr = new ViewHolderMenuAddNVR();
		}
		menu_add_nvr.ll_manual_add = (LinearLayout) addView.findViewById(R.id.ll_manual_add);
		menu_add_nvr.ll_scan_qr = (LinearLayout) addView.findViewById(R.id.ll_scan_qr);
		menu_add_nvr.ll_search_land = (LinearLayout) addView.findViewById(R.id.ll_search_land);
		
		menu_add_nvr.ll_manual_add.setOnClickListener(this);
		menu_add_nvr.ll_scan_qr.setOnClickListener(this);
		menu_add_nvr.ll_search_land.setOnClickListener(this);
		
	}
	
	/*
	 * 隐藏添加摄像机菜单
	 */
	private void hidePopupWindow(){
		if(addCameraWindow != null){
			addCameraWindow.dismiss();
		}
	}
	
	/**
	 * 
	 *添加摄像机菜单集合对象
	 */
	class ViewHolderMenuAddNVR{		
		
		/**
		 * References to the small menu's three option rows, refreshed each time showPopupWindow
		 * inflates the menu.
		 */
		public  LinearLayout ll_search_land;
		public  LinearLayout ll_scan_qr;
		public  LinearLayout ll_manual_add;
	}
	
	/**
	 * Same role as ViewHolderMenuAddNVR for the full-screen menu, plus its root layout, which
	 * closes the menu when tapped.
	 */
	class ViewHolderMenuAddNVRBig{
		public  LinearLayout ll_search_land_big;
		public  LinearLayout ll_scan_qr_big;
		public  LinearLayout ll_manual_add_big;
		public  LinearLayout ll_add_menu_big;
	}
	
	/**
	 * CN accounts first run the one-time table copy, then redraw the devices tab and reload the
	 * camera list from the database.
	 */
	private void getDBCnNVRInfo(){
		showProgress(R.string.s_loadding, false);
		doDBCnSync();
		selectItem(0);
		showDevicesList();
		if (mDevListFrag != null) {
			mDevListFrag.loadCameraListData();
		}
		checkLogin();
		hideProgress();
	}
	
	private void getDBComNVRInfo(){
		showProgress(R.string.s_loadding, false);
		selectItem(0);
		showDevicesList();
		if (mDevListFrag != null) {
			mDevListFrag.loadCameraListData();
		}
		hideProgress();
	}
	
	/**
	 * 数据库表格内容升级
	 */
	private void doDBCnSync(){
		// The copy runs only while the preference is missing or false. Rows are read from
		// tab_nvrinfo into Global.mNVRInfoList, inserted into tab_nvrinfo_cn, then the flag is
		// saved and the old table's rows are deleted, so later calls skip the whole block.
		boolean isDBSync = SharedPreferenceUtils.getBoolean(this, KEY_CN_DB_SYNC, false);
		if (!isDBSync) {
			DBHelper db = new DBHelper(this);
			Global.mNVRInfoList = db.seletTable("tab_nvrinfo", null);
			
			for(NVRInfo t : Global.mNVRInfoList){
				//更新tab_nvrinfo_cn
				db.insertNVRInfo(t, "tab_nvrinfo_cn");	
			}
			//更新key
			SharedPreferenceUtils.save2preference(this, new String[]{KEY_CN_DB_SYNC}, new Object[]{true});			
			//删除tab_nvrinfo数据
			db.deleteAccountNVR("tab_nvrinfo", null);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(currHandler != null){
			// Drops pending results from the cloud query thread so none are handled after the
			// activity is gone.
			currHandler.removeCallbacksAndMessages(null); 
		}
	}
	
	/*
	 * 显示全屏添加摄像机菜单
	 */
	public void showPopupWindowBig(){
		// Set before the window opens so onKeyDown sends the back key to hidePopupWindowBig
		// instead of the exit dialog.
		isShowPopupWindowBig = true;
		LayoutInflater mLayoutInflater = null;
		mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View addView = mLayoutInflater.inflate(R.layout.menu_add_camera_big, null, true);
		if(addCameraWindowBig == null){
			addCameraWindowBig = new PopupWindow(addView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
		}
		
		
		addCameraWindowBig.setAnimationStyle(R.style.AnimFade);
		addCameraWindowBig.setOutsideTouchable(true);
		// A non-focusable popup lets key events reach this activity, which is what allows
		// onKeyDown to close the menu on back.
		addCameraWindowBig.setFocusable(false);
		addCameraWindowBig.showAtLocation((LinearLayout) findViewById(R.id.ll_main), Gravity.CENTER, 0, 0);
		
		if (menu_add_nvr_big == null) {
			menu_add_nvr_big = new ViewHolderMenuAddNVRBig();
		}
		menu_add_nvr_big.ll_add_menu_big = (LinearLayout) addView.findViewById(R.id.ll_add_menu_big);
		menu_add_nvr_big.ll_manual_add_big = (LinearLayout) addView.findViewById(R.id.ll_manual_add_big);
		menu_add_nvr_big.ll_scan_qr_big = (LinearLayout) addView.findViewById(R.id.ll_scan_qr_big);
		menu_add_nvr_big.ll_search_land_big = (LinearLayout) addView.findViewById(R.id.ll_search_land_big);
		
		menu_add_nvr_big.ll_manual_add_big.setOnClickListener(this);
		menu_add_nvr_big.ll_scan_qr_big.setOnClickListener(this);
		menu_add_nvr_big.ll_search_land_big.setOnClickListener(this);
		menu_add_nvr_big.ll_add_menu_big.setOnClickListener(this);
		
	}
	
	/*
	 * 隐藏添加摄像机菜单
	 */
	public void hidePopupWindowBig(){
		if(addCameraWindowBig != null){
			addCameraWindowBig.dismiss();
			// The flag is cleared only when the window exists, so calling this before any
			// full-screen menu was shown leaves it unchanged.
			isShowPopupWindowBig = false;
		}
	}
	
	/*
	 * 用户点击后退按钮按键时响应的方法
	 *
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// While the full-screen menu is open, back only closes it and returns false, reporting
			// the key as not handled. Otherwise the exit dialog is shown and the key is consumed.
			if(isShowPopupWindowBig){				
				hidePopupWindowBig();
				return false;
			}else{
				showExitDialog();
				return true;
			}	
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void showExitDialog(){
		// The dialog is created lazily; both buttons set the field back to null after dismissing,
		// so the next back press builds a fresh one.
		if (exitDialog == null) {
			exitDialog = new TipDialog(this, R.string.exit_tip,
					true, true);
		}
		exitDialog.setOkBtnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Global.mActivityTask.size() > 0){
					// Walks the task list from the end, removing and finishing each activity, so
					// indexes stay valid while the list shrinks.
					for (int i = Global.mActivityTask.size() - 1; i >= 0; i--) {
						Activity mActivity = Global.mActivityTask.remove(i);
						mActivity.finish();
					}
				}					
			
				// Every NVR is logged out before the SDK de-init message is sent; then monitor
				// threads and the SDK looper are stopped before the process is killed.
				for(NVRInfo t : Global.mNVRInfoList){
					SyncNVRSDKUtil.sendLoggoutMsg(t, null);
				}
				SyncNVRSDKUtil.sendNVRDeInitMsg();
				//stop monitor thread
				GlobalEvent.getInstance().stopThreadAll();
				if (exitDialog != null) {
					exitDialog.dismiss();
				}
				exitDialog = null;
				
				SyncNVRSDKUtil.quitLooperSafely();
				
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		exitDialog.setCancelBtnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (exitDialog != null) {
					exitDialog.dismiss();
				}
				exitDialog = null;
				
			}
		});
		
		exitDialog.show();
	}
	
	/**
	 * Called when a new {@link Intent} is being delivered to the current
	 * activity
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Applies the zoom transition when an existing instance of this activity is brought back
		// with a new intent.
		this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
	
	/*
	 * 接收主线程message
	 */
	private MyBaseHandler currHandler = new MyBaseHandler(this) {

		@Override
		public void handleMessage(Message msg, Activity tActivity) {
			// MyBaseHandler passes the activity into this overload, so the cast is valid because
			// the handler is built with this MainActivity.
			MainActivity main_activity = (MainActivity) tActivity;
			try {
				switch (msg.what) {
				// These codes end the loading state and redisplay the list. The empty-list warning
				// appears only when Global.mNVRInfoList is non-null with zero entries, so a null
				// list shows no warning.
				case 2060:
				case 2064:
				case 2068:
				case 2076:
				case 2090:
					main_activity.hideProgress();
					Logs.i(TAG, "isInMainActivity");
					main_activity.showDevicesList();
					if (Global.mNVRInfoList != null && Global.mNVRInfoList.size() == 0) {
						Tip.showWarning(main_activity, R.string.s_loadding_err);
					}
					break;
			
				case 2061:
					// msg.obj carries the cloud device list, which replaces the global list. Only
					// when Global.isPreLogin is set does the SDK shutdown run, followed by the
					// cloud data sync, and the progress indicator is hidden inside that sync
					// callback.
					ArrayList<NVRInfo> mList = (ArrayList<NVRInfo>) msg.obj;
					Global.mNVRInfoList = mList;
					mDevListFrag.isGetDevList = true;
					// 判断是否一定需要登录				
					if(Global.isPreLogin){
						SyncNVRSDKUtil.sendShutdownBeforLogin(new SyncAssignThread.OnFinishPreLogin(){
							@Override
							public void onFinish() {
								// 更新数据到NVRSDK
								if (mCloudDataSyncProxy == null) {
									// The sync proxy is created on first use and reused; its
									// finish callback redraws the devices tab and loads the cloud
									// list into the fragment.
									mCloudDataSyncProxy = new CloudDataSyncProxy(MainActivity.this);
								}
								mCloudDataSyncProxy.setIOnFinshSync(new CloudDataSyncProxy.IOnFinshSync(){
									@Override
									public void onFinshSync() {
										main_activity.hideProgress();
										//刷新DeviceList
										main_activity.selectItem(0);
										main_activity.showDevicesList();	
										if (mDevListFrag != null) {
											mDevListFrag.loadCloudListData();
										}
									}	
								});

								mCloudDataSyncProxy.dataSync();
							}
						});
					}
					break;
				
				case 2132:
				case 2180:
				case 2181:
				case 2182:
				case 2183:
				case 2184:
				case 2185:
					// Each of these codes is treated as an expired session: the stored account is
					// cleared and the user is sent to LoginActivity, and this activity finishes.
					main_activity.hideProgress();
					
					Tip.showWarning(main_activity, R.string.s_login_expired);
					Account.getInstance().cleanAccountInfo(main_activity);
					Intent newIntent = new Intent().setClass(main_activity, LoginActivity.class);
					main_activity.startActivity(newIntent);
					main_activity.finish();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Any exception while handling a message is logged and dropped, so one bad message
				// never reaches the looper.
				Logs.e(TAG, "handle message exception");
			}
		}
	};
	
}
