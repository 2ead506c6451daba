/*
 * Adds an NVR from an address, UID or scan result, logs into it, gathers its details and then
 * records it, either through the cloud server or straight into the local database. connLogin
 * parses the input into mNVRInfo, sends the login with currHandler as the reply target, and
 * subscribes mNVREventMsg to SDK events. Login and init callbacks, plus the device-info and UID
 * requests that loginReturn starts on background threads, each set one of four flags under the
 * lock of mNVRInfo. Whichever callback finds all four true calls addNVRSuccToDo. addFail ends the
 * attempt by swapping mNVRInfo for a new object, so late callbacks see a different instance and
 * return early.
 */
package com.zendevo.foscamnvr.view.subview.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FosEvent_Data;
import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.adapter.SearchDevicesAdapter;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.fsenum.EAddNVRType;
import com.zendevo.foscamnvr.fsenum.EFosCloudZone;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.model.DevInfoModel;
import com.zendevo.foscamnvr.model.EventInitInfo;
import com.zendevo.foscamnvr.model.NVRAbilityInitModel;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.model.UserP2PInfoModel;
import com.zendevo.foscamnvr.runnable.AddCamera2ServerRunnable;
import com.zendevo.foscamnvr.sdk.GlobalEvent;
import com.zendevo.foscamnvr.sdk.NVREventMsg;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.zendevo.foscamnvr.sdk.sync.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.userwidget.PassWordInput;
import com.zendevo.foscamnvr.util.ParseNVRReturn;
import com.zendevo.foscamnvr.view.MainActivity;

/**
 * 手动添加NVR
 * 
 */
