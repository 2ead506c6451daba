package com.zendevo.foscamnvr.view.videolive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.base.BaseVideoLiveActivity;
import com.zendevo.foscamnvr.common.Constant;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.fsenum.EResolution;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;

/**
 * HD/SD panel of the live view. SD is FLUENT (sub stream), HD the main stream. The choice is
 * kept per NVR under Constant.ERESOLUTION+mac and the shown video is reopened on the new stream.
 */
public class HDSDBtnControlFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "HDSDBtnControlFragment";
	private static final int COLOR_CHOSEN = 0xFF1E88E5;
	private static final int COLOR_OTHER = 0xFF616161;
	private View vHDSDView = null;
	private BaseVideoLiveActivity mBaseVideoLiveActivity = null;
	private View btn_hd_sd_hd = null;
	private View btn_hd_sd_sd = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vHDSDView = inflater.inflate(R.layout.hd_sd_btn_control_fragment, container, false);
		mBaseVideoLiveActivity = (BaseVideoLiveActivity) getActivity();
		vHDSDView.findViewById(R.id.iv_hd_sd_btn_control_close).setOnClickListener(mBaseVideoLiveActivity);
		btn_hd_sd_hd = vHDSDView.findViewById(R.id.btn_hd_sd_hd);
		btn_hd_sd_sd = vHDSDView.findViewById(R.id.btn_hd_sd_sd);
		btn_hd_sd_hd.setOnClickListener(this);
		btn_hd_sd_sd.setOnClickListener(this);
		return vHDSDView;
	}

	@Override
	public void onResume() {
		super.onResume();
		setHDSDUI(Global.currentNVRInfo.mEResolution);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		vHDSDView = null;
	}

	/** Blue marks the button of the stream in use, grey the other. */
	public void setHDSDUI(EResolution mEResolution) {
		if (vHDSDView == null) return;
		boolean isSD = mEResolution == EResolution.FLUENT;
		btn_hd_sd_sd.setBackgroundColor(isSD ? COLOR_CHOSEN : COLOR_OTHER);
		btn_hd_sd_hd.setBackgroundColor(isSD ? COLOR_OTHER : COLOR_CHOSEN);
	}

	@Override
	public void onClick(View v) {
		EResolution mEResolution = v.getId() == R.id.btn_hd_sd_hd ? EResolution.HD : EResolution.FLUENT;
		if (mEResolution == Global.currentNVRInfo.mEResolution) return;
		Logs.i(TAG, "chose resolution " + mEResolution);
		Global.currentNVRInfo.mEResolution = mEResolution;
		SharedPreferenceUtils.save2preference(getActivity(), new String[]{Constant.ERESOLUTION + Global.currentNVRInfo.mac},
				new Object[]{mEResolution.getValue()});
		setHDSDUI(mEResolution);
		// every open picks SUB_STREAM for FLUENT and MAIN_STREAM otherwise
		mBaseVideoLiveActivity.closeAllVideo();
		mBaseVideoLiveActivity.openFormerVideo();
	}
}
