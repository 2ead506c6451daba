/*
 * Shows and edits an NVR's scheduled-reboot setting and can trigger an immediate reboot. On
 * creation it asks the device for its maintenance config, then fills the hour/minute/second wheels
 * and the repeat label from the reply. The selected repeat type is kept only as the label text in
 * tv_reboot_time: the picker popup writes it and saveRebootPlan parses it back with getTimeType.
 * Saving, closing the plan and rebooting each need the user to first re-enter the NVR's user name
 * and password in a popup. Every device request goes through Global.es as a SendCGICmdThread with
 * a result callback.
 */
package com.zendevo.foscamnvr.view.subview.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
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
import com.zendevo.foscamnvr.model.MaintainConfigModel;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.zendevo.foscamnvr.userwidget.PassWordInput;
import com.zendevo.foscamnvr.userwidget.ToggleButtonView;
import com.zendevo.foscamnvr.userwidget.ToggleButtonView.OnCheckedChangeListener;
import com.zendevo.foscamnvr.userwidget.pickview.NumericWheelAdapter;
import com.zendevo.foscamnvr.userwidget.pickview.WheelView;
import com.zendevo.foscamnvr.util.ParseNVRReturn;

public class RebootActivity extends BaseActivity implements OnClickListener {

	private String TAG = "RebootActivity";

	private RelativeLayout rl_reboot_now;
	private RelativeLayout rl_reboot_date;
	private Button btn_reboot_plan_save;
	private LinearLayout ll_reboot_all;
	private ToggleButtonView tb_reboot_plan;
	private TextView tv_reboot_time;
	private LinearLayout ll_reboot_time;
	private WheelView wv_reboot_hour;
	private WheelView wv_reboot_min;
	private WheelView wv_reboot_second;
	private MaintainConfigModel mMaintainConfigModel;