public class ManualDdnsIPActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = "ManualDdnsIPActivity";
	private EditText et_ddns_ip_uid = null;
	private Button btn_ddns_ip_uid_connet = null;
	private TextView tv_for_example = null;
	private TextView tv_write_user_pwd = null;
	private EditText et_ddns_ip_username = null;
	private PassWordInput et_ddns_ip_pwd = null;
	/**
	 * The NVR being added. connectType replaces it on every connect and addFail replaces it on
	 * every failure, so its identity marks the current attempt; it is also the lock guarding the
	 * four flags.
	 */
	private NVRInfo mNVRInfo = null;
	private EAddNVRType addNVRType;
	/**
	 * Delay in milliseconds before leaving after a successful add, or before opening the
	 * password-change screen.
	 */
	private final static int SHOW_WAIT_TIME = 1500;
	/**
	 * All four flags must be true before addNVRSuccToDo runs; onClick clears them before each
	 * connect, and each callback sets its own under the mNVRInfo lock.
	 */
	private boolean isGetDevInfo = false; // 是否获取了设备信息
	private boolean isGetUID = false; // 是否获取了UID
	private boolean isGetEventInit = false;// 是否获取了初始化事件
	private boolean isGetToken = true;// 是否登录成功
	/**
	 * UID passed in the "uid_result" extra; in QR mode loginReturn copies it into mNVRInfo.uid
	 * after login succeeds.
	 */
	private String tmpUID = null;
	/**
	 * Identifies the password-change screen's reply in onActivityResult.
	 */
	private static final int REQUEST_CODE = 100;

	/** NVR事件回调 */
	private NVREventMsg mNVREventMsg = new NVREventMsg() {
		// Init info supplies the media type and the mac that isContain compares; only usrRight 2
		// lets the attempt go on, any other value or a null info fails it.
		@Override
		public void onNVREventInitInfo(EventInitInfo mEventInitInfo, FosEvent_Data data) {
			if (mEventInitInfo != null) {
				super.onNVREventInitInfo(mEventInitInfo, data);
				mNVRInfo.mediaType = mEventInitInfo.machineType;
				mNVRInfo.mac = mEventInitInfo.mac;

				if (mEventInitInfo.usrRight != 2) {
					addFail(R.string.no_permisson);
				} else {
					synchronized (mNVRInfo) {
						isGetEventInit = true;
						if (isGetDevInfo && isGetUID && isGetEventInit && isGetToken) {
							addNVRSuccToDo();
						}
					}
				}
			} else {
				addFail(R.string.login_fail);
			}
		}

		/** 登录响应 */
		public void onNVREventLoginResp(FosEvent_Data data) {
			// A non-null payload sets the token flag; a null payload is ignored rather than
			// failing the attempt.
			if (data != null && data.data != null) {
				synchronized (mNVRInfo) {
					isGetToken = true;
					if (isGetDevInfo && isGetUID && isGetEventInit && isGetToken) {
						addNVRSuccToDo();
					}
				}
			}
		}

		/** 返回NVR能力信息 */
		public void onNVREventAbilityResp(NVRAbilityInitModel mNVRAbilityInitModel, FosEvent_Data data) {
			// Ability info is stored but sets no flag; it only re-checks the gate, so it can
			// finish the add when the other four flags are already set.
			if (null != mNVRAbilityInitModel) {
				try {
					mNVRInfo.mNVRAbilityInitModel = mNVRAbilityInitModel;
					mNVRInfo.isSupportRecode = mNVRAbilityInitModel.res0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				synchronized (mNVRInfo) {
					if (isGetDevInfo && isGetUID && isGetEventInit && isGetToken) {
						addNVRSuccToDo();
					}
				}
			}
		}
	};

	/** Handler消息 */
	private MyBaseHandler currHandler = new MyBaseHandler(this) {
		@Override
		public void handleMessage(Message msg, Activity tActivity) {
			super.handleMessage(msg, tActivity);
			switch (msg.what) {
			// arg1 holds the login result code that loginReturn maps to an outcome.
			case 2000:// 登陆
				loginReturn(msg.arg1);
				break;

			case 2180:
			case 2181:
			case 2183:
			case 2184:
			case 2185:
				addFail(R.string.s_login_expired);
				break;
			case 2110:
				addFail(R.string.fs_system_upgrade);
				break;
			case 2060:
			case 2064:
			case 2068:
			case 2076:
			case 2090:
			case 2182:
				addFail(R.string.s_err_add_device);
				break;
			case 2143:// 重复添加
				addFail(R.string.add_camera_setup_add_repeat_tip);
				break;
			// Server accepted the NVR: it is stored in tab_nvrinfo and put first in
			// Global.mNVRInfoList, events stop, and after SHOW_WAIT_TIME any SearchDevicesActivity
			// still in Global.mActivityTask is closed and MainActivity is shown.
			case 2063:// 添加成功
				showProgress(R.string.manual_ddns_ip_add_nvr_succ, false);
				DBHelper db = DBHelper.getInstance(ManualDdnsIPActivity.this);
				db.insertNVRInfo(mNVRInfo, "tab_nvrinfo");
				Global.mNVRInfoList.add(0, mNVRInfo);
				GlobalEvent.getInstance().endGetEvent();
				GlobalEvent.getInstance().removeSDKMessage(mNVREventMsg);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// 关闭添加页面
						Activity f = null;
						for (Activity m : Global.mActivityTask) {
							if (m instanceof SearchDevicesActivity) {
								f = m;
								break;
							}
						}
						if (null != f) {
							f.finish();
						}
						Intent mainIntent = new Intent(ManualDdnsIPActivity.this, MainActivity.class);
						// REORDER_TO_FRONT brings an existing MainActivity task entry forward
						// instead of stacking a new one.
						mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(mainIntent);
						finish();
					}
				}, SHOW_WAIT_TIME);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_ddns_ip_uid_activity);
		initControl();
	}

	/**
	 * 初始化界面控件
	 */
	private void initControl() {
		View navi_back = findViewById(R.id.navigate_left);

		navi_back.setOnClickListener(this);
		TextView navi_title = (TextView) findViewById(R.id.navigate_title);

		navi_title.setText(R.string.devices_list_add_new_device);
		et_ddns_ip_uid = (EditText) findViewById(R.id.et_ddns_ip_uid);
		btn_ddns_ip_uid_connet = (Button) findViewById(R.id.btn_ddns_ip_uid_connet);
		btn_ddns_ip_uid_connet.setOnClickListener(this);

		// 示例文本
		tv_for_example = (TextView) findViewById(R.id.tv_for_example);
		tv_write_user_pwd = (TextView) findViewById(R.id.tv_write_user_pwd);
		Intent intent = getIntent();
		tmpUID = intent.getStringExtra("uid_result");
		addNVRType = (EAddNVRType) intent.getSerializableExtra("addNVRType");
		// LAN and QR modes lock the address field because the address comes from the search or the
		// scan; manual mode lets the user type it and shows the example text.
		if (addNVRType == EAddNVRType.ADD_NVR_LAN || addNVRType == EAddNVRType.ADD_NVR_SCAN_QR) {
			tv_for_example.setVisibility(View.GONE);
			tv_write_user_pwd.setText(R.string.input_user_pwd);
			et_ddns_ip_uid.setEnabled(false);
			et_ddns_ip_uid.setBackgroundResource(R.drawable.input_disabled);
		} else if (addNVRType == EAddNVRType.ADD_NVR_MANUAL) {
			tv_for_example.setVisibility(View.VISIBLE);
			tv_write_user_pwd.setText(R.string.for_example_note);
			et_ddns_ip_uid.setEnabled(true);
			et_ddns_ip_uid.setBackgroundResource(R.drawable.a_sel_edit_bg);
		}
		// A passed UID always fills the field; in QR mode a missing UID only raises a warning and
		// the connect button still works.
		if (tmpUID != null) {
			et_ddns_ip_uid.setText(tmpUID);
		} else if (addNVRType == EAddNVRType.ADD_NVR_SCAN_QR) {
			Tip.showWarning(this, R.string.s_uid_blank);
		}
		et_ddns_ip_username = (EditText) findViewById(R.id.et_ddns_ip_username);
		et_ddns_ip_pwd = (PassWordInput) findViewById(R.id.et_ddns_ip_pwd);
		if (addNVRType == EAddNVRType.ADD_NVR_LAN) {
			// The field is filled with the first of ip, dns or uid that is set; ip and dns are
			// followed by ":" and the port, a uid stands alone.
			if (null != SearchDevicesAdapter.searchNode.ip) {
				et_ddns_ip_uid.setText(new StringBuilder(String.valueOf(SearchDevicesAdapter.searchNode.ip)).append(":").append(SearchDevicesAdapter.searchNode.port).toString());
			} else if (null != SearchDevicesAdapter.searchNode.dns) {
				et_ddns_ip_uid.setText(new StringBuilder(String.valueOf(SearchDevicesAdapter.searchNode.dns)).append(":").append(SearchDevicesAdapter.searchNode.port).toString());
			} else if (null != SearchDevicesAdapter.searchNode.uid) {
				et_ddns_ip_uid.setText(SearchDevicesAdapter.searchNode.uid);
			}
		}
		et_ddns_ip_uid.setPadding(getResources().getDimensionPixelSize(R.dimen.edit_btn_padding_left), 0, 0, 0);
	}

	/**
	 * 登陆返回
	 * 
	 * @param result
	 */
	private void loginReturn(int result) {
		// Device info is requested in every mode, but the UID source differs: QR uses tmpUID, LAN
		// uses the search node, and manual asks the device for its P2P info.
		if (result == 0) {
			Logs.i(TAG, "login succ");
			final NVRInfo attempt = mNVRInfo; // addFail ends the attempt: its late replies change nothing
			SendCGICmdThread t = new SendCGICmdThread(mNVRInfo, CGICmdList.getDevInfoCmd(), new SendCGICmdThread.OnCGIResult() {

				@Override
				public void onCGIResult(int re, String mQCMsgData) {
					if (attempt != mNVRInfo) return;
					if (null != mQCMsgData) {
						String str = ParseNVRReturn.getResult(mQCMsgData);
						// Only a result of "0" sets the flag; a null reply or any other result
						// fails the attempt. Name and product type are copied only if parsing
						// yields a model, but the flag is set either way.
						if (null != str && str.equals("0")) {
							Logs.i(TAG, "EventID.NVR_CGI_INFO:getDevInfo");
							DevInfoModel devInfo = ParseNVRReturn.cgiDevInfo(mQCMsgData);
							if (devInfo != null) {
								Logs.i(TAG, "get dev info succ");
								mNVRInfo.productType = devInfo.productType;
								mNVRInfo.devName = devInfo.devName;
							}
							synchronized (mNVRInfo) {
								isGetDevInfo = true;
								if (isGetDevInfo && isGetUID && isGetEventInit && isGetToken) {
									addNVRSuccToDo();
								}
							}
						} else {
							addFail(R.string.manual_ddns_ip_get_nvr_dev_fail);
						}
					} else {
						addFail(R.string.manual_ddns_ip_get_nvr_dev_fail);
					}

				}
			});
			t.start();
			// QR and LAN already know the UID, so their flag is set at once, and this may itself
			// complete the gate if the other replies came first.
			if (addNVRType == EAddNVRType.ADD_NVR_SCAN_QR) {
				synchronized (mNVRInfo) {
					isGetUID = true;
					mNVRInfo.uid = tmpUID;
					if (isGetDevInfo && isGetUID && isGetEventInit && isGetToken) {
						addNVRSuccToDo();
					}
				}
			} else if (addNVRType == EAddNVRType.ADD_NVR_LAN) {
				synchronized (mNVRInfo) {
					isGetUID = true;
					if (SearchDevicesAdapter.searchNode != null) {
						mNVRInfo.uid = SearchDevicesAdapter.searchNode.uid;
					}
					if (isGetDevInfo && isGetUID && isGetEventInit && isGetToken) {
						addNVRSuccToDo();
					}
				}
			} else if (addNVRType == EAddNVRType.ADD_NVR_MANUAL) {
				new Thread(new SendCGICmdThread(mNVRInfo, CGICmdList.getUserP2PInfoCmd(), new SendCGICmdThread.OnCGIResult() {
					@Override
					public void onCGIResult(int re, String mQCMsgData) {
						if (attempt != mNVRInfo) return;
						// A null reply ends the attempt. Replies for other commands are ignored
						// here without setting the flag or failing. A result of "0" or "-1" both
						// count as success.
						if (null != mQCMsgData && mQCMsgData.contains("getUserP2PInfo")) {
							String str = ParseNVRReturn.getResult(mQCMsgData);
							if (null != str && (str.equals("0") || str.equals("-1"))) {
								Logs.i(TAG, "EventID.NVR_CGI_INFO:getUserP2PInfo");
								UserP2PInfoModel userP2PInfo = ParseNVRReturn.cgiUserP2PInfo(mQCMsgData);
								if (userP2PInfo != null) {
									Logs.i(TAG, "get user p2p info succ");
									mNVRInfo.uid = userP2PInfo.uid;
								}
								synchronized (mNVRInfo) {
									isGetUID = true;
									if (isGetDevInfo && isGetUID && isGetEventInit && isGetToken) {
										addNVRSuccToDo();
									}
								}
							} else {
								addFail(R.string.manual_ddns_ip_get_nvr_dev_fail);
							}
						} else if (null == mQCMsgData) {
							addFail(R.string.manual_ddns_ip_get_nvr_dev_fail);
						}
					}
				})).start();
			}
		} else if (result == 15 || result == 13) {
			addFail(R.string.user_pwd_is_error);
		} else if (result == 3) {
			addFail(R.string.exceed_max_user);
		} else if (result == 4) {
			addFail(R.string.access_deny);
		} else if (result == 17) {
			addFail(R.string.user_is_locked);
		} else if (result == 16) {
			// 旧密码
			GlobalEvent.getInstance().endGetEvent();
			GlobalEvent.getInstance().removeSDKMessage(mNVREventMsg);
			hideProgress();
			Tip.show(this,R.string.change_user_pwd);
			Global.currentNVRInfo = mNVRInfo;
			currHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent mmIntent = new Intent(ManualDdnsIPActivity.this, ChangeUserPwdAcitivity.class);
					startActivityForResult(mmIntent, REQUEST_CODE);
				}
			}, SHOW_WAIT_TIME);
		} else {
			addFail(R.string.login_fail);
		}
	}

	/**
	 * 信息获取完成后添加NVR
	 */
	private void addNVRSuccToDo() {
		// The mac is only known after init info arrives, so the duplicate check is repeated here
		// against the stored list.
		if (isContain()) {
			addFail(R.string.manual_ddns_ip_has_added);
		} else {
			showProgress(R.string.s_add_device, false);
			// In the COM zone, registration goes through the server and finishes in currHandler on
			// code 2063; other zones insert into tab_nvrinfo_cn directly and leave the same way.
			if (Account.getInstance().getZone() == EFosCloudZone.COM) {
				// The callback is removed before the server thread starts, so later SDK events no
				// longer reach the gate and cannot start a second registration.
				GlobalEvent.getInstance().endGetEvent();
				GlobalEvent.getInstance().removeSDKMessage(mNVREventMsg);
				Thread addCamera2Server = new Thread(new AddCamera2ServerRunnable(this, mNVRInfo, currHandler));
				addCamera2Server.start();
			} else {
				DBHelper db = DBHelper.getInstance(ManualDdnsIPActivity.this);
				db.insertNVRInfo(mNVRInfo, "tab_nvrinfo_cn");
				GlobalEvent.getInstance().endGetEvent();
				GlobalEvent.getInstance().removeSDKMessage(mNVREventMsg);
				showProgress(R.string.manual_ddns_ip_add_nvr_succ, false);
				Global.mNVRInfoList.add(0, mNVRInfo);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// 关闭添加页面
						Activity f = null;
						for (Activity m : Global.mActivityTask) {
							if (m instanceof SearchDevicesActivity) {
								f = m;
								break;
							}
						}
						if (null != f) {
							f.finish();
						}
						Intent mainIntent = new Intent(ManualDdnsIPActivity.this, MainActivity.class);
						mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(mainIntent);
						finish();
					}
				}, SHOW_WAIT_TIME);
			}
		}
	}

	/**
	 * 失败的处理
	 * 
	 * @param resid
	 */
	private void addFail(int resid) {
		// Order matters: events stop, the device is logged out with the current info, and only
		// then is mNVRInfo replaced, so pending CGI callbacks see a different object and return.
		GlobalEvent.getInstance().endGetEvent();
		GlobalEvent.getInstance().removeSDKMessage(mNVREventMsg);
		SyncNVRSDKUtil.sendLoggoutMsg(mNVRInfo, null);
		mNVRInfo = new NVRInfo();
		hideProgress();
		Tip.show(this, resid);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ddns_ip_uid_connet:
			// Clearing the flags before each press makes every connect start the gate from zero.
			isGetDevInfo = false;
			isGetUID = false;
			isGetEventInit = false;
			isGetToken = false;
			connLogin();
			break;
		case R.id.navigate_left:
			finish();
			break;
		}
	}

	/**
	 * 先校验格式，后根据格式登录
	 */
	private void connLogin() {
		// Any exception while parsing or sending becomes a login failure, which also logs out and
		// resets mNVRInfo.
		try {
			if (validateFormat()) {
				if (connectType()) {
					mNVRInfo.mediaType = 8;
					mNVRInfo.user = et_ddns_ip_username.getText().toString();
					mNVRInfo.pwd = et_ddns_ip_pwd.et_password_input.getText().toString();
					if (!isContain()) {
						showProgress(R.string.manual_ddns_ip_is_logging, false);
						// 如果当前登陆上了，先配个退出登陆，再登陆！
						SyncNVRSDKUtil.sendLoggoutMsg(mNVRInfo, null);
						SyncNVRSDKUtil.sendLoginMsg(mNVRInfo, currHandler);
						GlobalEvent.getInstance().addSDKMessage(mNVREventMsg);
						GlobalEvent.getInstance().beginGetEvent(mNVRInfo);
					} else {
						Tip.show(this, R.string.manual_ddns_ip_has_added);
					}

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			addFail(R.string.login_fail);
		}
	}

	/**
	 * 验证格式
	 * 
	 * @return
	 */
	private boolean validateFormat() {
		boolean valid = false;
		// The address is trimmed but the username is not, so a username of spaces passes; the
		// password may be empty.
		String mDdnsIPUid = et_ddns_ip_uid.getText().toString().trim();
		String mUserName = et_ddns_ip_username.getText().toString();
		String mPwd = et_ddns_ip_pwd.et_password_input.getText().toString();
		if (mDdnsIPUid == null || mDdnsIPUid.equals("")) {
			Tip.show(this, R.string.ddns_ip_uid_is_null);
		} else {
			if (mUserName == null || mUserName.equals("")) {
				Tip.show(this, R.string.user_name_is_null);
			} else {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * 解析输入内容，确定连接类型
	 * 
	 * @return
	 */
	private boolean connectType() {
		boolean ok = false;
		// A new NVRInfo is made on every call, even when parsing then fails, so callbacks from an
		// earlier attempt stop matching.
		mNVRInfo = new NVRInfo();
		String ddns_ip_uid_port = et_ddns_ip_uid.getText().toString().trim();
		ddns_ip_uid_port = trimHttp(ddns_ip_uid_port);
		String str_ddns_ip = null;
		int port = 0;
		// Splits at the first colon and requires digits after it. For example, "example.net:8080"
		// gives host "example.net" and port 8080. An empty port passes the pattern, but parseInt
		// then throws, and connLogin reports that as a login failure.
		if (ddns_ip_uid_port.contains(":")) {
			int interIndex = ddns_ip_uid_port.indexOf(":");
			str_ddns_ip = ddns_ip_uid_port.substring(0, interIndex);
			// 端口必须是数字
			if (!ddns_ip_uid_port.substring(interIndex + 1, ddns_ip_uid_port.length()).matches("^[0-9]*$")) {
				Tip.show(this, R.string.uid_ddns_ip_format_is_error);
				return ok;
			}
			port = Integer.parseInt(ddns_ip_uid_port.substring(interIndex + 1, ddns_ip_uid_port.length()));
		}
		// 第一种情况输入的是20位或者24位UID
		if (ddns_ip_uid_port.matches("[a-zA-Z0-9]{20}") || ddns_ip_uid_port.matches("[a-zA-Z0-9]{24}")) {
			mNVRInfo.conType = 2;
			mNVRInfo.uid = ddns_ip_uid_port;
		}
		// 第二种情况：IP地址
		else if (null != str_ddns_ip && str_ddns_ip.matches("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b")) {
			mNVRInfo.conType = 0;
			mNVRInfo.ip = str_ddns_ip;
			mNVRInfo.port = port;
		}
		// 第三种情况：DDNS域名
		else if (null == str_ddns_ip) {
			Tip.show(this, R.string.uid_ddns_ip_format_is_error);
			return ok;
		} else {
			// Any other host with a port is accepted as a DDNS name with no further checks.
			mNVRInfo.conType = 1;
			mNVRInfo.ddns = str_ddns_ip;
			mNVRInfo.port = port;
		}
		ok = true;
		return ok;
	}

	/**
	 * 去掉URL上的http:// 或者 https://
	 * 
	 * @param url
	 * @return
	 */
	private String trimHttp(String url) {
		if (url.contains("http://")) {
			url = url.replace("http://", "");
		} else if (url.contains("https://")) {
			url = url.replace("https://", "");
		}
		return url;
	}

	/**
	 * 判断是否重复
	 * 
	 * @return
	 */
	private boolean isContain() {
		boolean flag = false;
		for (NVRInfo temp : Global.mNVRInfoList) {
			// A match needs a non-empty, equal mac; when mNVRInfo.mac is null, equals returns
			// false, so nothing counts as a duplicate.
			if (temp.mac != null && temp.mac.equals(mNVRInfo.mac) && !temp.mac.equals("")) {
				flag = true;
				break;
			} else {
				flag = false;
			}
		}
		return flag;
	}

	@Override
	public void keyCodeBack() {
		try {

			if (null != currHandler) {
				// Drops pending currHandler work, including the delayed launch of the
				// password-change screen; the success delays use their own Handler and are not
				// affected.
				currHandler.removeCallbacksAndMessages(null);
			}
			// Back ends the attempt: later events must not complete the add, and the progress goes.
			GlobalEvent.getInstance().endGetEvent();
			GlobalEvent.getInstance().removeSDKMessage(mNVREventMsg);
			hideProgress();
			SyncNVRSDKUtil.sendLoggoutMsg(mNVRInfo, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && null != data) {
			String str = data.getStringExtra("newPwd");
			// The fields are filled in only when a non-empty new password is returned. The
			// login is not retried automatically.
			if (null != str && !str.equals("") && null != et_ddns_ip_pwd && null != et_ddns_ip_pwd.et_password_input) {
				et_ddns_ip_pwd.et_password_input.setText(str);
				et_ddns_ip_username.setText(data.getStringExtra("newName"));
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls return the new extras, but initControl reads them only in
		// onCreate, so the fields already shown are not refreshed.
		setIntent(intent);
	}
}
