/*
 * Shows disk details and two recording settings for the current NVR, and lets the user format its
 * disk. On creation it submits two CGI requests to Global.es: one for the disk configuration and
 * one for the intelligent-record setting. Their callbacks fill the views and share two flags, so
 * the progress dialog closes only after both have answered. Each toggle sends its own set command
 * when it changes. Formatting opens a popup that asks the user to re-enter the NVR's username and
 * password. On a match it sends the format command and then reloads the disk status.
 */
package com.zendevo.foscamnvr.view.subview.set;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.model.GetDiskConfigModel;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread.OnCGIResult;
import com.zendevo.foscamnvr.userwidget.PassWordInput;
import com.zendevo.foscamnvr.userwidget.PieGraphView;
import com.zendevo.foscamnvr.userwidget.ToggleButtonView;
import com.zendevo.foscamnvr.util.ParseNVRReturn;

/**
 * 硬盘信息
 */
public class HDDInfoActivity extends BaseActivity implements OnClickListener {

	/**
	 * These text views are filled from the parsed disk-config response in refreashDiskStatus.
	 */
	private TextView tv_disk_num, tv_disk_capacity, tv_disk_free_type,
			tv_disk_status, tv_disk_type;
	private PieGraphView pgv_capacity;
	private RelativeLayout rl_disk_all_info, rl_hdd_smart_record;
	private Button btn_format_hard_disk;
	private TextView tv_no_disk_tip;
	/**
	 * Holds the last parsed disk config, and stays null until a parse succeeds. The overwrite
	 * toggle reads its previewTime so that value is sent back unchanged.
	 */
	private GetDiskConfigModel mGetDiskConfigModel;

	private ToggleButtonView tb_hdd_overwrite, tb_hdd_smart_record;

