/*
 * Drives pan/tilt, zoom and preset points of the activity's current channel with CGI commands sent
 * on Global.es. Direction and zoom buttons send the code in their view tag on press and PTZ_STOP
 * on release or cancel. While a button is held, the activity's auto-hide of the landscape panel is
 * held off. Resume registers for SDK events and enables buttons from the NVR's ptFlag and zoomFlag
 * for the channel. It then loads the preset list, and a preset-change event reloads it. Adding or
 * deleting a preset reloads the list after the reply; going to one does not.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FosEvent_Data;
import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.base.BaseVideoLiveActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.model.GetPTZPresetPointListModel;
import com.zendevo.foscamnvr.sdk.GlobalEvent;
import com.zendevo.foscamnvr.sdk.NVREventMsg;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.zendevo.foscamnvr.util.ParseNVRReturn;

/**
 * PTZ panel of the live view: move (while pan/tilt is reported), zoom (while zoom is reported)
 * and the preset points of the current channel.
 */
public class PTZControlFragment extends BaseFragment implements View.OnTouchListener {

	private static final String TAG = "PTZControlFragment";
	/** ptzCMD value codes; a move or zoom lasts from press to release, which sends PTZ_STOP. */
	public static final int PTZ_STOP = 0;
	public static final int PTZ_UP = 1;
	public static final int PTZ_DOWN = 2;
	public static final int PTZ_LEFT = 3;
	public static final int PTZ_RIGHT = 4;
	public static final int PTZ_ZOOM_IN = 5;
	public static final int PTZ_ZOOM_OUT = 6;
	/** start (with the track name) and stop of a cruise, used by CruiseControlFragment */
	public static final int PTZ_CRUISE_START = 7;
	public static final int PTZ_CRUISE_STOP = 8;

	private View vPTZView = null;
	private BaseVideoLiveActivity mBaseVideoLiveActivity = null;
	/**
	 * Filled in onCreateView in the order up, down, left, right; each view's tag holds its ptzCMD
	 * code, which onTouch reads back.
	 */
	private View[] btn_move = new View[4];
	private View[] btn_zoom = new View[2];
	private EditText et_ptz_preset_name = null;
	private View btn_ptz_preset_add = null;
	private TextView tv_ptz_preset_empty = null;
	private LinearLayout ll_ptz_preset_list = null;