	/**
	 * Tells the credential popup which action to run once the user name and password match.
	 */
	enum EOperate {
		SAVE_REBOOT_PLAN, CLOSE_REBOOT_PLAN, REBOOT_NOW
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reboot_activity);
		initControl();
	}

	private void initControl() {
		// Stays up until the maintenance-config callback below calls hideProgress, on success or
		// failure alike.
		showProgress(R.string.manual_ddns_ip_get_nvr_dev, false);
		((TextView) findViewById(R.id.navigate_title)).setText(R.string.reboot);
		findViewById(R.id.navigate_left).setOnClickListener(this);

		rl_reboot_now = (RelativeLayout) findViewById(R.id.rl_reboot_now);
		rl_reboot_now.setOnClickListener(this);

		btn_reboot_plan_save = (Button) findViewById(R.id.btn_reboot_plan_save);
		btn_reboot_plan_save.setOnClickListener(this);

		rl_reboot_date = (RelativeLayout) findViewById(R.id.rl_reboot_date);
		rl_reboot_date.setOnClickListener(this);

		ll_reboot_all = (LinearLayout) findViewById(R.id.ll_reboot_all);

		tb_reboot_plan = (ToggleButtonView) findViewById(R.id.tb_reboot_plan);
		// Switching on only reveals the wheels and save button, and nothing is sent yet; switching
		// off asks for credentials before the plan is closed, and cancelling that popup switches
		// the toggle back on.
		tb_reboot_plan.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(View buttonView, boolean isChecked) {
				if (tb_reboot_plan.getToggleChecked()) {
					ll_reboot_time.setVisibility(View.VISIBLE);
					btn_reboot_plan_save.setVisibility(View.VISIBLE);
				} else {
					showRebootDialog(EOperate.CLOSE_REBOOT_PLAN);
				}
			}
		});

		wv_reboot_hour = (WheelView) findViewById(R.id.wv_reboot_hour);
		// The adapter starts at 0 with step 1, so a wheel index equals its value: hour 3 is item
		// 3, and getCurrentItem returns the hour itself.
		wv_reboot_hour.setAdapter(new NumericWheelAdapter(0, 23, 1));
		wv_reboot_hour.setLabel(getResources().getString(R.string.hour_cal));

		wv_reboot_min = (WheelView) findViewById(R.id.wv_reboot_min);
		wv_reboot_min.setAdapter(new NumericWheelAdapter(0, 59, 1));
		wv_reboot_min.setLabel(getResources().getString(R.string.minute_cal));

		wv_reboot_second = (WheelView) findViewById(R.id.wv_reboot_second);
		wv_reboot_second.setAdapter(new NumericWheelAdapter(0, 59, 1));
		wv_reboot_second.setLabel(getResources().getString(R.string.second));

		ll_reboot_time = (LinearLayout) findViewById(R.id.ll_reboot_time);
		tv_reboot_time = (TextView) findViewById(R.id.tv_reboot_time);
		Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, CGICmdList.getMaintainConfigCmd(),
				new SendCGICmdThread.OnCGIResult() {
					@Override
					public void onCGIResult(int re, String mQCMsgData) {
						hideProgress();
						// Success needs a zero transport code, a non-null reply and a parsed
						// result of "0"; any other outcome goes to the failure branch, which hides
						// the plan controls.
						if (re == 0 && mQCMsgData != null
								&& ParseNVRReturn.getResult(mQCMsgData).equals("0")) {
							mMaintainConfigModel = ParseNVRReturn.CGIGetMaintainConfig(mQCMsgData);
							wv_reboot_hour.setCurrentItem(mMaintainConfigModel.hour);
							wv_reboot_min.setCurrentItem(mMaintainConfigModel.minute);
							wv_reboot_second.setCurrentItem(mMaintainConfigModel.second);
							tv_reboot_time.setText(getTimeText(mMaintainConfigModel.date));
							// Date type 0 means never; the label then shows type 1 (every day) so
							// that switching the plan on offers a real repeat choice instead of
							// "never".
							if (mMaintainConfigModel.date == 0) {
								tv_reboot_time.setText(getTimeText(1));
								tb_reboot_plan.setToggleChecked(false);
								ll_reboot_time.setVisibility(View.GONE);
								btn_reboot_plan_save.setVisibility(View.GONE);
							} else {
								tb_reboot_plan.setToggleChecked(true);
								btn_reboot_plan_save.setVisibility(View.VISIBLE);
							}
						} else {
							tb_reboot_plan.setToggleChecked(false);
							ll_reboot_time.setVisibility(View.GONE);
							btn_reboot_plan_save.setVisibility(View.GONE);
							Tip.show(RebootActivity.this, R.string.manual_ddns_ip_get_nvr_dev_fail);
						}
					}
				}));
	}

	private PopupWindow rebootPopWindow;
	/**
	 * Slot 0 is unused: slots 1 to 9 hold the nine popup rows, and row i stands for repeat type i
	 * - 1.
	 */
	private TextView[] tv_reboot_date = new TextView[10];
	private ImageView[] iv_reboot_arrow = new ImageView[10];

	/**
	 * 弹出重启周期选择窗口
	 */
	private void showChoseRebootPop() {
		LayoutInflater mLayoutInflater = null;
		if (mLayoutInflater == null) {
			mLayoutInflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}
		// A fresh view is inflated each time the popup opens, so the rows and arrows below are
		// looked up again on every call.
		View choseView = mLayoutInflater.inflate(R.layout.reboot_pop_window, null, true);
		// Tapping the popup's background outside the rows closes it without changing the choice.
		choseView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				hideChoseRebootPop();
			}
		});
		// hideChoseRebootPop clears this field, so after a normal close the next opening builds a
		// new window around the new view.
		if (rebootPopWindow == null) {
			rebootPopWindow = new PopupWindow(choseView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		}

		rebootPopWindow.setAnimationStyle(R.style.AnimFade);
		rebootPopWindow.setOutsideTouchable(true);
		rebootPopWindow.setFocusable(false);
		rebootPopWindow.showAtLocation(ll_reboot_all, Gravity.CENTER, 0, 0);

		tv_reboot_date[1] = (TextView) choseView.findViewById(R.id.tv_reboot_date_1);
		tv_reboot_date[2] = (TextView) choseView.findViewById(R.id.tv_reboot_date_2);
		tv_reboot_date[3] = (TextView) choseView.findViewById(R.id.tv_reboot_date_3);
		tv_reboot_date[4] = (TextView) choseView.findViewById(R.id.tv_reboot_date_4);
		tv_reboot_date[5] = (TextView) choseView.findViewById(R.id.tv_reboot_date_5);
		tv_reboot_date[6] = (TextView) choseView.findViewById(R.id.tv_reboot_date_6);
		tv_reboot_date[7] = (TextView) choseView.findViewById(R.id.tv_reboot_date_7);
		tv_reboot_date[8] = (TextView) choseView.findViewById(R.id.tv_reboot_date_8);
		tv_reboot_date[9] = (TextView) choseView.findViewById(R.id.tv_reboot_date_9);
		for (int i = 1; i <= 9; i++) {
			// The row number is kept as the view's tag so the shared listener can recover it;
			// tapping row 3 parses 3 and writes the label for type 2, every Sunday.
			tv_reboot_date[i].setTag(new Integer(i));
			tv_reboot_date[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// 条目 i 对应重启类型 i - 1
					try {
						tv_reboot_time.setText(getTimeText(Integer.parseInt(view.getTag().toString()) - 1));
					} catch (Exception e) {
						e.printStackTrace();
					}
					hideChoseRebootPop();
				}

			});
		}

		iv_reboot_arrow[1] = (ImageView) choseView.findViewById(R.id.iv_reboot_arrow_channel_1);
		iv_reboot_arrow[2] = (ImageView) choseView.findViewById(R.id.iv_reboot_arrow_channel_2);
		iv_reboot_arrow[3] = (ImageView) choseView.findViewById(R.id.iv_reboot_arrow_channel_3);
		iv_reboot_arrow[4] = (ImageView) choseView.findViewById(R.id.iv_reboot_arrow_channel_4);
		iv_reboot_arrow[5] = (ImageView) choseView.findViewById(R.id.iv_reboot_arrow_channel_5);
		iv_reboot_arrow[6] = (ImageView) choseView.findViewById(R.id.iv_reboot_arrow_channel_6);
		iv_reboot_arrow[7] = (ImageView) choseView.findViewById(R.id.iv_reboot_arrow_channel_7);
		iv_reboot_arrow[8] = (ImageView) choseView.findViewById(R.id.iv_reboot_arrow_channel_8);
		iv_reboot_arrow[9] = (ImageView) choseView.findViewById(R.id.iv_reboot_arrow_channel_9);
		// Only the row that matches the current label shows its arrow: a label of every day gives
		// type 1, so only row 2 is marked.
		for (int i = 1; i <= 9; i++) {
			if ((i - 1) == getTimeType(tv_reboot_time.getText().toString())) {
				iv_reboot_arrow[i].setVisibility(View.VISIBLE);
			} else {
				iv_reboot_arrow[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Clearing the field makes the next showChoseRebootPop create a new window.
	 */
	private void hideChoseRebootPop() {
		if (rebootPopWindow != null) {
			rebootPopWindow.dismiss();
		}
		rebootPopWindow = null;
	}

	/**
	 * Maps a repeat type to its localized label: 0 never, 1 every day, 2 to 8 Sunday through
	 * Saturday; any other type gives no text.
	 */
	private String getTimeText(int mType) {
		String mTypeText = "";
		switch (mType) {
		case 0:
			mTypeText = getResources().getString(R.string.reboot_never);
			break;
		case 1:
			mTypeText = getResources().getString(R.string.reboot_everyday);
			break;
		case 2:
			mTypeText = getResources().getString(R.string.reboot_every_sun);
			break;
		case 3:
			mTypeText = getResources().getString(R.string.reboot_every_mon);
			break;
		case 4:
			mTypeText = getResources().getString(R.string.reboot_every_tues);
			break;
		case 5:
			mTypeText = getResources().getString(R.string.reboot_every_wens);
			break;
		case 6:
			mTypeText = getResources().getString(R.string.reboot_every_thurs);
			break;
		case 7:
			mTypeText = getResources().getString(R.string.reboot_every_fri);
			break;
		case 8:
			mTypeText = getResources().getString(R.string.reboot_every_sat);
			break;

		default:
			break;
		}
		return mTypeText;
	}

	/**
	 * Reverses getTimeText by comparing against the same localized strings, so the two switches
	 * must stay in step. A null or unmatched label falls back to 0, never.
	 */
	private int getTimeType(String mText) {
		int mType = 0;
		if (mText == null || mText.equals(getResources().getString(R.string.reboot_never))) {
			mType = 0;
		} else if (mText.equals(getResources().getString(R.string.reboot_everyday))) {
			mType = 1;
		} else if (mText.equals(getResources().getString(R.string.reboot_every_sun))) {
			mType = 2;
		} else if (mText.equals(getResources().getString(R.string.reboot_every_mon))) {
			mType = 3;
		} else if (mText.equals(getResources().getString(R.string.reboot_every_tues))) {
			mType = 4;
		} else if (mText.equals(getResources().getString(R.string.reboot_every_wens))) {
			mType = 5;
		} else if (mText.equals(getResources().getString(R.string.reboot_every_thurs))) {
			mType = 6;
		} else if (mText.equals(getResources().getString(R.string.reboot_every_fri))) {
			mType = 7;
		} else if (mText.equals(getResources().getString(R.string.reboot_every_sat))) {
			mType = 8;
		}
		return mType;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.navigate_left:
			finish();
			break;

		case R.id.rl_reboot_now:
			showRebootDialog(EOperate.REBOOT_NOW);
			break;
		case R.id.rl_reboot_date:
			showChoseRebootPop();
			break;
		case R.id.btn_reboot_plan_save:
			showRebootDialog(EOperate.SAVE_REBOOT_PLAN);
			break;
		default:
			break;
		}
	}

	/**
	 * State of the credential popup: the window is reused while non-null, and each dismissal path
	 * sets it back to null.
	 */
	private PopupWindow pwEdit = null;
	private View username_pwd = null;
	private PassWordInput et_username_pwd;
	private EditText et_username_user;
	private TextView tv_user_pwd_note;

	/**
	 * 弹出用户名密码确认对话框
	 * 
	 * @param mEOperate
	 */
	private void showRebootDialog(final EOperate mEOperate) {
		LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// A new content view is inflated on every call, and the field references below are rebound
		// to it.
		username_pwd = mLayoutInflater.inflate(R.layout.username_pwd, null, true);
		if (pwEdit == null) {
			pwEdit = new PopupWindow(username_pwd, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		}
		// The back key closes the popup without clearing pwEdit; a kept popup takes the new view here.
		pwEdit.setContentView(username_pwd);
		pwEdit.setAnimationStyle(R.style.AnimFade);
		pwEdit.showAtLocation(username_pwd, Gravity.CENTER, 0, 0);

		et_username_user = (EditText) username_pwd.findViewById(R.id.et_username_user);

		et_username_pwd = (PassWordInput) username_pwd.findViewById(R.id.et_username_pwd);
		username_pwd.findViewById(R.id.tv_username_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String strName = et_username_user.getText().toString();
				String strPwd = et_username_pwd.et_password_input.getText().toString();
				// Credentials are checked locally against the stored NVR info; only an exact match
				// runs the action and closes the popup, and a mismatch leaves it open with an
				// error tip.
				if (strName != null && strPwd != null && strName.equals(Global.currentNVRInfo.user)
						&& strPwd.equals(Global.currentNVRInfo.pwd)) {

					switch (mEOperate) {
					case SAVE_REBOOT_PLAN:
						saveRebootPlan();
						break;
					case CLOSE_REBOOT_PLAN:
						closeRebootPlan();
						break;
					case REBOOT_NOW:
						rebootNow();
						break;
					default:
						break;
					}

					if (pwEdit != null) {
						pwEdit.dismiss();
					}
					pwEdit = null;

				} else {
					Tip.show(RebootActivity.this, R.string.user_pwd_is_error);
				}
			}
		});
		// Looks up the same view as et_username_pwd and sets it up with the password string
		// resource.
		PassWordInput mPwd = (PassWordInput) username_pwd.findViewById(R.id.et_username_pwd);
		mPwd.setPasswordInput(R.string.password);

		username_pwd.findViewById(R.id.tv_username_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mEOperate == EOperate.CLOSE_REBOOT_PLAN) {
					tb_reboot_plan.setToggleChecked(true);
				}
				if (pwEdit != null) {
					pwEdit.dismiss();
				}
				pwEdit = null;
			}
		});

		// Save and close share the plan note, and an immediate reboot gets its own warning text.
		tv_user_pwd_note = (TextView) username_pwd.findViewById(R.id.tv_user_pwd_note);
		tv_user_pwd_note.setTextColor(getResources().getColor(R.color.text_assist_press));
		tv_user_pwd_note.setVisibility(View.VISIBLE);
		switch (mEOperate) {
		case SAVE_REBOOT_PLAN:
		case CLOSE_REBOOT_PLAN:
			tv_user_pwd_note.setText(R.string.reboot_plan_tip);
			break;
		case REBOOT_NOW:
			tv_user_pwd_note.setText(R.string.reboot_now_tip);
			break;
		default:
			break;
		}

		username_pwd.findViewById(R.id.ll_all_edit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Like cancel, closing by the background restores the toggle switched off for it.
				if (mEOperate == EOperate.CLOSE_REBOOT_PLAN) {
					tb_reboot_plan.setToggleChecked(true);
				}
				if (pwEdit != null) {
					pwEdit.dismiss();
				}
				pwEdit = null;
			}
		});
	}

	/**
	 * The repeat type is read back from the label and the time from the wheels, whose indices
	 * equal their values. For example, every Monday at item 2, 30, 0 sends type 3 with 02:30:00.
	 */
	private void saveRebootPlan() {
		String mText = tv_reboot_time.getText().toString();
		final int tDate = getTimeType(mText);
		final int tHour = wv_reboot_hour.getCurrentItem();
		final int tMinute = wv_reboot_min.getCurrentItem();
		final int tSecond = wv_reboot_second.getCurrentItem();
		String setCmd = CGICmdList.setMaintainConfigCmd(tDate, tHour, tMinute, tSecond);
		Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, setCmd, new SendCGICmdThread.OnCGIResult() {
			@Override
			public void onCGIResult(int re, String mQCMsgData) {
				// On success only the cached time fields are updated, and closeRebootPlan later
				// resends those times.
				if (re == 0) {
					if (mMaintainConfigModel != null) {
						mMaintainConfigModel.hour = tHour;
						mMaintainConfigModel.minute = tMinute;
						mMaintainConfigModel.second = tSecond;
					}
				} else {
					Tip.show(RebootActivity.this, R.string.set_fail);
				}
			}
		}));
	}

	/**
	 * Closes the plan by sending date type 0 while keeping the last known time; if no config was
	 * loaded, it sends 00:00:00.
	 */
	private void closeRebootPlan() {
		int tHour = 0;
		int tMinute = 0;
		int tSecond = 0;
		if (mMaintainConfigModel != null) {
			tHour = mMaintainConfigModel.hour;
			tMinute = mMaintainConfigModel.minute;
			tSecond = mMaintainConfigModel.second;
		}
		String setCmd = CGICmdList.setMaintainConfigCmd(0, tHour, tMinute, tSecond);
		Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, setCmd, new SendCGICmdThread.OnCGIResult() {
			@Override
			public void onCGIResult(int re, String mQCMsgData) {
				// On success the cached date becomes 0, matching the state the initial load shows
				// for a closed plan, and the time controls are hidden; on failure the toggle
				// remains off.
				if (re == 0) {
					if (mMaintainConfigModel != null) {
						mMaintainConfigModel.date = 0;
					}
					ll_reboot_time.setVisibility(View.GONE);
					btn_reboot_plan_save.setVisibility(View.GONE);
				} else {
					Tip.show(RebootActivity.this, R.string.set_fail);
				}
			}
		}));
	}

	/**
	 * Sends the reboot command at once; the callback only reports whether the request went
	 * through.
	 */
	private void rebootNow() {
		Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, CGICmdList.rebootSystemCmd(),
				new SendCGICmdThread.OnCGIResult() {
					@Override
					public void onCGIResult(int re, String mQCMsgData) {
						if (re == 0) {
							Tip.show(RebootActivity.this, R.string.start_reboot);
						} else {
							Tip.show(RebootActivity.this, R.string.set_fail);
						}
					}
				}));
	}
}
