/*
 * Shows the registration protocol page in a WebView, picking one of six CloudURL addresses from
 * the cloud zone given to the constructor and from the device settings. Only a zone equal to CN
 * selects the CN group of URLs; every other value, null included, loads the COM group. Back, from
 * either the hardware key or the left navigation button, returns to the fragment the activity
 * keeps under index 1.
 */
package com.zendevo.foscamnvr.view.subview.register;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.fscloud.CloudURL;
import com.zendevo.foscamnvr.fsenum.EFosCloudZone;
import com.zendevo.foscamnvr.util.SystemUtil;

import java.util.Locale;

@SuppressLint("ValidFragment")
public class Register_protocol extends BaseFragment implements View.OnClickListener {
	private WebView wv_protocol = null;
	/**
	 * COM is the default, but the only constructor always overwrites it with the zone passed in.
	 */
	private EFosCloudZone _zone = EFosCloudZone.COM;
	
	public Register_protocol(EFosCloudZone zone) {
		_zone = zone;
	}

	// 判断按键事件
	@Override
	public void onResume() {
		super.onResume();
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts on Back release only and consumes it; the press and other keys return
				// false.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					gobackFragment(getActivity().getSupportFragmentManager().beginTransaction(), 
							R.id.ll_registerfragmentactivity, ((RegisterFragmentActivity)getActivity()).getLastFragment(1));
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.register_protocol, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initControl();
	}

	private void initControl() {
		getActivity().findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView)getActivity().findViewById(R.id.navigate_title)).setText(R.string.register_protocol_title);

		wv_protocol = (WebView)getActivity().findViewById(R.id.wv_protocol);
		if (_zone == EFosCloudZone.CN) {
			// When SystemUtil.isLunarSetting() is true the default locale's country picks the
			// script: TW or HK load the traditional page and every other country the simplified
			// one; otherwise the English page loads. For example, zone CN, setting true and
			// country "HK" load PROCOTOL_URL_CN_CHT.
			if (SystemUtil.isLunarSetting()) {
				if (Locale.getDefault().getCountry().equals("TW") || Locale.getDefault().getCountry().equals("HK")) {
					wv_protocol.loadUrl(CloudURL.PROCOTOL_URL_CN_CHT); //繁体
				} else {
					wv_protocol.loadUrl(CloudURL.PROCOTOL_URL_CN_CHS); //简体
				} 
			} else {
				wv_protocol.loadUrl(CloudURL.PROCOTOL_URL_CN_ENU); //英文
			}
		} else {
			// The same rule picks among the three COM-group URLs.
			if (SystemUtil.isLunarSetting()) {
				if (Locale.getDefault().getCountry().equals("TW") || Locale.getDefault().getCountry().equals("HK")) {
					wv_protocol.loadUrl(CloudURL.PROCOTOL_URL_COM_CHT); //繁体
				} else {
					wv_protocol.loadUrl(CloudURL.PROCOTOL_URL_COM_CHS); //简体
				} 
			} else {
				wv_protocol.loadUrl(CloudURL.PROCOTOL_URL_COM_ENU); //英文
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navigate_left:
				//返回
				gobackFragment(getActivity().getSupportFragmentManager().beginTransaction(), 
						R.id.ll_registerfragmentactivity, ((RegisterFragmentActivity)getActivity()).getLastFragment(1));
				break;
		
			default:
				break;
		}
	}
}
