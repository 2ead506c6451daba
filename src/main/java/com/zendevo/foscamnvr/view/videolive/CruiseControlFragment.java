/*
 * Builds the cruise panel of the live view for the channel the host activity currently shows. On
 * resume, and whenever the SDK reports a cruise map change, isSupportCruiseUI clears the list and
 * enables the stop button only for a pan/tilt camera. For such a camera it then fetches the cruise
 * track names over CGI, and showCruiseMaps turns each name into a row that starts that track. Both
 * start and stop go through sendCruiseCmd, which reports only failures.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FosEvent_Data;
import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.base.BaseVideoLiveActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.model.PtzGetCruiseMapListModel;
import com.zendevo.foscamnvr.sdk.GlobalEvent;
import com.zendevo.foscamnvr.sdk.NVREventMsg;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.zendevo.foscamnvr.util.ParseNVRReturn;

/**
 * Cruise panel of the live view: the cruise tracks of the current channel's camera (tap one to
 * start it) and a stop button, usable only when the camera reports pan/tilt.
 */
public class CruiseControlFragment extends BaseFragment {

	/**
	 * Set in onCreateView and cleared in onDestroyView; the refresh code treats null as having no
	 * panel to draw into.
	 */
	private View vCruiseView = null;
	private BaseVideoLiveActivity mBaseVideoLiveActivity = null;
	private View btn_cruise_stop = null;
	private TextView tv_cruise_empty = null;
	private LinearLayout ll_cruise_list = null;

	/**
	 * Receives events only between onResume and onPause, while the listener is registered.
	 */
	private NVREventMsg mNVREventMsg = new NVREventMsg() {
		@Override
		public void onNVREventCruiseMapCHG(FosEvent_Data eventMsg) {
			isSupportCruiseUI(mBaseVideoLiveActivity.currChannel);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vCruiseView = inflater.inflate(R.layout.cruise_control_fragment, container, false);
		mBaseVideoLiveActivity = (BaseVideoLiveActivity) getActivity();
		vCruiseView.findViewById(R.id.iv_cruise_control_close).setOnClickListener(mBaseVideoLiveActivity);
		tv_cruise_empty = (TextView) vCruiseView.findViewById(R.id.tv_cruise_empty);
		ll_cruise_list = (LinearLayout) vCruiseView.findViewById(R.id.ll_cruise_list);
		btn_cruise_stop = vCruiseView.findViewById(R.id.btn_cruise_stop);
		btn_cruise_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCruiseCmd(CGICmdList.ptzCmdCmd(mBaseVideoLiveActivity.currChannel, PTZControlFragment.PTZ_CRUISE_STOP));
			}
		});
		return vCruiseView;
	}

	@Override
	public void onResume() {
		super.onResume();
		GlobalEvent.getInstance().addSDKMessage(mNVREventMsg);
		isSupportCruiseUI(mBaseVideoLiveActivity.currChannel);
	}

	@Override
	public void onPause() {
		super.onPause();
		GlobalEvent.getInstance().removeSDKMessage(mNVREventMsg);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		vCruiseView = null;
	}

	/**
	 * Enables the panel for a pan/tilt camera on this channel and reloads its cruise tracks.
	 */
	public void isSupportCruiseUI(final int channel) {
		if (vCruiseView == null) return;
		// A zero flag for the channel means no pan/tilt, which leaves stop disabled and the list
		// empty.
		boolean isPT = Global.currentNVRInfo.ptFlag[channel] != 0;
		btn_cruise_stop.setEnabled(isPT);
		// Clearing first means a slow or failed reply never leaves the previous channel's tracks
		// on screen.
		showCruiseMaps(null);
		if (!isPT) return;
		Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, CGICmdList.ptzGetCruiseMapListCmd(channel),
				new SendCGICmdThread.OnCGIResult() {
					@Override
					public void onCGIResult(int re, String mQCMsgData) {
						// The reply is dropped if the view was destroyed or the user switched
						// channel in the meantime, since it belongs to the old request.
						if (vCruiseView != null && channel == mBaseVideoLiveActivity.currChannel) {
							showCruiseMaps(ParseNVRReturn.CGIptzGetCruiseMapListPara(mQCMsgData));
						}
					}
				}));
	}

	private void showCruiseMaps(PtzGetCruiseMapListModel model) {
		ll_cruise_list.removeAllViews();
		// Bounded by both pointNum and the array length, e.g. pointNum 3 with two names yields at
		// most two rows; a null model yields none.
		for (int i = 0; model != null && i < model.pointNum && i < model.point.length; i++) {
			final String name = model.point[i];
			if (name == null) continue;
			View item = LayoutInflater.from(getActivity()).inflate(R.layout.ptz_list_item, ll_cruise_list, false);
			// The shared row layout has a delete button, hidden here because this list only starts
			// tracks.
			item.findViewById(R.id.btn_ptz_item_delete).setVisibility(View.GONE);
			TextView tv_ptz_item_name = (TextView) item.findViewById(R.id.tv_ptz_item_name);
			tv_ptz_item_name.setText(name);
			tv_ptz_item_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the channel current at tap time, not the one the list was loaded for.
					sendCruiseCmd(CGICmdList.ptzCmdCmd(mBaseVideoLiveActivity.currChannel, PTZControlFragment.PTZ_CRUISE_START, name));
				}
			});
			ll_cruise_list.addView(item);
		}
		// The empty text depends on the rows actually added, so a list of only null names still
		// shows it.
		tv_cruise_empty.setVisibility(ll_cruise_list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
	}

	private void sendCruiseCmd(String cmd) {
		Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, cmd, new SendCGICmdThread.OnCGIResult() {
			@Override
			public void onCGIResult(int re, String mQCMsgData) {
				// Only a result other than "0" is reported; success shows nothing.
				if (!"0".equals(ParseNVRReturn.getResult(mQCMsgData))) {
					showTipBottom(R.string.set_fail);
				}
			}
		}));
	}
}
