/*
 * Builds the app-settings screen: onCreate inflates the layout and runs initControl, which wires
 * the back arrow and sets the toggle from Global.sp_isWifiOnly. Each later flip of the toggle goes
 * through onCheckedChanged, which updates that global and the stored "wifi_only" value together.
 */
package com.zendevo.foscamnvr.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.userwidget.ToggleButtonView;

/**
 * Settings screen whose only toggle is the "wifi_only" switch. The switch stays in step with
 * Global.sp_isWifiOnly and with the "zendevo_nvr" preferences file.
 */
public class AppSetActivity extends BaseActivity implements View.OnClickListener,
		ToggleButtonView.OnCheckedChangeListener {

	/**
	 * Bound in initControl. It stays null until onCreate has run.
	 */
	private ToggleButtonView tb_wifi_connect = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_set_activity);
		initControl();
	}

	private void initControl() {
		findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView) findViewById(R.id.navigate_title))
				.setText(R.string.app_settings);
		tb_wifi_connect = (ToggleButtonView) findViewById(R.id.tb_wifi_connect);
		tb_wifi_connect.setOnCheckedChangeListener(this);

		// LoadingActivity filled Global.sp_isWifiOnly from the same "wifi_only" key at startup, so
		// the switch opens showing the stored value.
		if (Global.sp_isWifiOnly) {
			tb_wifi_connect.setToggleChecked(true);
		} else {
			tb_wifi_connect.setToggleChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigate_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(View buttonView, boolean isChecked) {
		// LoadingActivity reads the version number from this same file.
		SharedPreferences sp = getSharedPreferences("zendevo_nvr",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Only the wifi toggle's id changes anything. Any other id still reaches commit with an
		// editor that holds no changes.
		switch (buttonView.getId()) {
		case R.id.tb_wifi_connect:
			if (isChecked) {
				editor.putBoolean("wifi_only", true);
				// The global is updated in the same step as the editor, so code reading
				// Global.sp_isWifiOnly sees the change before the file is written.
				Global.sp_isWifiOnly = true;
			} else {
				editor.putBoolean("wifi_only", false);
				Global.sp_isWifiOnly = false;
			}
			break;

		default:
			break;
		}
		// commit() writes the preferences synchronously on this thread before returning.
		editor.commit();
	}
}
