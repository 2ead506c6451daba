/*
 * Shows and sets the mirror and flip state of the activity's current channel as two check boxes.
 * Each resume registers for SDK events and reads the state with getMirrorConfig. A mirror/flip
 * change event from the NVR rereads it, and pause unregisters. A box tap sends both boxes' values
 * in one setMirrorConfig. A failed set shows a tip and rereads, so the boxes return to the NVR's
 * state. Commands run on Global.es, and replies are dropped once the view is gone.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.daltavia.nvr.sdk.FosEvent_Data;
import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.base.BaseVideoLiveActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.model.MirrorConfigModel;
import com.zendevo.foscamnvr.sdk.GlobalEvent;
import com.zendevo.foscamnvr.sdk.NVREventMsg;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.zendevo.foscamnvr.util.ParseNVRReturn;

/**
 * Mirror / flip panel of the live view for the current channel (getMirrorConfig /
 * setMirrorConfig).
 */
public class MirrFlipControlFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

	/** setMirrorConfig "Mode". */
	private static final int MIRROR_FLIP_MODE = 0;
	private View vMirrFlipView = null;
	private BaseVideoLiveActivity mBaseVideoLiveActivity = null;
	private CheckBox cb_mirr_flip_mirror = null;
	private CheckBox cb_mirr_flip_flip = null;

	/**
	 * Only the mirror/flip change event is handled; any such change, from this panel or elsewhere,
	 * triggers a fresh read.
	 */
	private NVREventMsg mNVREventMsg = new NVREventMsg() {
		@Override
		public void onNVREventMirrorFlipCHG(FosEvent_Data eventMsg) {
			getMirrorFlipConfig();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vMirrFlipView = inflater.inflate(R.layout.mirr_flip_control_fragment, container, false);
		mBaseVideoLiveActivity = (BaseVideoLiveActivity) getActivity();
		vMirrFlipView.findViewById(R.id.iv_mirr_flip_control_close).setOnClickListener(mBaseVideoLiveActivity);
		cb_mirr_flip_mirror = (CheckBox) vMirrFlipView.findViewById(R.id.cb_mirr_flip_mirror);
		cb_mirr_flip_flip = (CheckBox) vMirrFlipView.findViewById(R.id.cb_mirr_flip_flip);
		cb_mirr_flip_mirror.setOnCheckedChangeListener(this);
		cb_mirr_flip_flip.setOnCheckedChangeListener(this);
		return vMirrFlipView;
	}

	@Override
	public void onResume() {
		super.onResume();
		GlobalEvent.getInstance().addSDKMessage(mNVREventMsg);
		getMirrorFlipConfig();
	}

	@Override
	public void onPause() {
		super.onPause();
		GlobalEvent.getInstance().removeSDKMessage(mNVREventMsg);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		vMirrFlipView = null;
	}

	/** Reads the current channel's mirror/flip state into the two boxes. */
	public void getMirrorFlipConfig() {
		// Nothing is read while the view does not exist, since the reply writes to the boxes.
		if (vMirrFlipView == null) return;
		// The channel is captured now, so a reply that arrives after the user switched channel can
		// be recognised and dropped by the check in the callback.
		final int channel = mBaseVideoLiveActivity.currChannel;
		Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, CGICmdList.getMirrorConfigCmd(channel),
				new SendCGICmdThread.OnCGIResult() {
					@Override
					public void onCGIResult(int re, String mQCMsgData) {
						if (vMirrFlipView == null || channel != mBaseVideoLiveActivity.currChannel) return;
						MirrorConfigModel mMirrorConfigModel = ParseNVRReturn.CGIGetMirrorConfig(mQCMsgData);
						// boxes are set without their listener, so showing the state sends nothing
						cb_mirr_flip_mirror.setOnCheckedChangeListener(null);
						cb_mirr_flip_flip.setOnCheckedChangeListener(null);
						// Only the value 1 checks a box; any other value leaves it unchecked.
						cb_mirr_flip_mirror.setChecked(mMirrorConfigModel.isMirror == 1);
						cb_mirr_flip_flip.setChecked(mMirrorConfigModel.isFlipped == 1);
						cb_mirr_flip_mirror.setOnCheckedChangeListener(MirrFlipControlFragment.this);
						cb_mirr_flip_flip.setOnCheckedChangeListener(MirrFlipControlFragment.this);
					}
				}));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both values come from the boxes, not just the one that changed, so each command carries
		// the full state; Mode is fixed at MIRROR_FLIP_MODE.
		String cmd = CGICmdList.setMirrorConfigCmd(mBaseVideoLiveActivity.currChannel, cb_mirr_flip_mirror.isChecked() ? 1 : 0,
				cb_mirr_flip_flip.isChecked() ? 1 : 0, MIRROR_FLIP_MODE);
		Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, cmd, new SendCGICmdThread.OnCGIResult() {
			@Override
			public void onCGIResult(int re, String mQCMsgData) {
				// Any result other than "0" counts as a failure: the tip is shown and the state is
				// read again, so the boxes show what the NVR kept.
				if (!"0".equals(ParseNVRReturn.getResult(mQCMsgData))) {
					showTipBottom(R.string.set_fail);
					getMirrorFlipConfig();
				}
			}
		}));
	}
}
