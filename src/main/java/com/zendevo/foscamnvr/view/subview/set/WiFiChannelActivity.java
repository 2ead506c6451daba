/*
 * Reads and changes the Wi-Fi channel setting of the current NVR. On creation a CGI read runs
 * through Global.es, and its parsed result fills mGetWiFiChannelModel, the auto toggle and the
 * channel row. Flipping the toggle sends enable 1 or 0 with the last known channel. Tapping the
 * row opens a full-screen popup of entries 1 to 14, and picking one sends enable 0 with that
 * channel. A failed set shows a tip and reads the device again, which redraws the screen from the
 * device's own values.
 */
package com.zendevo.foscamnvr.view.subview.set;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.model.GetWiFiChannelModel;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.zendevo.foscamnvr.userwidget.ToggleButtonView;
import com.zendevo.foscamnvr.util.ParseNVRReturn;

public class WiFiChannelActivity extends BaseActivity implements View.OnClickListener, ToggleButtonView.OnCheckedChangeListener {
	private PopupWindow channelPopWindow;
	private LinearLayout ll_wifi_all;
	private RelativeLayout rl_wifi_selection;

	private ToggleButtonView tb_wifi_auto;
	private TextView tv_wifi_selection;
	/**
	 * Both arrays are indexed by channel number 1 to 14, so slot 0 is never used; they are
	 * refilled from a new popup view each time the popup opens.
	 */
	private TextView[] tv_xindao = new TextView[15];
	private ImageView[] iv_arrow_xindao = new ImageView[15];
	/**
	 * The channel last picked in the popup; it starts at 1.
	 */
	private int currXindao = 1;
	/**
	 * Stays null until a read parses, and a successful set updates its channel.
	 */
	private GetWiFiChannelModel mGetWiFiChannelModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wifi_channel_activity);
		initControl();
	}

	/**
	 * Looks up the views of the layout set in onCreate, so it must run after setContentView. It
	 * then starts the first read.
	 */
	private void initControl() {
		TextView tv_title = (TextView) findViewById(R.id.navigate_title);
		tv_title.setText(R.string.wireless_title);

		findViewById(R.id.navigate_left).setOnClickListener(this);

		ll_wifi_all = (LinearLayout) findViewById(R.id.ll_wifi_all);
		rl_wifi_selection = (RelativeLayout) findViewById(R.id.rl_wifi_selection);
		rl_wifi_selection.setOnClickListener(this);

		tb_wifi_auto = (ToggleButtonView) findViewById(R.id.tb_wifi_auto);
		tb_wifi_auto.setOnCheckedChangeListener(this);

		tv_wifi_selection = (TextView) findViewById(R.id.tv_wifi_selection);
		rl_wifi_selection = (RelativeLayout) findViewById(R.id.rl_wifi_selection);
		getWifiChannel();
	}

	/**
	 * The callback changes the screen only when parsing yields a model. It shows the failure tip
	 * only for a nonzero result code, and it hides the progress indicator in every case.
	 */
	private void getWifiChannel() {
		showProgress(R.string.manual_ddns_ip_get_nvr_dev, false);
		Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, CGICmdList.getWifiChannelCmd(),
				new SendCGICmdThread.OnCGIResult() {
					@Override
					public void onCGIResult(int re, String mQCMsgData) {
						mGetWiFiChannelModel = ParseNVRReturn.CGIGetWifiChannel(mQCMsgData);

						if (mGetWiFiChannelModel != null) {
							// Enable 0 means manual choice, so the row is enabled for picking. Any
							// other value means auto, so the row is disabled and greyed.
							if (mGetWiFiChannelModel.enable == 0) {
								tb_wifi_auto.setToggleChecked(false);
								rl_wifi_selection.setEnabled(true);
								rl_wifi_selection.setBackgroundResource(R.drawable.item_select);
							} else {
								tb_wifi_auto.setToggleChecked(true);
								rl_wifi_selection.setEnabled(false);
								rl_wifi_selection.setBackgroundResource(R.color.bg_gray);
							}

							// channel 14 stands for "other"
							if (mGetWiFiChannelModel.channel == 14) {
								tv_wifi_selection.setText(R.string.xindao_other);
							} else {
								tv_wifi_selection.setText(mGetWiFiChannelModel.channel + "");
							}
						}

						// This is checked apart from parsing, so a nonzero code shows the tip even
						// when a model was parsed and displayed.
						if (re != 0) {
							Tip.show(WiFiChannelActivity.this, R.string.manual_ddns_ip_get_nvr_dev_fail);
						}

						hideProgress();
					}
				}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigate_left:
			finish();
			break;
		case R.id.rl_wifi_selection:
			showChoseChannelPop();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(View buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.tb_wifi_auto:
			if (mGetWiFiChannelModel == null) {
				getWifiChannel();
			} else {
				if (isChecked) {
					setWifiChannel(1, mGetWiFiChannelModel.channel);
					rl_wifi_selection.setEnabled(false);
					rl_wifi_selection.setBackgroundResource(R.color.bg_gray);
				} else {
					setWifiChannel(0, mGetWiFiChannelModel.channel);
					rl_wifi_selection.setEnabled(true);
					rl_wifi_selection.setBackgroundResource(R.drawable.item_select);
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Once the device accepts the command, the channel is stored in the model so later toggle
	 * changes resend this value; on failure a tip shows and the device's setting is read again.
	 */
	private void setWifiChannel(int enable, final int channel) {
		Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, CGICmdList.setWifiChannelCmd(enable, channel),
				new SendCGICmdThread.OnCGIResult() {
					@Override
					public void onCGIResult(int re, String mQCMsgData) {
						if (re != 0) {
							Tip.show(WiFiChannelActivity.this, R.string.set_fail);
							getWifiChannel();
						} else if (mGetWiFiChannelModel != null) {
							mGetWiFiChannelModel.channel = channel;
						}
					}
				}));
	}

	/**
	 * A new popup view and PopupWindow are built on every call, and the field then refers only to
	 * the newest window.
	 */
	private void showChoseChannelPop() {
		LayoutInflater mLayoutInflater = null;

		if (null == mLayoutInflater) {
			mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		final View choseView = mLayoutInflater.inflate(R.layout.chose_xindao, null, true);
		// A tap on the popup's own backdrop, outside any entry's listener, closes the popup.
		choseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideChoseChannelPop();
			}
		});
		channelPopWindow = new PopupWindow(choseView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		channelPopWindow.setAnimationStyle(R.style.AnimFade);
		channelPopWindow.setOutsideTouchable(true); // 设置点击窗口外部窗口消失，必须设置BackgroundDrawable后才能有用
		channelPopWindow.setFocusable(false);
		channelPopWindow.showAtLocation(ll_wifi_all, Gravity.CENTER, 0, 0);

		tv_xindao[1] = (TextView) choseView.findViewById(R.id.tv_xindao_1);
		tv_xindao[2] = (TextView) choseView.findViewById(R.id.tv_xindao_2);
		tv_xindao[3] = (TextView) choseView.findViewById(R.id.tv_xindao_3);
		tv_xindao[4] = (TextView) choseView.findViewById(R.id.tv_xindao_4);
		tv_xindao[5] = (TextView) choseView.findViewById(R.id.tv_xindao_5);
		tv_xindao[6] = (TextView) choseView.findViewById(R.id.tv_xindao_6);
		tv_xindao[7] = (TextView) choseView.findViewById(R.id.tv_xindao_7);
		tv_xindao[8] = (TextView) choseView.findViewById(R.id.tv_xindao_8);
		tv_xindao[9] = (TextView) choseView.findViewById(R.id.tv_xindao_9);
		tv_xindao[10] = (TextView) choseView.findViewById(R.id.tv_xindao_10);
		tv_xindao[11] = (TextView) choseView.findViewById(R.id.tv_xindao_11);
		tv_xindao[12] = (TextView) choseView.findViewById(R.id.tv_xindao_12);
		tv_xindao[13] = (TextView) choseView.findViewById(R.id.tv_xindao_13);
		tv_xindao[14] = (TextView) choseView.findViewById(R.id.tv_xindao_other);
		// Each entry's tag holds its channel number, so one listener body serves all fourteen. For
		// example, tapping tv_xindao_7 (tag 7) sets currXindao to 7, shows "7", moves the arrow to
		// 7, sends enable 0 with channel 7 and closes the popup. The toggle is not changed here,
		// even though the command asks for manual mode.
		for (int i = 1; i <= 14; i++) {
			tv_xindao[i].setTag(new Integer(i));
			tv_xindao[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (v.getTag().toString().equals("14")) {
							currXindao = 14;
							tv_wifi_selection.setText(R.string.xindao_other);
						} else {
							currXindao = Integer.parseInt(v.getTag().toString());
							tv_wifi_selection.setText(currXindao + "");
						}
						choseXindaoArrow(currXindao);
						setWifiChannel(0, currXindao);
						hideChoseChannelPop();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		iv_arrow_xindao[1] = (ImageView) choseView.findViewById(R.id.iv_arrow_xindao_1);
		iv_arrow_xindao[2] = (ImageView) choseView.findViewById(R.id.iv_arrow_xindao_2);
		iv_arrow_xindao[3] = (ImageView) choseView.findViewById(R.id.iv_arrow_xindao_3);
		iv_arrow_xindao[4] = (ImageView) choseView.findViewById(R.id.iv_arrow_xindao_4);
		iv_arrow_xindao[5] = (ImageView) choseView.findViewById(R.id.iv_arrow_xindao_5);
		iv_arrow_xindao[6] = (ImageView) choseView.findViewById(R.id.iv_arrow_xindao_6);
		iv_arrow_xindao[7] = (ImageView) choseView.findViewById(R.id.iv_arrow_xindao_7);
		iv_arrow_xindao[8] = (ImageView) choseView.findViewById(R.id.iv_arrow_xindao_8);
		iv_arrow_xindao[9] = (ImageView) choseView.findViewById(R.id.iv_arrow_xindao_9);
		iv_arrow_xindao[10] = (ImageView) choseView.findViewById(R.id.iv_arrow_xindao_10);
		iv_arrow_xindao[11] = (ImageView) choseView.findViewById(R.id.iv_arrow_xindao_11);
		iv_arrow_xindao[12] = (ImageView) choseView.findViewById(R.id.iv_arrow_xindao_12);
		iv_arrow_xindao[13] = (ImageView) choseView.findViewById(R.id.iv_arrow_xindao_13);
		iv_arrow_xindao[14] = (ImageView) choseView.findViewById(R.id.iv_arrow_xindao_other);

		// Works out which entry to mark from the row's label: the "other" text gives 14, and
		// numeric text is parsed. Text that cannot be parsed, such as a label still blank before
		// any read, leaves the default of 1. Only null text falls back to the model's channel.
		int tXindao = 1;
		if (tv_wifi_selection.getText() == null) {
			if (mGetWiFiChannelModel != null) {
				tXindao = mGetWiFiChannelModel.channel;
			}
		} else {
			if (tv_wifi_selection.getText().toString().equals(getResources().getString(R.string.xindao_other))) {
				tXindao = 14;
				tv_wifi_selection.setText(R.string.xindao_other);
			} else {
				try {
					tXindao = Integer.parseInt(tv_wifi_selection.getText().toString());
					tv_wifi_selection.setText(tXindao + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		choseXindaoArrow(tXindao);
	}

	/**
	 * Exactly one arrow is shown when index is 1 to 14. Any other value hides all of them.
	 */
	private void choseXindaoArrow(int index) {
		for (int i = 1; i <= 14; i++) {
			if (i == index) {
				iv_arrow_xindao[i].setVisibility(View.VISIBLE);
			} else {
				iv_arrow_xindao[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Clearing the field makes a second call do nothing.
	 */
	private void hideChoseChannelPop() {
		if (channelPopWindow != null) {
			channelPopWindow.dismiss();
		}
		channelPopWindow = null;
	}
}