	/**
	 * Each request callback sets its own flag, then hides progress only if the other flag is
	 * already set. The dialog therefore waits for both replies, whichever comes first.
	 */
	private boolean isGetDiskInfo = false, isGetIntelligetRecord = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hdd_info_activity);
		initControl();
	}

	/**
	 * Status codes map as follows: 0 gives the unformatted text, 2 gives the backup text, and 1 or
	 * any other value gives the recording text.
	 */
	private String getDiskStatus(int type) {

		return type == 0 ? getString(R.string.unformate) : type == 1 ? getString(R.string.is_recording) : type == 2 ? getString(R.string.back_up) : getString(R.string.is_recording);

	}

	private void initControl() {
		tv_disk_num = (TextView) findViewById(R.id.tv_disk_num);
		tv_disk_capacity = (TextView) findViewById(R.id.tv_disk_capacity);
		tv_disk_free_type = (TextView) findViewById(R.id.tv_disk_free_type);
		tv_disk_status = (TextView) findViewById(R.id.tv_disk_status);
		tv_disk_type = (TextView) findViewById(R.id.tv_disk_type);
		pgv_capacity = (PieGraphView) findViewById(R.id.pgv_capacity);
		rl_disk_all_info = (RelativeLayout) findViewById(R.id.rl_disk_all_info);
		btn_format_hard_disk = (Button) findViewById(R.id.btn_format_hard_disk);
		btn_format_hard_disk.setOnClickListener(this);
		tv_no_disk_tip = (TextView) findViewById(R.id.tv_no_disk_tip);
		rl_hdd_smart_record = (RelativeLayout) findViewById(R.id.rl_hdd_smart_record);

		// Hidden by whichever of the two request callbacks runs second.
		showProgress(R.string.manual_ddns_ip_get_nvr_dev, false);

		refreashDiskStatus();

		Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, CGICmdList.GetIntelligetRecordCmd(), new OnCGIResult() {

			@Override
			public void onCGIResult(int re, String mQCMsgData) {

				// Set before the result is checked, so a failed request still lets the progress
				// dialog close.
				isGetIntelligetRecord = true;
				if (null != mQCMsgData && re == 0) {
					String result = ParseNVRReturn.getResult(mQCMsgData);
					// A result of "-1" hides the smart-record row and "0" shows it. Any other
					// result leaves the row as it is.
					if (null != result && result.equals("-1")) {

						rl_hdd_smart_record.setVisibility(View.GONE);

					} else if (null != result && result.equals("0")) {
						rl_hdd_smart_record.setVisibility(View.VISIBLE);

						int tEnable = 0;
						if (mQCMsgData.contains("<Enable>") && mQCMsgData.contains("</Enable>")) {
							try {
								// The offset 8 is the length of "<Enable>", so the substring is
								// the text between the tags; for example, "<Enable>1</Enable>"
								// yields "1". If parsing fails, tEnable stays 0 and the toggle
								// shows unchecked.
								tEnable = Integer.parseInt(mQCMsgData.substring(mQCMsgData.indexOf("<Enable>") + 8, mQCMsgData.indexOf("</Enable>")));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (tEnable == 1) {
							tb_hdd_smart_record.setToggleChecked(true);
						} else {
							tb_hdd_smart_record.setToggleChecked(false);
						}

					}
				}

				if (isGetDiskInfo) {
					hideProgress();
				}
			}
		}));

		((TextView) findViewById(R.id.navigate_title)).setText(R.string.hdd_info);
		findViewById(R.id.navigate_left).setOnClickListener(this);

		tb_hdd_overwrite = (ToggleButtonView) findViewById(R.id.tb_hdd_overwrite);
		tb_hdd_overwrite.setOnCheckedChangeListener(new ToggleButtonView.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(View buttonView, boolean isChecked) {
				// The toggle's current state is read from the widget rather than from isChecked.
				// previewTime falls back to 0 if no disk config has been parsed yet.
				int enable = tb_hdd_overwrite.getToggleChecked() ? 1 : 0;
				int previewTime = 0;
				if (null != mGetDiskConfigModel) {
					previewTime = mGetDiskConfigModel.previewTime;
				}
				Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, CGICmdList.setDiskConfigCmd(enable, previewTime), new OnCGIResult() {
					@Override
					public void onCGIResult(int re, String mQCMsgData) {
						// Only a failure is reported, and the toggle is left in its new position.
						if (re != 0) {
							Tip.show(HDDInfoActivity.this, R.string.set_fail);
						}
					}
				}));
			}
		});

		tb_hdd_smart_record = (ToggleButtonView) findViewById(R.id.tb_hdd_smart_record);
		tb_hdd_smart_record.setOnCheckedChangeListener(new ToggleButtonView.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(View buttonView, boolean isChecked) {
				// Sends only the enable value, 1 or 0.
				int enable = tb_hdd_smart_record.getToggleChecked() ? 1 : 0;

				Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, CGICmdList.SetIntelligetRecordCmd(enable), new OnCGIResult() {
					@Override
					public void onCGIResult(int re, String mQCMsgData) {
						if (re != 0) {
							Tip.show(HDDInfoActivity.this, R.string.set_fail);
						}
					}
				}));

			}
		});

	}

	private void refreashDiskStatus() {
		Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, CGICmdList.getDiskConfigCmd(), new OnCGIResult() {
			@Override
			public void onCGIResult(int re, String mQCMsgData) {

				// Set even when the reply fails, mirroring the intelligent-record flag.
				isGetDiskInfo = true;

				if (null != mQCMsgData && re == 0) {
					// If parsing returns null, the overwrite toggle shows unchecked and the
					// remaining fields keep their previous text.
					mGetDiskConfigModel = ParseNVRReturn.CGIGetDiskConfig(mQCMsgData);

					if (null != mGetDiskConfigModel && mGetDiskConfigModel.diskRewrite == 1) {
						tb_hdd_overwrite.setToggleChecked(true);
					} else {
						tb_hdd_overwrite.setToggleChecked(false);
					}

					if (null != mGetDiskConfigModel) {
						tv_disk_num.setText("1");
						// The raw value is divided by 1024 and labelled GB while it stays below
						// 1024. Otherwise it is divided once more and labelled TB. For example,
						// 512000 gives 500.00GB, and 2097152 gives 2048 and then 2.00TB.
						float diskTotal = mGetDiskConfigModel.d1TotalSpace / 1024f;

						if (diskTotal < 1024) {
							tv_disk_capacity.setText((String.format("%.2f", diskTotal) + "GB"));
						} else if (diskTotal >= 1024) {
							tv_disk_capacity.setText((String.format("%.2f", diskTotal / 1024f) + "TB"));
						}

						// Free space is scaled the same way as total space.
						float diskFree = mGetDiskConfigModel.d1FreeSpace / 1024f;

						if (diskFree < 1024) {
							tv_disk_free_type.setText((String.format("%.2f", diskFree) + "GB"));
						} else if (diskTotal >= 1024) {
							tv_disk_free_type.setText((String.format("%.2f", diskFree / 1024f) + "TB"));
						}

						tv_disk_status.setText(getDiskStatus(mGetDiskConfigModel.d1fType));

						tv_disk_type.setText(EDiskType.getValue(mGetDiskConfigModel.d1Type));
						// 显示已用空间和总空间
						pgv_capacity.setRate(mGetDiskConfigModel.d1TotalSpace - mGetDiskConfigModel.d1FreeSpace, mGetDiskConfigModel.d1TotalSpace);
						// The no-disk tip is hidden here and shown again just below, only when the
						// total space is zero.
						tv_no_disk_tip.setVisibility(View.GONE);
						if (mGetDiskConfigModel.d1TotalSpace == 0) { //如果硬盘总空间为0则显示没有硬盘信息提示
							rl_disk_all_info.setVisibility(View.GONE);
							tv_no_disk_tip.setVisibility(View.VISIBLE);

							btn_format_hard_disk.setVisibility(View.GONE);
						}
					}
				}

				if (isGetIntelligetRecord) {
					hideProgress();
				}

			}
		}));
	}

	@Override
	public void onClick(View v) {
		// The format button opens the credential popup, and the left navigation button closes the
		// activity.
		switch (v.getId()) {
		case R.id.btn_format_hard_disk:
			showFormateDialog();
			break;
		case R.id.navigate_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 用户名密码
	 */
	private EditText et_username_user;
	private PassWordInput et_username_pwd;
	private TextView tv_user_pwd_note;
	private View username_pwd = null;
	private PopupWindow pwEdit = null;

	/**
	 * A new view is inflated on every call. The popup object is built only when pwEdit is null and
	 * is reused otherwise.
	 */
	private void showFormateDialog() {
		username_pwd = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.username_pwd, null, true);

		if (pwEdit == null) {
			pwEdit = new PopupWindow(username_pwd, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		}
		// The back key closes the popup without clearing pwEdit; a kept popup takes the new view here.
		pwEdit.setContentView(username_pwd);

		pwEdit.setAnimationStyle(R.style.AnimFade);
		pwEdit.showAtLocation(username_pwd, Gravity.CENTER, 0, 0);

		// These fields are rebound to the newly inflated view on each call, so the listeners below
		// read the current popup's inputs.
		et_username_user = (EditText) username_pwd.findViewById(R.id.et_username_user);
		et_username_pwd = (PassWordInput) username_pwd.findViewById(R.id.et_username_pwd);

		username_pwd.findViewById(R.id.tv_username_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strName = et_username_user.getText().toString();
				String strPwd = et_username_pwd.et_password_input.getText().toString();
				// The typed name and password must exactly equal the stored NVR credentials. Only
				// then is the format command sent; otherwise an error tip is shown and the popup
				// stays open.
				if (strName != null && strPwd != null && strName.equals(Global.currentNVRInfo.user) && strPwd.equals(Global.currentNVRInfo.pwd)) {
					showProgress(R.string.is_formating, false);
					Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, CGICmdList.formatHardDiskCmd(), new OnCGIResult() {
						@Override
						public void onCGIResult(int re, String mQCMsgData) {
							// Progress is hidden and the disk info is fetched again whatever the
							// result, so the views show the disk as it is after the format
							// attempt.
							hideProgress();
							if (re == 0) {
								Tip.show(HDDInfoActivity.this, R.string.format_succ);
							} else {
								Tip.show(HDDInfoActivity.this, R.string.format_fail);
							}
							// isGetIntelligetRecord is already true at this point, so this
							// refresh's callback also hides progress.
							refreashDiskStatus();
						}
					}));
					// The popup is dismissed right after the command is submitted, without waiting
					// for its result.
					if (null != pwEdit) {
						pwEdit.dismiss();
					}
					// Cleared, so the next call builds a new popup around the newly inflated view.
					pwEdit = null;
				} else {
					Tip.show(HDDInfoActivity.this, R.string.user_pwd_is_error);
				}
			}
		});
		((PassWordInput) username_pwd.findViewById(R.id.et_username_pwd)).setPasswordInput(R.string.password);
		// Cancel dismisses the popup and clears pwEdit, so the next call builds a new popup.
		username_pwd.findViewById(R.id.tv_username_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != pwEdit) {
					pwEdit.dismiss();
				}
				pwEdit = null;
			}
		});

		// The note view in the shared credential layout is reused here to show the format warning.
		tv_user_pwd_note = (TextView) username_pwd.findViewById(R.id.tv_user_pwd_note);
		tv_user_pwd_note.setText(R.string.format_tip);
		tv_user_pwd_note.setVisibility(View.VISIBLE);

		// Tapping the outer container closes the popup the same way cancel does.
		username_pwd.findViewById(R.id.ll_all_edit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != pwEdit) {
					pwEdit.dismiss();
				}
				pwEdit = null;
			}
		});

	}

	/**
	 * Names the disk type codes that appear in the disk config.
	 */
	enum EDiskType {

		/**
		 * 磁盘类型
		 */
		SATA(0), ESATA(1), USB(2), IPSAN(3), NAS(4);

		private int type = 0;

		EDiskType(int type) {
			this.type = type;
		}

		/**
		 * Maps a numeric code to its name through the switch, not through the type field. Codes
		 * outside 0 to 4 give "SATA", the same as 0.
		 */
		public static String getValue(int type) {
			String s;
			switch (type) {
			case 0:
				s = "SATA";
				break;
			case 1:
				s = "ESATA";
				break;
			case 2:
				s = "USB";
				break;
			case 3:
				s = "IPSAN";
				break;
			case 4:
				s = "NAS";
				break;
			default:
				s = "SATA";
				break;
			}
			return s;
		}
	}
}
