/*
 * Signs in to the cloud account with the zone, user name and password from the form and opens
 * MainActivity on success. initControl prefills the form from saved preferences; login() checks
 * the input, points the cloud globals at the chosen zone, runs CloudAPI.login on Global.es and
 * turns the answer into a message code for currHandler. The handler clears the busy flag and
 * either calls loginSucc, which saves the account and loads the zone's device list, or shows a tip
 * for the error. isLogining is shared by login() and the handler so that only one request runs at
 * a time.
 */
package com.zendevo.foscamnvr.view.subview.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.AppInfo;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.fscloud.CloudURL;
import com.zendevo.foscamnvr.fsenum.EFosCloudZone;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.userwidget.PassWordInput;
import com.zendevo.foscamnvr.util.CodeCipher;
import com.zendevo.foscamnvr.util.CommonUtils;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;
import com.zendevo.foscamnvr.util.SystemUtil;
import com.zendevo.foscamnvr.view.MainActivity;
import com.zendevo.foscamnvr.view.subview.register.RegisterFragmentActivity;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 云账号登录：区域(COM/CN)、用户名、密码，成功后进入MainActivity。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";
	private EditText et_login_username = null;
	private PassWordInput pwi_login_pwd = null;
	private RadioButton rb_login_zone_com = null;
	private RadioButton rb_login_zone_cn = null;
	/**
	 * Set when a request is submitted and cleared in every branch of currHandler, so taps during a
	 * request are ignored.
	 */
	private boolean isLogining = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initControl();
	}

	private void initControl() {
		findViewById(R.id.navigate_left).setVisibility(View.GONE);
		((TextView) findViewById(R.id.navigate_title)).setText(R.string.login_title);
		et_login_username = (EditText) findViewById(R.id.et_login_username);
		pwi_login_pwd = (PassWordInput) findViewById(R.id.pwi_login_pwd);
		pwi_login_pwd.setPasswordInput(R.string.password);
		rb_login_zone_com = (RadioButton) findViewById(R.id.rb_login_zone_com);
		rb_login_zone_cn = (RadioButton) findViewById(R.id.rb_login_zone_cn);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_login_register).setOnClickListener(this);

		// 上次登录或注册时保存的账号
		Account account = Account.getInstance();
		// The saved account supplies the zone that picks the radio button below.
		account.readSharePreference(this);
		String user = SharedPreferenceUtils.getString(this, "cloudusername", null);
		if (!TextUtils.isEmpty(user)) {
			et_login_username.setText(CodeCipher.decrypt(user));
		}
		String pwd = SharedPreferenceUtils.getString(this, "cloudpwd", null);
		// The password is prefilled only when the remember flag is set; loginSucc always stores it
		// as true, so after one successful login both fields come back.
		if (SharedPreferenceUtils.getBoolean(this, "cloudremberpwd", false) && !TextUtils.isEmpty(pwd)) {
			pwi_login_pwd.et_password_input.setText(CodeCipher.decrypt(pwd));
		}
		EFosCloudZone zone = account.getZone();
		if (getIntent().getBooleanExtra("is_from_register_to_login", false)) {
			// 从注册返回：关闭之前的登录页，使用注册时的区域，光标停在密码框
			for (Activity a : Global.mActivityTask) {
				// Every other LoginActivity in Global.mActivityTask is closed, leaving this one as
				// the only login page.
				if (a instanceof LoginActivity && a != this) {
					a.finish();
				}
			}
			// A register_zone other than "cn", or none at all, gives COM.
			zone = "cn".equals(SharedPreferenceUtils.getString(this, "register_zone", null)) ? EFosCloudZone.CN : EFosCloudZone.COM;
			pwi_login_pwd.et_password_input.requestFocus();
		}
		if (zone == EFosCloudZone.CN) {
			rb_login_zone_cn.setChecked(true);
		} else {
			rb_login_zone_com.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_login_register:
			startActivity(new Intent(this, RegisterFragmentActivity.class));
			break;
		default:
			break;
		}
	}

	private void login() {
		if (isLogining) {
			return;
		}
		final String user = et_login_username.getText().toString().trim();
		// The password is used exactly as typed; only the user name is trimmed.
		final String pwd = pwi_login_pwd.et_password_input.getText().toString();
		if (TextUtils.isEmpty(user)) {
			Tip.show(this, R.string.login_user_is_null);
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			Tip.show(this, R.string.login_pwd_is_null);
			return;
		}
		CommonUtils.dismissKeyboard(this);
		final EFosCloudZone zone = rb_login_zone_cn.isChecked() ? EFosCloudZone.CN : EFosCloudZone.COM;
		// The host and language globals are set here, before the request is submitted.
		setCloudPlatform(zone);
		isLogining = true;
		showProgress(R.string.login_is_logging, false);
		Global.es.submit(new Runnable() {
			@Override
			public void run() {
				String strResult = CloudAPI.login(LoginActivity.this, user, pwd, zone);
				Logs.i(TAG, "login result = " + strResult);
				// msg.what starts at 2064 and stays so when errorCode is unrecognised or parsing
				// throws, which ends in the handler's default branch.
				Message msg = currHandler.obtainMessage();
				msg.what = 2064;
				// A null or empty answer is coded 2060, which also ends in the default branch.
				if (strResult == null || "".equals(strResult)) {
					msg.what = 2060;
				} else {
					try {
						JSONObject json = new JSONObject(strResult);
						String returnCode = json.getString("errorCode");
						// An empty errorCode means success.
						if (returnCode.equals("")) {
							JSONObject data = json.getJSONObject("data");
							msg.what = 2063;
							// loginSucc reads this array by position: user, password, zone name,
							// openId, accessToken.
							msg.obj = new String[] { user, pwd, zone.name(), data.getString("openId"), data.getString("accessToken") };
						} else if (returnCode.contains("020010")) {
							msg.what = 2130;
						} else if (returnCode.contains("020020")) {
							msg.what = 2131;
						} else if (returnCode.contains("020080")) {
							msg.what = 2139;
						} else if (returnCode.contains("000066")) {
							msg.what = 2110;
						}
					} catch (Exception e) {
						Logs.e(TAG, e.getMessage());
					}
				}
				currHandler.sendMessage(msg);
			}
		});
	}

	/** 按区域设置云平台地址与语言 */
	private void setCloudPlatform(EFosCloudZone zone) {
		if (zone == EFosCloudZone.CN) {
			Global.cloudPlatformDomainName = CloudURL.HOST_CN;
			Global.cloudPlatLanguage = "CHS";
		} else {
			Global.cloudPlatformDomainName = CloudURL.HOST_FOREIGN;
			Global.cloudPlatLanguage = "ENU";
		}
	}

	/** 登录成功：保存账号，读取该账号的NVR列表，进入主界面 */
	private void loginSucc(String[] r) {
		String user = r[0];
		// The zone name written with name() in login() is turned back into the enum here.
		EFosCloudZone zone = EFosCloudZone.valueOf(r[2]);
		Account account = Account.getInstance();
		account.setUserId(r[3]);
		account.setUserName(user);
		account.setZone(zone);
		account.setAccessToken(r[4]);
		account.setIsLogin(true);
		account.writeSharePreference(this);
		// User and password are stored through CodeCipher, together with the remember flag set to
		// true and the app version code.
		SharedPreferenceUtils.save2preference(this,
				new String[] { "cloudusername", "cloudpwd", "cloudremberpwd", "lastversion" },
				new Object[] { CodeCipher.encrypt(user), CodeCipher.encrypt(r[1]), true, AppInfo.getVersionCode(this) });

		DBHelper db = DBHelper.getInstance(this);
		// COM reads tab_nvrinfo and starts mNVRInfoList empty; CN reads tab_nvrinfo_cn and makes
		// mNVRInfoList the same list object as dbNVRInfoList, so changes to one show in the other.
		if (zone == EFosCloudZone.COM) {
			Global.dbNVRInfoList = db.seletTable("tab_nvrinfo", null, r[3]);
			Global.mNVRInfoList = new ArrayList<NVRInfo>();
		} else {
			Global.dbNVRInfoList = db.seletTable("tab_nvrinfo_cn", null, r[3]);
			Global.mNVRInfoList = Global.dbNVRInfoList;
		}
		// MainActivity is started and this screen finished, so back does not return to the login
		// page.
		SystemUtil.gotoActivity(this, MainActivity.class, true);
	}

	private MyBaseHandler currHandler = new MyBaseHandler(this) {
		@Override
		public void handleMessage(Message msg, Activity tActivity) {
			super.handleMessage(msg, tActivity);
			// The busy flag and progress are reset before dispatch, so every outcome, success or
			// error, lets the user log in again.
			isLogining = false;
			hideProgress();
			switch (msg.what) {
			case 2063:
				loginSucc((String[]) msg.obj);
				break;
			case 2130:
				Tip.showWarning(LoginActivity.this, R.string.forgetpwd_account_not_exists);
				break;
			case 2131:
				Tip.showWarning(LoginActivity.this, R.string.login_pwd_error);
				break;
			case 2139:
				Tip.showWarning(LoginActivity.this, R.string.s_account_not_activation);
				break;
			case 2110:
				Tip.show(LoginActivity.this, R.string.fs_system_upgrade);
				break;
			default:
				// Unrecognised outcomes are told apart only by connectivity: a connected phone
				// gets the cloud failure tip, otherwise the network tip.
				if (CommonUtils.isNetWorkConnect(LoginActivity.this)) {
					Tip.showWarning(LoginActivity.this, R.string.login_cloud_fail);
				} else {
					Tip.showWarning(LoginActivity.this, R.string.register_network_exception);
				}
				break;
			}
		}
	};

	/** 登录页不登录NVR */
	@Override
	protected void checkLogin() {
	}
}
