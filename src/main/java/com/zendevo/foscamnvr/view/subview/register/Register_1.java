/*
 * Collects an email, a password pair and a server zone, validates them on the UI thread, then
 * sends the registration to the cloud on the shared executor. The worker maps the JSON reply to a
 * message code and posts it to a weakly held handler. The handler clears the busy flag, hides the
 * progress dialog, and then either saves the email and zone and moves on to Register_2 or shows a
 * warning. The entered values are kept in fields, so the form is refilled when the view is rebuilt
 * after the protocol page.
 */
package com.zendevo.foscamnvr.view.subview.register;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.fsenum.EFosCloudZone;
import com.zendevo.foscamnvr.userwidget.PassWordInput;
import com.zendevo.foscamnvr.util.CommonUtils;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * 注册第一步：邮箱、密码、区域，同意用户协议后向云服务器注册，成功后进入 Register_2。
 */
public class Register_1 extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "Register_1";
	private EditText et_register_email = null;
	private PassWordInput pwi_register_pwd = null;
	private PassWordInput pwi_register_re_pwd = null;
	private RadioButton rb_register_zone_cn = null;
	/** 返回本页时恢复的输入 */
	private String strEmail = "";
	private String strPwd = "";
	private String strRePwd = "";
	private boolean isCN = false;
	/**
	 * True while a registration request is in flight. It blocks a second submit, and once onStop
	 * clears it, the worker no longer posts its result.
	 */
	private boolean isRun = false;
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates the
	 * fragment, and the weak reference inside lets the fragment be collected while a request runs.
	 */
	private Register_1Handler currHandler = new Register_1Handler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.register_1, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((RegisterFragmentActivity) getActivity()).resetTagFragment(this, 0);
		initControl();
	}

	private void initControl() {
		getActivity().findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView) getActivity().findViewById(R.id.navigate_title)).setText(R.string.register_register_title);
		et_register_email = (EditText) getActivity().findViewById(R.id.et_register_email);
		pwi_register_pwd = (PassWordInput) getActivity().findViewById(R.id.pwi_register_pwd);
		pwi_register_re_pwd = (PassWordInput) getActivity().findViewById(R.id.pwi_register_re_pwd);
		pwi_register_pwd.setPasswordInput(R.string.password);
		pwi_register_re_pwd.setPasswordInput(R.string.lbl_re_password);
		rb_register_zone_cn = (RadioButton) getActivity().findViewById(R.id.rb_register_zone_cn);
		getActivity().findViewById(R.id.btn_register_next).setOnClickListener(this);
		getActivity().findViewById(R.id.tv_register_protocol).setOnClickListener(this);
		et_register_email.setText(strEmail);
		pwi_register_pwd.et_password_input.setText(strPwd);
		pwi_register_re_pwd.et_password_input.setText(strRePwd);
		rb_register_zone_cn.setChecked(isCN);
		((RadioButton) getActivity().findViewById(R.id.rb_register_zone_com)).setChecked(!isCN);
	}

	@Override
	public void onStop() {
		// Clearing the flag here means a reply that arrives after the fragment stops is dropped by
		// the worker's isRun check.
		isRun = false;
		((RegisterFragmentActivity) getActivity()).hideProgress();
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		Tip.toastCancel();
		CommonUtils.dismissKeyboard(getActivity());
		// Takes a snapshot of every input before the switch, so the protocol page gets the current
		// zone and the fields can be restored on return.
		strEmail = et_register_email.getText().toString().trim();
		strPwd = pwi_register_pwd.et_password_input.getText().toString();
		strRePwd = pwi_register_re_pwd.et_password_input.getText().toString();
		isCN = rb_register_zone_cn.isChecked();
		switch (v.getId()) {
		case R.id.navigate_left:
			getActivity().finish();
			break;
		case R.id.tv_register_protocol:
			gotoFragment(getActivity().getSupportFragmentManager().beginTransaction(),
					R.id.ll_registerfragmentactivity,
					new Register_protocol(isCN ? EFosCloudZone.CN : EFosCloudZone.COM));
			break;
		case R.id.btn_register_next:
			register();
			break;
		default:
			break;
		}
	}

	private void register() {
		if (isRun) {
			return;
		}
		// Checks run in order and stop at the first failure: empty email, email pattern, length 6
		// to 20 inclusive (5 or 21 characters are rejected), then a match with the confirmation.
		final String pwd = strPwd;
		if (TextUtils.isEmpty(strEmail)) {
			Tip.showWarning(getActivity(), R.string.register_email_is_null);
			return;
		}
		if (!Patterns.EMAIL_ADDRESS.matcher(strEmail).matches()) {
			Tip.showWarning(getActivity(), R.string.register_email_format);
			return;
		}
		if (pwd.length() < 6 || pwd.length() > 20) {
			Tip.showWarning(getActivity(), R.string.register_pwd_format);
			return;
		}
		if (!pwd.equals(strRePwd)) {
			Tip.showWarning(getActivity(), R.string.pwd_re_pwd_diff);
			return;
		}
		isRun = true;
		((RegisterFragmentActivity) getActivity()).showProgress(R.string.register_request_validate, false);
		final String email = strEmail;
		final EFosCloudZone zone = isCN ? EFosCloudZone.CN : EFosCloudZone.COM;
		// The values are copied into finals and the application context is used, so the worker
		// holds no reference to the views or the activity.
		final Context ctx = getActivity().getApplicationContext();
		Global.es.submit(new Runnable() {
			@Override
			public void run() {
				String strResult = CloudAPI.register(ctx, email, pwd, zone);
				Logs.i(TAG, "register result = " + strResult);
				// Starts at 2064. A null or empty reply becomes 2060, and an empty errorCode
				// becomes 2063. Codes containing 020011, 002501 or 000066 become 2135, 2141 or
				// 2110. Any other code, or a parse failure, keeps 2064.
				int what = 2064;
				if (strResult == null || "".equals(strResult)) {
					what = 2060;
				} else {
					try {
						JSONObject json = new JSONObject(strResult);
						String returnCode = json.getString("errorCode");
						if (returnCode.equals("")) {
							what = 2063;
						} else if (returnCode.contains("020011")) {
							what = 2135;
						} else if (returnCode.contains("002501")) {
							what = 2141;
						} else if (returnCode.contains("000066")) {
							what = 2110;
						}
					} catch (Exception e) {
						Logs.e(TAG, e.getMessage());
					}
				}
				// Skips posting once onStop has cleared isRun, so nothing is shown or navigated on
				// a stopped screen.
				if (isRun) {
					currHandler.sendEmptyMessage(what);
				}
			}
		});
	}

	/** 注册成功：保存注册信息并显示第二步 */
	private void registerSucc() {
		// The email and the zone, as "cn" or "com", are stored under register_email and
		// register_zone before switching to step 2.
		SharedPreferenceUtils.save2preference(getActivity(), new String[] { "register_email", "register_zone" },
				new Object[] { strEmail, isCN ? "cn" : "com" });
		gotoFragment(getActivity().getSupportFragmentManager().beginTransaction(),
				R.id.ll_registerfragmentactivity, new Register_2());
	}

	private static class Register_1Handler extends Handler {

		private WeakReference<Register_1> weak_register_1 = null;

		Register_1Handler(Register_1 register_1) {
			weak_register_1 = new WeakReference<Register_1>(register_1);
		}

		@Override
		public void handleMessage(Message msg) {
			Register_1 r = weak_register_1.get();
			// Drops the result if the fragment was collected or detached, since every branch needs
			// its activity.
			if (r == null || r.getActivity() == null) {
				return;
			}
			r.isRun = false;
			((RegisterFragmentActivity) r.getActivity()).hideProgress();
			switch (msg.what) {
			case 2063:
				r.registerSucc();
				break;
			case 2135:
				Tip.showWarning(r.getActivity(), R.string.register_account_exists);
				break;
			case 2141:
				Tip.showWarning(r.getActivity(), R.string.register_email_send_err);
				break;
			case 2110:
				Tip.show(r.getActivity(), R.string.fs_system_upgrade);
				break;
			// 2060, 2064 and any unlisted code land here, and the message depends on whether the
			// device currently has a network connection.
			default:
				if (CommonUtils.isNetWorkConnect(r.getActivity())) {
					Tip.showWarning(r.getActivity(), R.string.register_register_fail);
				} else {
					Tip.showWarning(r.getActivity(), R.string.register_network_exception);
				}
				break;
			}
		}
	}
}
