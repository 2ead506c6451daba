/*
 * Turns a list of NVRs found on the LAN into list rows, each with an address-and-port line and a
 * UID line. The adapter reads the list it was given directly, so the caller must refresh the view
 * after that list changes.
 */
package com.zendevo.foscamnvr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltavia.nvr.sdk.NVR_Node;
import com.zendevo.foscamnvr.R;

import java.util.ArrayList;

/**
 * 局域网搜索到的NVR列表
 */
public class SearchDevicesAdapter extends BaseAdapter {

	/** 用户选中的NVR，ManualDdnsIPActivity 读取 */
	public static NVR_Node searchNode = null;

	private Context mContext;
	private ArrayList<NVR_Node> mNodeList;

	public SearchDevicesAdapter(Context context, ArrayList<NVR_Node> nodeList) {
		this.mContext = context;
		this.mNodeList = nodeList;
	}

	@Override
	public int getCount() {
		return mNodeList.size();
	}

	@Override
	public NVR_Node getItem(int position) {
		return mNodeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. Both text views are set again on every call, so
		// values from an earlier row never linger.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_devices_adapter, parent, false);
		}
		NVR_Node node = mNodeList.get(position);
		// A non-empty ip wins and dns is the fallback. When both are null, the address text is
		// empty rather than "null:port".
		String addr = node.ip != null && !node.ip.equals("") ? node.ip : node.dns;
		((TextView) convertView.findViewById(R.id.tv_search_node_addr)).setText(addr == null ? "" : addr + ":" + node.port);
		((TextView) convertView.findViewById(R.id.tv_search_node_uid))
				.setText(mContext.getString(R.string.devices_list_uid_prefix) + (node.uid == null ? "" : node.uid));
		return convertView;
	}
}
