/*
 * Backs MainActivity's device list: each row is a swipeable SlideView that shows one NVRInfo from
 * the list given at construction, and that same list object is later removed from here. Tapping a
 * row finds the NVR by the MAC tag on its name view, sets Global.currentNVRInfo, resets playback
 * search state and opens one of two live-video activities. The delete button asks for confirmation
 * first. Depending on the account zone, it then either starts DeleteDeviceRunnable with
 * currHandler or deletes the device locally at once. mSVList holds row holders for shrinking and
 * is cleared on each notifyDataSetChanged.
 */
package com.zendevo.foscamnvr.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.expand.SlideView;
import com.expand.SlideViewHolder;
import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.fsenum.EFosCloudZone;
import com.zendevo.foscamnvr.fsenum.ESkip;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.runnable.DeleteDeviceRunnable;
import com.zendevo.foscamnvr.sdk.sync.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.userwidget.TipDialog;
import com.zendevo.foscamnvr.util.NVRMath;
import com.zendevo.foscamnvr.view.MainActivity;
import com.zendevo.foscamnvr.view.subview.login.LoginActivity;
import com.zendevo.foscamnvr.view.videolive.ChoseDatePlayBackActivity;
import com.zendevo.foscamnvr.view.videolive.MyVideoLiveActivity;
import com.zendevo.foscamnvr.view.videolive.PlaybackSearchFragment;
import com.zendevo.foscamnvr.view.videoliverecode.MyVideoLiveRecodeActivity;

import java.util.ArrayList;

public class DevicesListAdapter extends BaseAdapter {

	private static final String TAG = "DevicesListAdapter";
	private MainActivity mMainActivity = null;
	/**
	 * getView builds a new holder on every call, so whether contains() screens out repeats depends
	 * on SlideViewHolder's equals.
	 */
	public ArrayList<SlideViewHolder> mSVList = new ArrayList<SlideViewHolder>();

	private ArrayList<NVRInfo> tNVRInfoList = null;
	private TipDialog mDelTipDialog = null;
	private View mView;

	public DevicesListAdapter(MainActivity mMainActivity, View v, 
			ArrayList<NVRInfo> tNVRInfoList) {
		this.mMainActivity = mMainActivity;
		this.tNVRInfoList = tNVRInfoList;
		this.mView = v;
	}