	private NVREventMsg mNVREventMsg = new NVREventMsg() {
		@Override
		public void onNVREventPresetPointCHG(FosEvent_Data eventMsg) {
			getPresetPointList();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vPTZView = inflater.inflate(R.layout.ptz_control_fragment, container, false);
		mBaseVideoLiveActivity = (BaseVideoLiveActivity) getActivity();
		vPTZView.findViewById(R.id.iv_ptz_control_close).setOnClickListener(mBaseVideoLiveActivity);
		// The two arrays are parallel: index i pairs a button id with the code its tag gets.
		int[] moveIds = {R.id.btn_ptz_up, R.id.btn_ptz_down, R.id.btn_ptz_left, R.id.btn_ptz_right};
		int[] moveCodes = {PTZ_UP, PTZ_DOWN, PTZ_LEFT, PTZ_RIGHT};
		for (int i = 0; i < moveIds.length; i++) {
			btn_move[i] = vPTZView.findViewById(moveIds[i]);
			btn_move[i].setTag(moveCodes[i]);
			btn_move[i].setOnTouchListener(this);
		}
		btn_zoom[0] = vPTZView.findViewById(R.id.btn_ptz_zoom_in);
		btn_zoom[0].setTag(PTZ_ZOOM_IN);
		btn_zoom[1] = vPTZView.findViewById(R.id.btn_ptz_zoom_out);
		btn_zoom[1].setTag(PTZ_ZOOM_OUT);
		for (View v : btn_zoom) {
			v.setOnTouchListener(this);
		}
		et_ptz_preset_name = (EditText) vPTZView.findViewById(R.id.et_ptz_preset_name);
		tv_ptz_preset_empty = (TextView) vPTZView.findViewById(R.id.tv_ptz_preset_empty);
		ll_ptz_preset_list = (LinearLayout) vPTZView.findViewById(R.id.ll_ptz_preset_list);
		btn_ptz_preset_add = vPTZView.findViewById(R.id.btn_ptz_preset_add);
		btn_ptz_preset_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed, so a name of only spaces counts as empty and is refused
				// with a tip.
				String name = et_ptz_preset_name.getText().toString().trim();
				if (name.length() == 0) {
					showTipBottom(R.string.ptz_preset_name_empty);
					return;
				}
				// The field is cleared before the command is sent; no row is added here, because
				// the list is reloaded from the NVR after the reply.
				et_ptz_preset_name.setText("");
				sendPTZCmd(CGICmdList.ptzAddPresetPointCmd(mBaseVideoLiveActivity.currChannel, name), true);
			}
		});
		return vPTZView;
	}

	@Override
	public void onResume() {
		super.onResume();
		GlobalEvent.getInstance().addSDKMessage(mNVREventMsg);
		// Both checks read the flags of the channel shown now; isSupportPTZUI also loads the
		// preset list.
		isSupportPTZUI(mBaseVideoLiveActivity.currChannel);
		isSupportZoomUI(mBaseVideoLiveActivity.currChannel);
	}

	@Override
	public void onPause() {
		super.onPause();
		GlobalEvent.getInstance().removeSDKMessage(mNVREventMsg);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		vPTZView = null;
	}

	/**
	 * Direction buttons and presets are usable only when the channel's camera reports pan/tilt.
	 */
	public void isSupportPTZUI(int channel) {
		if (vPTZView == null) return;
		// Any non-zero ptFlag counts as pan/tilt support; channel must be a valid index into
		// ptFlag.
		boolean isPT = Global.currentNVRInfo.ptFlag[channel] != 0;
		for (View v : btn_move) {
			v.setEnabled(isPT);
		}
		et_ptz_preset_name.setEnabled(isPT);
		btn_ptz_preset_add.setEnabled(isPT);
		// Reloaded on every call, so the list follows the channel whose flags were just applied.
		getPresetPointList();
	}

	public void isSupportZoomUI(int channel) {
		if (vPTZView == null) return;
		for (View v : btn_zoom) {
			v.setEnabled(Global.currentNVRInfo.zoomFlag[channel] != 0);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// no auto-hide of the landscape panel while a button is held
			mBaseVideoLiveActivity.mHideHandler.removeCallbacks(mBaseVideoLiveActivity.mHideRunnable);
			// The tag must be the Integer code set in onCreateView; a view without one would fail
			// the cast.
			sendPTZCmd(CGICmdList.ptzCmdCmd(mBaseVideoLiveActivity.currChannel, (Integer) v.getTag()), false);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Cancel is handled like release, so a gesture taken over by a parent view still stops
			// the motion.
			sendPTZCmd(CGICmdList.ptzCmdCmd(mBaseVideoLiveActivity.currChannel, PTZ_STOP), false);
			// Auto-hide is re-armed only in landscape, five seconds after release; in portrait the
			// callback stays removed.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mBaseVideoLiveActivity.mHideHandler.postDelayed(mBaseVideoLiveActivity.mHideRunnable, 5000L);
			}
		}
		// Returning false leaves the event to the view's own handling, such as its pressed state.
		return false;
	}

	/**
	 * Sends one command and shows a tip when the reply's result is not "0". reloadPresets asks for
	 * a list reload after the reply, whether it failed or not.
	 */
	private void sendPTZCmd(String cmd, final boolean reloadPresets) {
		Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, cmd, new SendCGICmdThread.OnCGIResult() {
			@Override
			public void onCGIResult(int re, String mQCMsgData) {
				if (!"0".equals(ParseNVRReturn.getResult(mQCMsgData))) {
					showTipBottom(R.string.set_fail);
				}
				// The reload also runs after a failed add or delete, so the list shows the NVR's
				// state either way.
				if (reloadPresets) {
					getPresetPointList();
				}
			}
		}));
	}

	private void getPresetPointList() {
		if (vPTZView == null) return;
		final int channel = mBaseVideoLiveActivity.currChannel;
		// Without pan/tilt, no request is sent and the list is cleared, which shows the empty
		// text.
		if (Global.currentNVRInfo.ptFlag[channel] == 0) {
			showPresetPoints(null);
			return;
		}
		Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, CGICmdList.getPTZPresetPointListCmd(channel),
				new SendCGICmdThread.OnCGIResult() {
					@Override
					public void onCGIResult(int re, String mQCMsgData) {
						// The reply is used only if the view still exists and the channel has not
						// changed since the request.
						if (vPTZView != null && channel == mBaseVideoLiveActivity.currChannel) {
							showPresetPoints(ParseNVRReturn.CGIGetPTZPresetPointListPara(mQCMsgData));
						}
					}
				}));
	}

	/** One row per preset: tap the name to go there, the button deletes it. */
	private void showPresetPoints(GetPTZPresetPointListModel model) {
		ll_ptz_preset_list.removeAllViews();
		// The loop stops at pointNum or the array length, whichever is smaller, and a null model
		// draws no rows; e.g. pointNum 5 with an array of 3 draws at most 3 rows.
		for (int i = 0; model != null && i < model.pointNum && i < model.point.length; i++) {
			final String point = model.point[i];
			// Null entries are skipped and leave no row.
			if (point == null) continue;
			View item = LayoutInflater.from(getActivity()).inflate(R.layout.ptz_list_item, ll_ptz_preset_list, false);
			TextView tv_ptz_item_name = (TextView) item.findViewById(R.id.tv_ptz_item_name);
			tv_ptz_item_name.setText(point);
			tv_ptz_item_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The preset is addressed by its name, captured for each row.
					sendPTZCmd(CGICmdList.ptzGotoPresetPointCmd(mBaseVideoLiveActivity.currChannel, point), false);
				}
			});
			item.findViewById(R.id.btn_ptz_item_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendPTZCmd(CGICmdList.ptzDeletePresetPointCmd(mBaseVideoLiveActivity.currChannel, point), true);
				}
			});
			ll_ptz_preset_list.addView(item);
		}
		Logs.i(TAG, "preset points " + ll_ptz_preset_list.getChildCount());
		// The empty text depends on the rows actually added, so a list whose names are all null
		// still shows it.
		tv_ptz_preset_empty.setVisibility(ll_ptz_preset_list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
	}
}
