/*
 * Shows the device list as a pull-to-refresh list with an "add device" footer. It picks which
 * global list to display from the account zone and the isGetDevList flag: in the COM zone it uses
 * Global.dbNVRInfoList until a cloud result has arrived, then Global.mNVRInfoList; in every other
 * zone it always uses Global.mNVRInfoList. In the COM zone a pull starts
 * QueryDeviceFromCloudRunnable on a new thread and hands it currHandler. DeviceListHandler then
 * treats the 2061 message as the cloud list. It merges that list with the local one, logs devices
 * out or in as they differ, replaces Global.mNVRInfoList and rebuilds the adapter.
 */
package com.zendevo.foscamnvr.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.adapter.DevicesListAdapter;
import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.base.BaseFragmentActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.fsenum.EFosCloudZone;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.runnable.QueryDeviceFromCloudRunnable;
import com.zendevo.foscamnvr.sdk.sync.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.util.DBCloudNVRUtil;
import com.zendevo.foscamnvr.view.proxy.CloudDataSyncProxy;
import com.zendevo.foscamnvr.view.subview.login.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 
 * @ClassName: DevicesListFragment
 * @Description: 设备列表选项卡页面
 * 
 */
public class DevicesListFragment extends BaseFragment implements
		View.OnClickListener {

	private static final String TAG = "DevicesListFragment";

	/** 列表适配器. */
	private DevicesListAdapter mDevicesAdapter = null;
	private PullToRefreshListView lv_devices_list;
	/** 底部新增控件. */
	private RelativeLayout rl_main_add_big = null;
	/**
	 * Built with this fragment at field creation, so it exists before any refresh thread can be
	 * handed it.
	 */
	private DeviceListHandler currHandler = new DeviceListHandler(this);
	/**
	 * 是否已经调用过云接口取的设备列表,调用过或没给过云的值为true，否则为false
	 */
	public boolean isGetDevList = false;
	/** 同步云端数据. */
	private CloudDataSyncProxy mCloudDataSyncProxy = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.devices_list_fragment, container,
				false);

		initControl(v);
		loadCameraListData();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the adapter by the same rule as loadCameraListData, so returning to the tab
		// shows the current contents of whichever global list applies.
		if (Account.getInstance().getZone() == EFosCloudZone.COM) {
			if (isGetDevList) {
				mDevicesAdapter = new DevicesListAdapter(
						((MainActivity) getActivity()),
						getActivity().findViewById(R.id.ll_main),
						Global.mNVRInfoList);
			} else {
				mDevicesAdapter = new DevicesListAdapter(
						((MainActivity) getActivity()),
						getActivity().findViewById(R.id.ll_main),
						Global.dbNVRInfoList);
			}
		} else {
			mDevicesAdapter = new DevicesListAdapter(
					((MainActivity) getActivity()), getActivity().findViewById(
							R.id.ll_main), Global.mNVRInfoList);
		}

		lv_devices_list.setAdapter(mDevicesAdapter);
	}

	/** 初始化控件. */
	private void initControl(View v) {
		lv_devices_list = (PullToRefreshListView) v
				.findViewById(R.id.lv_devices_list);
		// The refresh listener is attached only in the COM zone; other zones get no listener.
		if (Account.getInstance().getZone() == EFosCloudZone.COM) {
			lv_devices_list
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onRefresh(PullToRefreshBase<ListView> refreshView) {
							// The zone is tested again at pull time, so no query starts if the
							// account is no longer in the COM zone.
							if (Account.getInstance().getZone() == EFosCloudZone.COM) {
								// Cleared before the thread starts, so until a success message
								// arrives the loaders fall back to Global.dbNVRInfoList.
								isGetDevList = false;
								new Thread(new QueryDeviceFromCloudRunnable(
										getActivity(), currHandler)).start();
							}
						}
					});
		}

		View footView = View.inflate(getActivity(),
				R.layout.add_new_device_foot, null);
		if (lv_devices_list.getRefreshableView() != null) {
			// The footer is added only when the list has none, so the add row never appears twice.
			if (lv_devices_list.getRefreshableView().getFooterViewsCount() == 0) {
				lv_devices_list.getRefreshableView().addFooterView(footView);
			}
		}
		rl_main_add_big = (RelativeLayout) footView
				.findViewById(R.id.rl_main_add_big);
		// A footer tap calls MainActivity.showPopupWindowBig(). Like every cast in this class, it
		// requires the fragment to be hosted by MainActivity.
		rl_main_add_big.setOnClickListener(this);
	}

	/** 加载设备列表数据. */
	public void loadCameraListData() {
		if (Account.getInstance().getZone() == EFosCloudZone.COM) {
			if (isGetDevList) {
				mDevicesAdapter = new DevicesListAdapter(
						((MainActivity) getActivity()),
						getActivity().findViewById(R.id.ll_main),
						Global.mNVRInfoList);
			} else {
				mDevicesAdapter = new DevicesListAdapter(
						((MainActivity) getActivity()),
						getActivity().findViewById(R.id.ll_main),
						Global.dbNVRInfoList);
			}
		} else {
			mDevicesAdapter = new DevicesListAdapter(
					((MainActivity) getActivity()), getActivity().findViewById(
							R.id.ll_main), Global.mNVRInfoList);
		}

		lv_devices_list.setAdapter(mDevicesAdapter);
	}

	/** 加载设备列表数据. */
	public void loadCloudListData() {
		// Skipped while detached, because the adapter needs the activity and its ll_main view.
		// Unlike loadCameraListData, this always shows Global.mNVRInfoList, whatever the zone or
		// flag.
		if (getActivity() != null) {
			mDevicesAdapter = new DevicesListAdapter(
					((MainActivity) getActivity()),
					getActivity().findViewById(R.id.ll_main),
					Global.mNVRInfoList);
			lv_devices_list.setAdapter(mDevicesAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 没有设备，添加设备
		case R.id.rl_main_add_big:
			((MainActivity) getActivity()).showPopupWindowBig();
			break;
		default:
			break;
		}
	}

	/** 收缩列表. */
	public void shrinkAll() {
		// Does nothing before the first adapter has been built.
		if (mDevicesAdapter != null) {
			mDevicesAdapter.shrinkAll();
		}
	}

	@SuppressLint("HandlerLeak")
	class DeviceListHandler extends Handler {

		private WeakReference<DevicesListFragment> weak_devicelist_fragment;

		DeviceListHandler(DevicesListFragment devicelist_fragment) {
			weak_devicelist_fragment = new WeakReference<DevicesListFragment>(
					devicelist_fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the fragment has already been collected, get() returns null and the message is
			// dropped.
			DevicesListFragment devicelist_fragment = weak_devicelist_fragment
					.get();
			if (devicelist_fragment != null) {
				super.handleMessage(msg);
				// The first group of codes is handled as a load failure: the progress is hidden, a
				// warning is shown, and the refresh spinner stops. The last group is handled as an
				// expired login. Once the fragment is detached (no activity), both groups are
				// dropped and a success updates the lists but not the screen.
				switch (msg.what) {
				// 加载失败
				case 2060:
				case 2064:
				case 2068:
				case 2076:
				case 2090:
				case 2110:
					if (devicelist_fragment.getActivity() == null) break;
					((BaseFragmentActivity) devicelist_fragment.getActivity())
							.hideProgress();
					Tip.showWarning(devicelist_fragment.getActivity(),
							R.string.s_loadding_err);
					devicelist_fragment.lv_devices_list.onRefreshComplete();
					break;

				case 2061:

					// The flag is set before msg.obj is checked, so even a 2061 message with no
					// list switches the loaders to Global.mNVRInfoList.
					isGetDevList = true;
					if (msg.obj != null) {
						if (mDevicesAdapter != null
								&& mDevicesAdapter.mSVList != null) {
							mDevicesAdapter.mSVList.clear();
						}
						/* 云端获取的设备列表 */
						ArrayList<NVRInfo> mNVRList = (ArrayList<NVRInfo>) msg.obj;
						/* 遍历云端设备列表 */
						for (NVRInfo cloudNvr : mNVRList) {
							/* 遍历本地设备列表 */
							for (NVRInfo localNvr : Global.mNVRInfoList) {
								// A cloud entry that matches a local one is replaced in mNVRList
								// by the local object, after the cloud fields are copied onto it,
								// so the local object's other fields such as currHandler are kept.
								// Example: cloud [A', B] and local [A, C], where A' matches A,
								// gives [A with A' fields, B].
								if (DBCloudNVRUtil.isEqual(cloudNvr, localNvr)) {
									localNvr.ipcid = cloudNvr.ipcid;
									localNvr.mediaType = cloudNvr.mediaType;
									localNvr.devName = cloudNvr.devName;
									localNvr.ip = cloudNvr.ip;
									localNvr.ddns = cloudNvr.ddns;
									localNvr.isSupportRecode = cloudNvr.isSupportRecode;
									localNvr.port = cloudNvr.port;
									localNvr.productType = cloudNvr.productType;
									// set() keeps the list size, so changing mNVRList while
									// iterating over it does not raise
									// ConcurrentModificationException.
									mNVRList.set(mNVRList.indexOf(cloudNvr), localNvr);
									// Only the first matching local entry is used for each cloud
									// entry.
									break;
								}
							}
						}
						// 1.数据库增量部分，即只存在于数据库
						ArrayList<NVRInfo> dbPlus = DBCloudNVRUtil.getInstance().getDBSurplus(
								Global.mNVRInfoList, mNVRList);
						for (NVRInfo t : dbPlus) {
							SyncNVRSDKUtil.sendLoggoutMsg(t, null);
						}
						// 2.云端增量部分，即只存在于云端
						ArrayList<NVRInfo> cloudPlus = DBCloudNVRUtil
								.getInstance().getCloudSurplus(
										Global.mNVRInfoList, mNVRList);
						for (NVRInfo t : cloudPlus) {
							SyncNVRSDKUtil.sendLoginMsg(t, t.currHandler);
						}
						// 3.数据库与云端共部分，但有不同的部分
						ArrayList<NVRInfo> dbCloudPartSame = DBCloudNVRUtil
								.getInstance().getDBCloudPartSame(
										Global.mNVRInfoList, mNVRList);
						for (NVRInfo t : dbCloudPartSame) {
							SyncNVRSDKUtil.sendLoggoutMsg(t, null);
						}
						// 同步云端的数据
						Global.mNVRInfoList = mNVRList;
						// 同步云端数据
						if (mCloudDataSyncProxy == null) {
							// Created once, from the list view's context, and reused on later
							// successes.
							mCloudDataSyncProxy = new CloudDataSyncProxy(
									lv_devices_list.getContext());
						}
						mCloudDataSyncProxy.dataSync();

						// While detached the screen is not rebuilt. Because isGetDevList is now
						// true, the next onResume or loadCameraListData still shows the new list.
						if (devicelist_fragment.getActivity() != null) {
							((BaseFragmentActivity) devicelist_fragment
									.getActivity()).hideProgress();
							devicelist_fragment.mDevicesAdapter = new DevicesListAdapter(
									((MainActivity) getActivity()),
									getActivity().findViewById(R.id.ll_main),
									Global.mNVRInfoList);
							devicelist_fragment.lv_devices_list
									.setAdapter(mDevicesAdapter);
						}
						// The refresh spinner is stopped even when the fragment is detached.
						if (devicelist_fragment.lv_devices_list != null)
							devicelist_fragment.lv_devices_list
									.onRefreshComplete();
					}
					break;

				// 登录过期
				case 2132:
				case 2180:
				case 2181:
				case 2182:
				case 2183:
				case 2184:
				case 2185:
					if (devicelist_fragment.getActivity() == null) break;
					((BaseFragmentActivity) devicelist_fragment.getActivity())
							.hideProgress();
					Tip.showWarning(devicelist_fragment.getActivity(),
							R.string.s_login_expired);
					devicelist_fragment.lv_devices_list.onRefreshComplete();
					// Account data is cleared first, then the login screen opens. Finishing the
					// host activity last keeps back navigation from returning to the device list.
					Account.getInstance().cleanAccountInfo(
							devicelist_fragment.getActivity());
					devicelist_fragment.startActivity(new Intent()
							.setClass(devicelist_fragment.getActivity(),
									LoginActivity.class));
					devicelist_fragment.getActivity().finish();
					break;
				default:
					break;
				}
			}
		}
	}
}
