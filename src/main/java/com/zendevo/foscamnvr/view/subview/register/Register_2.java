/*
 * Shows the second registration step: a tip naming the registered email, a button that asks the
 * cloud on a worker thread to resend the activation email, and a button that saves login settings
 * and opens LoginActivity. Email and zone are read from shared preferences in initControl, so an
 * earlier step must have saved "register_email" and "register_zone". The worker parses the JSON
 * reply and posts one integer code to Register_2Handler, which on the main thread ends the
 * request, hides the progress dialog and shows a tip chosen by that code. registerThread also acts
 * as a busy flag: a resend starts only while it is null, and both the handler and onStop set it
 * back to null.
 */
package com.zendevo.foscamnvr.view.subview.register;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.fscloud.CloudAPI;
import com.zendevo.foscamnvr.fsenum.EFosCloudZone;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.util.CodeCipher;
import com.zendevo.foscamnvr.util.CommonUtils;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;
import com.zendevo.foscamnvr.util.StringUtils;
import com.zendevo.foscamnvr.util.SystemUtil;
import com.zendevo.foscamnvr.view.subview.login.LoginActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第二步：提示激活邮箱，可重新发送激活邮件（resendActivationEmail 接口）或返回登录界面。
 * 点击Back会返回上一个注册页面。
 */
public class Register_2 extends BaseFragment implements View.OnClickListener {
	private final String TAG = "Register_2";
	private Button btn_register_return_login = null;//返回登录窗口
	private Button btn_resend_regitser_activate_email = null;//重新发送激活邮件
	private TextView tv_register_tip = null;//注册提示
	/**
	 * Set true when a resend starts and false by onStop or by the handler; the worker checks it
	 * after the network call, so a reply that arrives after the fragment stopped posts nothing.
	 */
	private boolean isRun = false;//注册确认线程是否继续执行

	
	/**
	 * 注册所用的邮箱
	 */
	private String strEmail = null;
	
	/**
	 * 注册所用到的云存储服务器的区域（eg: "com", "cn", etc.
	 */
	private String strZone = null;
	
	/**
	 * 处理返回数据的handler
	 */
	private Register_2Handler currHandler = new Register_2Handler(this);
	
	/**
	 * 处理网络交互的线程
	 */
	private Thread registerThread = null;

