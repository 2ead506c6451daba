/*
 * Shows a help page in a web view with JavaScript enabled. Each resume picks one of two page
 * addresses from SystemUtil.isLunarSetting(). The right title-bar button counts quick successive
 * taps.
 */
package com.zendevo.foscamnvr.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.userwidget.ProgressWebView;
import com.zendevo.foscamnvr.util.SystemUtil;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

	/** 连续点击计数. */
	private static int count = 0;
	private static long lastTime = 0;
	private static long currTime = 0;

	private ProgressWebView webView = null;
	private String cnUrl = "http://www.vendor.example/index/nvr_Android_cn.html";
	private String enUrl = "http://www.vendor.example/index/nvr_Android_en.html";
	/**
	 * A default only; onResume replaces it before any page loads.
	 */
	private String currUrl = enUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (SystemUtil.isLunarSetting()) {
			currUrl = cnUrl;
		} else {
			currUrl = enUrl;
		}
		// Runs on every resume, so the listeners are bound again and the page reloads each time
		// the screen returns to the front.
		initControl();
	}

	private void initControl() {
		findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView) findViewById(R.id.navigate_title))
				.setText(R.string.local_help);
		findViewById(R.id.navigate_right).setOnClickListener(this);

		webView = (ProgressWebView) findViewById(R.id.help_web_view);
		if (webView != null) {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(currUrl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigate_left:
			finish();
			break;
		case R.id.navigate_right:
			// Both times start at 0, so the first tap only records its time. A tap less than 1000
			// ms after the previous one (for example 600 ms later) adds one to count. A gap of
			// 1000 ms or more sets count back to 0.
			if (currTime == lastTime) {
				currTime = System.currentTimeMillis();
				return;
			} else {
				lastTime = currTime;
				currTime = System.currentTimeMillis();
				if (currTime < lastTime + 1000) {
					count++;
				} else {
					count = 0;
					return;
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
