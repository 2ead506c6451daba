/*
 * Builds the account tab. Once the host activity exists, it binds rows in that activity's layout
 * to open recordings, app settings, help and a shop page. It shows the account name and version,
 * and asks for confirmation before logging out. Logging out sends a logout for every device in
 * Global.mNVRInfoList, clears the account data, opens the login screen and finishes the host
 * activity.
 */
package com.zendevo.foscamnvr.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.common.AppInfo;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.LogLevelSet;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.sdk.sync.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.userwidget.TipDialog;
import com.zendevo.foscamnvr.util.SystemUtil;
import com.zendevo.foscamnvr.view.subview.login.LoginActivity;
import com.zendevo.foscamnvr.view.subview.photo.PhotoActivity;

public class LocalFragment extends BaseFragment implements View.OnClickListener {
	private TextView version_text = null;
	private RelativeLayout rl_buy_device = null;
	private TextView tv_account_name = null;
	private TipDialog mLogoutDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates the layout. The views are found through getActivity(), so binding waits
		// for onActivityCreated.
		return inflater.inflate(R.layout.local_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initControl();
	}

	@Override
	public void onStart() {
		super.onStart();
		TextView textView = (TextView) getActivity().findViewById(
				R.id.version_text);
		// getString needs the fragment to be attached; without the isAdded check it would throw
		// IllegalStateException.
		if (isAdded()) {
			textView.setText(getString(R.string.local_version)
					+ AppInfo.getVersionName(getActivity()));
		}
	}

	private void initControl() {
		getActivity().findViewById(R.id.recordsLayout)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.appSettingLayout).setOnClickListener(
				this);
		getActivity().findViewById(R.id.helpLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.logoutButton).setOnClickListener(this);
		version_text = (TextView) getActivity()
				.findViewById(R.id.version_text);
		version_text.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Each touch-down on the version text calls LogLevelSet.setLevel. Returning
					// false leaves the event to the view's other handlers.
					LogLevelSet.getInstance().setLevel(getActivity(), false);
					break;
				}
				return false;
			}
		});
		rl_buy_device = (RelativeLayout) getActivity().findViewById(
				R.id.rl_buy_device);
		rl_buy_device.setOnClickListener(this);

		tv_account_name = (TextView) getActivity().findViewById(
				R.id.tv_account_name);
		// Set once, when the controls are built.
		tv_account_name.setText(Account.getInstance().getUserName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 应用设置
		case R.id.appSettingLayout:
			Intent mIntent = new Intent(getActivity(), AppSetActivity.class);
			startActivity(mIntent);
			break;
		// 录像
		case R.id.recordsLayout:
			SystemUtil.gotoActivity(getActivity(), PhotoActivity.class, false);
			break;
		// 帮助
		case R.id.helpLayout:
			Intent hIntent = new Intent(getActivity(), HelpActivity.class);
			startActivity(hIntent);
			break;
		// 购买产品
		case R.id.rl_buy_device:
			doBuyProduct();
			break;
		case R.id.logoutButton:
			showLogoutDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * @Title: loginOut
	 * @Description: 退出登录
	 *               1、登出所有设备；2、清空掉程序中关于用户信息；3、退出到登录界面；4、结束当前Activity
	 */
	private void loginOut() {
		// 登出所有设备
		for (NVRInfo info : Global.mNVRInfoList) {
			SyncNVRSDKUtil.sendLoggoutMsg(info, null);
		}
		// 清空掉程序中关于用户信息
		Account.getInstance().cleanAccountInfo(getActivity());
		// 退出到登录界面
		startActivity(new Intent(getActivity(), LoginActivity.class));
		getActivity().finish();
	}

	private void showLogoutDialog() {
		// The dialog is built lazily and its listeners are set again on every call. Both buttons
		// dismiss it and clear the field, so the next open builds a new dialog.
		if (mLogoutDialog == null) {
			mLogoutDialog = new TipDialog(getActivity(),
					R.string.cloud_logout_tip, true, true);
		}
		mLogoutDialog.setOkBtnClick(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// loginOut finishes the host activity, so the dialog is dismissed only after the
				// logout steps have run.
				loginOut();
				if (mLogoutDialog != null) {
					mLogoutDialog.dismiss();
				}
				mLogoutDialog = null;
			}
		});
		mLogoutDialog.setCancelBtnClick(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLogoutDialog != null) {
					mLogoutDialog.dismiss();
				}
				mLogoutDialog = null;
			}
		});
		mLogoutDialog.show();

	}

	private void doBuyProduct() {
		String url = null;
		// 判断国家(中国和其他地区进不同的网页)
		if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
			url = "http://shop.vendor.example/shop/view_shop.htm?user_number_id=0000000000";
		} else {
			url = "http://www.amazon.com/gp/aw/s/ref=is_box_?k=vendor";
		}

		// ACTION_VIEW with an http URI hands the page to whatever app handles web links.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		getActivity().startActivity(intent);
	}
}