	// 判断按键事件
	@Override
	public void onResume() {
		super.onResume();
		// The root view takes focus so that its key listener receives the hardware Back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the release of Back navigates, to the fragment the activity keeps under
				// index 1, and consumes the event; the press and every other key return false.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					gobackFragment(getActivity().getSupportFragmentManager().beginTransaction(), 
							R.id.ll_registerfragmentactivity, 
							((RegisterFragmentActivity)getActivity()).getLastFragment(1));
					return true;
				} else {
					return false;
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.register_2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((RegisterFragmentActivity)getActivity()).resetTagFragment(this, 1);
		initControl();

		
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		// 获取注册信息与注册的区域
		strEmail = SharedPreferenceUtils.getString(getActivity(), "register_email", null);
		// Both values are null when the earlier step saved nothing; strEmail feeds the tip text,
		// the saved user name and the resend call.
		strZone = SharedPreferenceUtils.getString(getActivity(), "register_zone", null);

		getActivity().findViewById(R.id.navigate_left).setOnClickListener(this);
		((TextView)getActivity().findViewById(R.id.navigate_title)).setText(R.string.register_register_title);

		btn_register_return_login = (Button)getActivity().findViewById(R.id.btn_register_return_login);
		btn_register_return_login.setOnClickListener(this);

		btn_resend_regitser_activate_email = (Button)getActivity().findViewById(R.id.btn_resend_regitser_activate_email);
		// OR-ing UNDERLINE_TEXT_FLAG into the current paint flags underlines the button text and
		// keeps every flag the paint already had.
		btn_resend_regitser_activate_email.getPaint().setFlags(btn_resend_regitser_activate_email.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		btn_resend_regitser_activate_email.setOnClickListener(this);

		tv_register_tip = (TextView)getActivity().findViewById(R.id.tv_register_tip);
		// The tip reads as the first string, then the email, then the second string, joined by
		// StringUtils.getJointStr.
		tv_register_tip.setText(StringUtils.getJointStr(getActivity(), R.string.register_tv_register_tip1, strEmail, R.string.register_tv_register_tip2));
	}
	
	@Override
	public void onStop() {
		// 取消注册发送包线程
		isRun = false;
		// With isRun false and the reference cleared, a request still in flight drops its result
		// and the next click can start a new thread; the running thread is not interrupted.
		registerThread = null;
		
		// 隐藏进度框
		((RegisterFragmentActivity)getActivity()).hideProgress();
		super.onStop();
    }

	@SuppressLint("CommitTransaction")
	@Override
	public void onClick(View v) {
		// 关掉Toast提示
		Tip.toastCancel();
		// 隐藏软键盘
		CommonUtils.dismissKeyboard(getActivity());
		
		switch (v.getId()) {
			case R.id.navigate_left:
				gobackFragment(getActivity().getSupportFragmentManager().beginTransaction(), 
						R.id.ll_registerfragmentactivity, 
						((RegisterFragmentActivity)getActivity()).getLastFragment(1));
				break;
				
			case R.id.btn_register_return_login:
				// Keys and values are paired by position: the encrypted email as user name, an
				// empty password and remember-password set to true.
				String[] s = new String[] { "cloudusername", "cloudpwd", "cloudremberpwd" };
				Object[] o = new Object[] { CodeCipher.encrypt(strEmail), "", true };
				SharedPreferenceUtils.save2preference(getActivity(), s, o);
				// 在Acount类中更换用户名
				Account mAcount = Account.getInstance();
				// The Account singleton takes the email as both id and name, is marked logged out
				// and is then written to preferences.
				mAcount.setUserId(strEmail);
				mAcount.setUserName(strEmail);
				mAcount.setIsLogin(false);
				mAcount.writeSharePreference(getActivity());
				
				Map<String, Serializable> serializeMap = new HashMap<String, Serializable>();
				serializeMap.put("is_from_register_to_login", true);
				SystemUtil.gotoActivity(getActivity(), LoginActivity.class, true, serializeMap);
				break;

			case R.id.btn_resend_regitser_activate_email:
				// A second tap while a request is pending does nothing, because registerThread
				// stays set until the handler or onStop clears it.
				if (registerThread == null) {
					isRun = true;
					((RegisterFragmentActivity)getActivity()).showProgress(R.string.register_request_validate, false);
					
					registerThread = new Thread(registerRunable);
					registerThread.start();
				}
				break;
		
			default:
				break;
		}
	}
	
	/**
	 * 向云服务器请求重新发送激活邮件，该过程放在线程里执行。
	 */
	private Runnable registerRunable = new Runnable() {
		public void run() {
			// Only "com" and "cn" map to a zone; any other string leaves zone null, and that null
			// is passed to resendActivationEmail.
			EFosCloudZone zone = null;
			if (strZone.equals("com")) {
				zone = EFosCloudZone.COM;
			} else if (strZone.equals("cn")) {
				zone = EFosCloudZone.CN;
			}
			
			Logs.d(TAG, "注册区域zone========"+zone);
			
			// Blocking network call, made here off the main thread.
			String strResult = CloudAPI.resendActivationEmail(getActivity(), strEmail, zone);
			Logs.d(TAG, "注册返回结果：" + strResult);
			
			// 判断线程是否继续
			// A request left behind by onStop is dropped, even once a new resend has started.
			if (!isRun || currHandler == null || registerThread != Thread.currentThread()) {
				return;
			}
			
			// A null or empty reply posts 2060, one of the failure codes whose tip depends on
			// connectivity.
			if (strResult == null || "".equals(strResult)) {
				currHandler.sendEmptyMessage(2060);
				Logs.v(TAG, "云服务返回的数据内容为null");
				return;
			}

			JSONObject json = null;
			try {
				json = new JSONObject(strResult);
				// A missing "errorCode" throws JSONException and ends as 2064; an empty code means
				// the nested "data" string is parsed again, and its boolean "success" picks 2063
				// or 2064.
				String returnCode = json.getString("errorCode");
				// 请求成功
				if (returnCode.equals("")) {
					String returnData = json.getString("data");
					if (TextUtils.isEmpty(returnData)) {
						currHandler.sendEmptyMessage(2064);
					} else {
						JSONObject jsonData = new JSONObject(returnData);
						System.out.println("jsonData===" + jsonData);
						
						boolean isSuccess = jsonData.getBoolean("success");
						if (isSuccess) {
							currHandler.sendEmptyMessage(2063);
						} else {
							currHandler.sendEmptyMessage(2064);
						}
					}
				} else if (returnCode.contains("009999")) {
					currHandler.sendEmptyMessage(2090);
				} else if (returnCode.contains("000006")) {
					currHandler.sendEmptyMessage(2068);
				} else if (returnCode.contains("000066")) {
					currHandler.sendEmptyMessage(2110);
					Logs.i(TAG, "系统升级");
				} else if (returnCode.contains("000099")) {
					currHandler.sendEmptyMessage(2076);
				} else if (returnCode.contains("002501")) {
					currHandler.sendEmptyMessage(2141);
				} else if (returnCode.contains("020012")) {
					currHandler.sendEmptyMessage(2142);
				} else if (returnCode.contains("020050")) {
					currHandler.sendEmptyMessage(2136);
				} else if (returnCode.contains("020081")) {
					currHandler.sendEmptyMessage(2140);
				} else {
				    currHandler.sendEmptyMessage(2064);
				}
			} catch (JSONException e) {
				// A reply that is not JSON, or that lacks "data" or "success", also ends here as
				// 2064.
				Logs.e(TAG, e.getMessage());
				currHandler.sendEmptyMessage(2064);
			}
		}
	};

	/**
	 * Static with a weak reference, so queued messages do not keep the fragment alive; once it is
	 * collected, messages are ignored.
	 */
	private static class Register_2Handler extends Handler {

		private WeakReference<Register_2> weak_register_2=null;

		Register_2Handler(Register_2 register_2) {
			weak_register_2 = new WeakReference<Register_2>(register_2);
		}

		@Override
		public void handleMessage(Message msg) {
			Register_2 register_2=weak_register_2.get();
			if (register_2!=null) {

				// Any message ends the request first, so the resend button works again and the
				// progress dialog is gone before the tip appears.
				register_2.isRun = false;
				register_2.registerThread = null;

				// 隐藏进度框
				((RegisterFragmentActivity)register_2.getActivity()).hideProgress();

				switch (msg.what) {

				// 重发邮件成功
				case 2063:
					// 2063 and 2142 show the same register_register_succ tip.
					Tip.showWarning(register_2.getActivity(), R.string.register_register_succ);// 注册成功请激活邮箱
					break;

				// 账号已激活
				case 2140:
					Tip.showWarning(register_2.getActivity(), R.string.register_account_activated);
					break;

				// 发送邮箱错误
				case 2141:
					Tip.showWarning(register_2.getActivity(), R.string.register_email_send_err); // 发生了错误
					break;

				// 系统升级
				case 2110:
					Tip.show(register_2.getActivity(), R.string.fs_system_upgrade);// 系统升级
					break;

				// 重发成功
				case 2142:
					Tip.showWarning(register_2.getActivity(), R.string.register_register_succ);// 注册成功请激活邮箱
					break;

				// 邀请码无效
				case 2136:
					Tip.showWarning(register_2.getActivity(), R.string.register_invalid_invitationcode);
					break;

				// 重发失败
				case 2068:
				case 2076:
				case 2090:
				case 2064:
				case 2060:
					// For these five codes the tip follows current connectivity:
					// register_register_fail when connected, register_network_exception otherwise.
					if (CommonUtils.isNetWorkConnect(register_2.getActivity())) {
						Tip.showWarning(register_2.getActivity(), R.string.register_register_fail);// 注册失败
					} else {
						Tip.showWarning(register_2.getActivity(), R.string.register_network_exception); // 网络异常
					}
					break;

				default:
					break;
				}

				super.handleMessage(msg);
			}
		}
	};
}
