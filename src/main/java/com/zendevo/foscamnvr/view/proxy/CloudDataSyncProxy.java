/*
 * Reconciles the signed-in user's NVR list between the local table tab_nvrinfo and the cloud list
 * held in Global.mNVRInfoList. Once the isSync preference is set, the local rows are simply
 * replaced by the in-memory list. Before that, local devices whose MAC is missing from the cloud
 * list are added to Global.mNVRInfoList and uploaded, one AddCamera2ServerRunnable thread each.
 * The handler counts the replies and sets the flag once all have arrived. Every outcome ends by
 * calling the registered IOnFinshSync listener.
 */
package com.zendevo.foscamnvr.view.proxy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.runnable.AddCamera2ServerRunnable;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudDataSyncProxy {
	
	private static final String KEY_IS_SYNC = "isSync";
	private Context context = null;
	private boolean isSync = false;
	private ArrayList<NVRInfo> dbNVRInfoList = new ArrayList<NVRInfo>();
	private ArrayList<NVRInfo> syncNVRInfoList = new ArrayList<NVRInfo>();
	private int count = 0;
	public CloudDataSyncProxy(Context context){
		this.context = context;
	}
	
	/**
	 * Resets the reply counter and both lists so that a repeated dataSync call does not count
	 * replies or devices from an earlier run.
	 */
	private void init() {
		count = 0;
		dbNVRInfoList.clear();
		syncNVRInfoList.clear();
	}
	
	/**
	 * 数据同步
	 */
	public void dataSync() {
		init();
		isSync = SharedPreferenceUtils.getBoolean(context, KEY_IS_SYNC, false);
		if (isSync) {
			//当前数据已先行同步过了，直接用内存数据刷新本地数据库
			DBHelper db = DBHelper.getInstance(context);
			// Only the current user's rows are removed, so data of other accounts in the same
			// table is kept.
			db.deleteAccountNVR("tab_nvrinfo", Account.getInstance().getUserId());
			for (NVRInfo t : Global.mNVRInfoList) {
				DBHelper.getInstance(context).insertNVRInfo(t, "tab_nvrinfo");
			}
			if (mIOnFinshSync != null) {
				mIOnFinshSync.onFinshSync();
			}
		} else {
			//当前数据没有同步过，先取本地数据
			DBHelper db = DBHelper.getInstance(context);
			// Local rows are read before the cloud entries are inserted, so this list holds only
			// devices that existed locally beforehand.
			dbNVRInfoList = db.seletTable("tab_nvrinfo", null, Account.getInstance().getUserId());
			
			//更新到本地数据库
			for (NVRInfo t : Global.mNVRInfoList) {
				DBHelper.getInstance(context).insertNVRInfo(t, "tab_nvrinfo");
			}
			
			// 如果云端没有数据，直接用本地数据更新
			List<String> macList = new ArrayList<String>();
			for (NVRInfo nvr : Global.mNVRInfoList) {
				macList.add(nvr.mac);
			}
			
			// An empty MAC list means the cloud holds no devices; the listener is called at once,
			// nothing is uploaded and isSync stays unset.
			if (macList.size() == 0) {
				syncNVRInfoList = dbNVRInfoList;
				if (mIOnFinshSync != null) {
					mIOnFinshSync.onFinshSync();
				}
			} else {
				// A local device is queued only if its MAC is absent from the cloud list; the
				// contains check on syncNVRInfoList stops equal entries from being queued twice.
				for(NVRInfo t : dbNVRInfoList){
					if(!macList.contains(t.mac) && !syncNVRInfoList.contains(t)){
						syncNVRInfoList.add(t);
					}
				}
				//如果都一样，说明没有要上传的了，不用执行上传
				if(syncNVRInfoList.size() == 0){
					SharedPreferenceUtils.save2preference(context, new String[]{KEY_IS_SYNC}, new Object[]{true});
					if(mIOnFinshSync != null){
						mIOnFinshSync.onFinshSync();
					}
					return;
				}
				// Example: three local-only devices start three upload threads, and the listener
				// fires only after the third reply.
				for (int i = syncNVRInfoList.size() - 1; i >= 0; i--) {
					Global.mNVRInfoList.add(syncNVRInfoList.get(i));
					new Thread(new AddCamera2ServerRunnable(context, syncNVRInfoList.get(i),currHandler)).start();
				}
			}
		}
	}

	
	private Handler currHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2063:
				count++;
				// Each 2063 reply counts toward completion whatever its outcome, and the flag is
				// saved only when the count reaches the number of uploads started.
				if (count == syncNVRInfoList.size()) {
					SharedPreferenceUtils.save2preference(context, new String[]{KEY_IS_SYNC}, new Object[]{true});
					if (mIOnFinshSync != null) {
						mIOnFinshSync.onFinshSync();
					}
				}
				break;
			}
		}
	};
	
	private IOnFinshSync mIOnFinshSync;
	public void setIOnFinshSync(IOnFinshSync mIOnFinshSync){
		this.mIOnFinshSync = mIOnFinshSync;
	}
	
	public static interface IOnFinshSync{
		public void onFinshSync();
	}
}
