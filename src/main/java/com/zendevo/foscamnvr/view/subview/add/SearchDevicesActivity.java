/*
 * Lists the NVRs found by a LAN discovery through SyncNVRSDKUtil and passes the tapped one on to
 * ManualDdnsIPActivity. onCreate builds the list and starts a search, the again button repeats it,
 * and onDestroy stops discovery. Each search empties mNodeList, shows a searching tip, restarts
 * discovery and asks for up to MAX_NODE nodes over SEARCH_TIME ms; the callback refills the list
 * and sets the tip from the outcome.
 */
package com.zendevo.foscamnvr.view.subview.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltavia.nvr.sdk.NVR_Node;
import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.adapter.SearchDevicesAdapter;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.fsenum.EAddNVRType;
import com.zendevo.foscamnvr.sdk.sync.ISyncNVRSDKAll;
import com.zendevo.foscamnvr.sdk.sync.SyncNVRSDKUtil;

import java.util.ArrayList;

/**
 * 局域网搜索NVR，选中后进入 ManualDdnsIPActivity 输入用户名密码。
 */
public class SearchDevicesActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SearchDevicesActivity";
	/** 一次搜索最多返回的NVR个数 */
	private static final int MAX_NODE = 64;
	/** 搜索等待时间(ms) */
	private static final int SEARCH_TIME = 3000;
	/**
	 * Handed to the adapter once and only changed in place, each change followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<NVR_Node> mNodeList = new ArrayList<NVR_Node>();
	private SearchDevicesAdapter mAdapter = null;
	private TextView tv_search_devices_tip = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_devices_activity);
		initControl();
		search();
	}

	private void initControl() {
		findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView) findViewById(R.id.navigate_title)).setText(R.string.search_devices_title);
		findViewById(R.id.btn_search_devices_again).setOnClickListener(this);
		tv_search_devices_tip = (TextView) findViewById(R.id.tv_search_devices_tip);
		ListView lv_search_devices = (ListView) findViewById(R.id.lv_search_devices);
		mAdapter = new SearchDevicesAdapter(this, mNodeList);
		lv_search_devices.setAdapter(mAdapter);
		lv_search_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen node is kept in the static SearchDevicesAdapter.searchNode; the
				// intent carries only the ADD_NVR_LAN type.
				SearchDevicesAdapter.searchNode = mAdapter.getItem(position);
				Intent intent = new Intent(SearchDevicesActivity.this, ManualDdnsIPActivity.class);
				intent.putExtra("addNVRType", EAddNVRType.ADD_NVR_LAN);
				startActivity(intent);
			}
		});
	}

	/** 重新开始搜索并读取结果 */
	private void search() {
		// Old results are cleared first so they are not shown while the new search runs.
		mNodeList.clear();
		mAdapter.notifyDataSetChanged();
		tv_search_devices_tip.setText(R.string.search_devices_searching);
		tv_search_devices_tip.setVisibility(View.VISIBLE);
		SyncNVRSDKUtil.sendRestartDiscoveryMsg(null, null);
		SyncNVRSDKUtil.sendDiscoveryMsg(MAX_NODE, 0, SEARCH_TIME, null, new ISyncNVRSDKAll() {
			@Override
			public void onDiscovery(int result, Integer outCount, NVR_Node[] msearchNodeArray) {
				showResult(result, outCount, msearchNodeArray);
			}
		});
	}

	private void showResult(int result, Integer outCount, NVR_Node[] nodes) {
		Logs.i(TAG, "onDiscovery result=" + result + ",count=" + outCount);
		mNodeList.clear();
		// Nodes are taken only on result 0, up to outCount and never past the array: outCount 5
		// with a 64-slot array gives slots 0 to 4, skipping null ones.
		if (result == 0 && nodes != null && outCount != null) {
			for (int i = 0; i < outCount && i < nodes.length; i++) {
				if (nodes[i] != null) {
					mNodeList.add(nodes[i]);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
		if (mNodeList.isEmpty()) {
			// An empty list keeps the tip visible: the no-devices text on result 0, the failure
			// text otherwise.
			tv_search_devices_tip.setText(result == 0 ? R.string.search_devices_none : R.string.search_failed);
		} else {
			tv_search_devices_tip.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigate_left:
			finish();
			break;
		case R.id.btn_search_devices_again:
			search();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the discovery that search() started.
		SyncNVRSDKUtil.sendStopDiscoveryMsg(null, null);
	}
}