	@Override
	public int getCount() {
		return tNVRInfoList != null ? tNVRInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return tNVRInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SlideView slideView = null;
		if (convertView == null) {

			View itemView = View.inflate(mMainActivity,
					R.layout.devices_list_adapter, null);

			slideView = new SlideView(mMainActivity);
			slideView.setContentView(itemView);

		} else {
			// A recycled row is reused as it is. Its tag, listeners and texts are all replaced
			// below for the new position.
			slideView = (SlideView) convertView;
		}

		SlideViewHolder mSlideViewHolder = new SlideViewHolder();

		mSlideViewHolder.mSlideView = slideView;
		mSlideViewHolder.mNVRInfo = tNVRInfoList.get(position);
		slideView.setTag(mSlideViewHolder);

		if (!mSVList.contains(mSlideViewHolder)) {
			mSVList.add(mSlideViewHolder);
		}

		// The button carries the row's NVRInfo. Its listener matches that entry back to the list
		// by MAC and shows the dialog for the first match.
		slideView.getDeleteView().setTag(mSlideViewHolder.mNVRInfo);
		
		slideView.getDeleteView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						/*
						 * Ask before removing the selected item from the list
						 */
						for (NVRInfo t : tNVRInfoList) {
							if (((NVRInfo) v.getTag()).mac.equals(t.mac)) {
								showDelDialog(t);
								break;
							}
						}
					}
				});

		slideView.setOnSlideListener(new SlideView.OnSlideListener() {

			@Override
			public void onSlideClick(View view) {

				
				// With Wi-Fi-only set, the tap only shows a tip unless an active network exists,
				// is Wi-Fi and is connected.
				if (Global.sp_isWifiOnly) {
					final ConnectivityManager connectMgr = (ConnectivityManager) mMainActivity
							.getSystemService(Context.CONNECTIVITY_SERVICE);

					final NetworkInfo info = connectMgr.getActiveNetworkInfo();
					if (info == null
							|| info.getType() != ConnectivityManager.TYPE_WIFI
							|| !info.isConnected()) {
						Tip.show(
								mMainActivity,
								mMainActivity
										.getResources()
										.getString(
												R.string.s_open_wifi));
						return;
					}
				}
				
				// This reads the MAC tag that viewItem set on the name view, and the loop takes
				// the first entry with that MAC. If nothing matches, Global.currentNVRInfo keeps
				// its previous value.
				String macTag =view.findViewById(R.id.tv_main_dev_name).getTag().toString();
				for (NVRInfo tempNVRInfo : tNVRInfoList) {
					if (macTag != null) {
						if (!macTag.equals("") && tempNVRInfo != null) {
							if (tempNVRInfo.mac != null) {
								if (macTag.equals(tempNVRInfo.mac)) {
									Global.currentNVRInfo = tempNVRInfo;
									break;
								}
							}
						}
					}
				}
				Logs.i(TAG, "click the specified nvr Global.currentNVRInfo=="
						+ Global.currentNVRInfo);
				if (Global.currentNVRInfo != null) {
					
					
					// Clears playback search state left over from the previously opened NVR before
					// the live screen opens.
					PlaybackSearchFragment.CURRENTPLAYNODE = null;
					PlaybackSearchFragment.RECOED_MAP = null;
					Global.currentNVRInfo.mSearchRecord.search_record_date = null;
					ChoseDatePlayBackActivity.isClickSearch = false;
					PlaybackSearchFragment.PLAYEXACTLYVALUE = 0L;					
					
					Intent vIntent = null;
					// A flag value of 1 opens MyVideoLiveRecodeActivity and any other value opens
					// MyVideoLiveActivity. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
					// instance forward instead of stacking a new one.
					if (NVRMath.getIntergeFlag(
							Global.currentNVRInfo.isSupportRecode, 0) == 1) {
						vIntent = new Intent(mMainActivity,
								MyVideoLiveRecodeActivity.class);
						vIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						Global.isSkip = ESkip.MainActivityTo;
						mMainActivity.startActivity(vIntent);
					} else {
						vIntent = new Intent(mMainActivity,
								MyVideoLiveActivity.class);
						vIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						Global.isSkip = ESkip.MainActivityTo;
						mMainActivity.startActivity(vIntent);
					}
				} else {
					Tip.show(mMainActivity, R.string.action_settings);
				}

			}

			@Override
			public void onSlide(View view, int status) {

				if (mSVList == null)
					return;

				// Only an opening swipe matters here. Every other open row is shrunk, so only the
				// swiped row stays open.
				if (status != SlideView.STATUS_OPEN)
					return;

				for (SlideViewHolder t : mSVList) {
					if (t == null || t.mSlideView == null)
						continue;
					if (t.mSlideView != view
							&& t.mSlideView.getCurrStatus() == SlideView.STATUS_OPEN) {
						t.mSlideView.shrink();
					}
				}
			}
		});

		viewItem(slideView, (NVRInfo) mSlideViewHolder.mNVRInfo);

		return slideView;
	}

	/**
	 * Only rows still tracked are reached. Holders dropped by notifyDataSetChanged come back only
	 * as getView rebinds them.
	 */
	public void shrinkAll() {

		if (mSVList == null)
			return;

		for (SlideViewHolder t : mSVList) {
			if (t == null || t.mSlideView == null)
				continue;

			t.mSlideView.shrink();

		}
	}

	/**
	 * Shows the NVR's name, channel count and UID in the row.
	 * */
	private void viewItem(SlideView mSlideView, NVRInfo mNVRInfo) {
		TextView tv_main_dev_name = (TextView) mSlideView.findViewById(R.id.tv_main_dev_name);
		TextView tv_main_dev_chanels = (TextView) mSlideView.findViewById(R.id.tv_main_dev_chanels);
		TextView tv_main_dev_uid = (TextView) mSlideView.findViewById(R.id.tv_main_dev_uid);
		
		if (mNVRInfo != null) {
			tv_main_dev_name.setText(mNVRInfo.devName);
			tv_main_dev_chanels.setText(mMainActivity.getResources()
					.getString(R.string.devices_list_channels_prefix)
					+ String.valueOf(mNVRInfo.mediaType));
			tv_main_dev_uid.setText(mMainActivity.getResources()
					.getString(R.string.devices_list_uid_prefix)
					+ mNVRInfo.uid);

			tv_main_dev_name.setTag(mNVRInfo.mac);
		}
	}

	private void showDelDialog(final NVRInfo mNVRInfo) {
		// The dialog is set back to null after either button, so each deletion builds a fresh
		// dialog whose OK listener captures this call's NVRInfo.
		if (mDelTipDialog == null) {
			mDelTipDialog = new TipDialog(mMainActivity,
					R.string.delete_note, true, true);
		}
		mDelTipDialog.setOkBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.showProgress(R.string.s_del_device,false);
				// The COM zone deletes through the runnable, and its success path (2063) removes
				// the row from tab_nvrinfo. Other zones delete from tab_nvrinfo_cn right away.
				if(Account.getInstance().getZone()==EFosCloudZone.COM){
					new Thread(new DeleteDeviceRunnable(mMainActivity, mNVRInfo, currHandler))
							.start();
				}else{
					mMainActivity.hideProgress();
					deleteNVR(mNVRInfo,"tab_nvrinfo_cn");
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
					mDelTipDialog = null;
				}
			}
		});
		mDelTipDialog.show();
	}
	
	/**
	 * Removes the device from the given table, sends a logout for it, then removes it from the
	 * list and its holder from mSVList. The holder is matched by reference, so mObject must be the
	 * same object that getView stored. A null object only triggers the refresh.
	 */
	private void deleteNVR(Object mObject, String tabName){
		if (mObject != null) {
			
			DBHelper db = DBHelper.getInstance(mMainActivity);
			db.deleteNVRInfo((NVRInfo)mObject, tabName);// 删除 本地数据库中的信息
			// log out of the removed device
			SyncNVRSDKUtil.sendLoggoutMsg((NVRInfo)mObject,null);
			
			tNVRInfoList.remove((NVRInfo)mObject);
			SlideViewHolder removeHolder = null;
			for (SlideViewHolder t : mSVList) {
				t.mSlideView.shrink();
				if (t.mNVRInfo == mObject) {
					removeHolder = t;
				}
			}
			if (removeHolder != null) {
				mSVList.remove(removeHolder);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Handler() binds to the looper of the thread that builds the adapter. msg.obj for 2063 is
	 * cast to NVRInfo inside deleteNVR. Codes not listed here leave the progress indicator
	 * showing.
	 */
	private Handler currHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 2110:

				mMainActivity.hideProgress();
				Tip.show(mMainActivity, R.string.fs_system_upgrade);
				break;
			case 2060:
			case 2064:
			case 2068:
			case 2076:
			case 2090:
				mMainActivity.hideProgress();
				Tip.show(mMainActivity, R.string.s_err_remove_device);
				break;

			// On these codes the account is cleared, the login screen opens and MainActivity finishes.
			case 2180:
			case 2181:
			case 2182:
			case 2183:
			case 2184:
			case 2185:
				
				mMainActivity.hideProgress();
				Tip.show(mMainActivity, R.string.s_login_expired);
				Account.getInstance().cleanAccountInfo(mMainActivity);
				mMainActivity.startActivity(new Intent().setClass(mMainActivity, LoginActivity.class));
				mMainActivity.finish();
				break;
				
			case 2063:
				mMainActivity.hideProgress();
				deleteNVR(msg.obj,"tab_nvrinfo");
				break;

			}
		}

	};

	@Override
	public void notifyDataSetChanged() {
		// The holders are cleared after the base call, and getView adds them back as rows are
		// bound again.
		super.notifyDataSetChanged();
		if (mSVList != null) {
			mSVList.clear();
		}
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

}
