/*
 * Lets the user set a new user name and password on the current NVR. A click on the change button
 * first runs isValidateFormat, which checks the three inputs and copies them into the newName,
 * newPwd and newRePwd fields; only if that passes is a CGI command sent on the Global.es executor.
 * The worker reports back through currHandler with 1000 for success or 1001 for failure. The
 * handler then either returns the new credentials through setResult and closes the screen after a
 * delay, or hides the progress and shows a failure tip.
 */
package com.zendevo.foscamnvr.view.subview.add;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.daltavia.nvr.sdk.StrData;
import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.sdk.sync.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.userwidget.PassWordInput;

/**
 * Listens for clicks on both the back arrow and the change button, and tells them apart by view id
 * in onClick.
 */
public class ChangeUserPwdAcitivity extends BaseActivity implements View.OnClickListener {

    private TextView  navigate_title;
    private Button    btn_change_user_pwd;
    private EditText  et_change_user_name;
    private PassWordInput pwi_pwd;
    private PassWordInput pwi_re_pwd;
    /**
     * Only isValidateFormat fills these from the inputs; the worker thread later reads them to
     * build the command, and currHandler reads them to return the values.
     */
    private String newName = "";
    private String newPwd = "";
    private String newRePwd = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_user_pwd_acitivity);
        initControl();
    }

    /**
     * 初始化界面控件相关.
     */
    private void initControl() {

        findViewById(R.id.navigate_left).setOnClickListener(this);
        this.navigate_title = ((TextView) findViewById(R.id.navigate_title));
        this.navigate_title.setText(R.string.security_setting);
        this.btn_change_user_pwd = ((Button) findViewById(R.id.btn_change_user_pwd));
        this.btn_change_user_pwd.setOnClickListener(this);
        this.et_change_user_name = ((EditText) findViewById(R.id.et_change_user_name));
        this.pwi_pwd = ((PassWordInput) findViewById(R.id.pwi_pwd));
        this.pwi_re_pwd = ((PassWordInput) findViewById(R.id.pwi_re_pwd));
    }

    /**
     * 监听相关控件事件.
     */
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.navigate_left:
                finish();
                break;
            case R.id.btn_change_user_pwd:
                // On failure, validation shows its own tip, so nothing more is done here when it
                // returns false.
                if (isValidateFormat()) {
                    // The progress stays up while the command runs; on success it is replaced
                    // rather than hidden and stays until the screen closes.
                    showProgress(R.string.is_modify, false);
                    Global.es.submit(new Runnable() {
                        @Override
                        public void run() {
                            StrData mStrData;
                            try {
                                // The native call fills mOutLen and mStrData with its output;
                                // mStrData.str is only logged here.
                                Integer mOutLen = new Integer(0);
                                mStrData = new StrData();
                                Logs.i("SendCGICmdThread", "FosNVRJNI.GetCGIResult2 before changeUserNameAndPwdTogetherCmd");
                                int result = FosNVRJNI.GetCGIResult2(Global.currentNVRInfo.nvrSDKHandler,
                                        CGICmdList.changeUserNameAndPwdTogetherCmd(newName, newPwd), mStrData,
                                        mOutLen, 200);
                                if (mStrData != null && mStrData.str != null) {
                                    Logs.i("SendCGICmdThread", "FosNVRJNI.GetCGIResult2 after result==" + result + ",mStrData==" + mStrData.str);
                                } else {
                                    Logs.i("SendCGICmdThread", "FosNVRJNI.GetCGIResult2 after result==" + result +  " is null");
                                }
                                // A result of 0 counts as success; any other value, or an
                                // exception from the call, is reported as 1001.
                                if(result == 0){
                                    // Once the credentials change, the current NVR session is
                                    // logged out through SyncNVRSDKUtil before success is posted.
                                    SyncNVRSDKUtil.sendLoggoutMsg(Global.currentNVRInfo,null);
                                    currHandler.sendEmptyMessage(1000);
                                }
                                else{
                                    currHandler.sendEmptyMessage(1001);
                                }
                            } catch (Exception e) {
                                currHandler.sendEmptyMessage(1001);
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * 校验修改密码的合法性.
     * true:通过校验正确
     * false:校验不通过
     */
    private boolean isValidateFormat() {
        newName = this.et_change_user_name.getText().toString();
        newPwd = this.pwi_pwd.et_password_input.getText().toString();
        newRePwd = this.pwi_re_pwd.et_password_input.getText().toString();
        boolean _result = false;
        // If any field is empty, the single user_name_is_null tip is shown. Otherwise the checks
        // below run in order and stop at the first that fails.
        if (newName != null && !newName.equals("") && newPwd != null && !newPwd.equals("") && newRePwd != null && !newRePwd.equals("")){
            if(!newPwd.equals(newRePwd)){
                Tip.show(this, R.string.pwd_re_pwd_diff);
            }
            else if(!newName.matches("[0-9a-zA-Z_\\-\u4e00-\u9fa5]{1,20}")){
                Tip.show(this, R.string.dev_name_format);
            }
            else if(!newPwd.matches("[0-9a-zA-Z!@~#%^*()_{}:\"?`+-;'\\\\,./]{6,20}")){
                Tip.show(this, R.string.pwd_format);
            }
            else{
                _result = true;
            }
        } else {
            Tip.show(this, R.string.user_name_is_null);
        }
        return _result;
    }

    /**
     * Returns true only when str is neither all digits nor all letters but holds at least one
     * digit or letter. So "abc123" and "a!" give true, while "123", "abc" and "!!" give false.
     */
    public boolean isJudgeMatch(final String str) {
        boolean result;
        if (!str.matches("[0-9]{1,}") && !str.matches("[a-zA-Z]{1,}")
                && (str.matches(".*[0-9].*") || str.matches(".*[a-zA-Z].*"))) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }
    /**
     * This Handler is built without a Looper argument, so it binds to the thread that constructs
     * the activity and runs its messages there, which lets the worker's results update views.
     */
    private Handler currHandler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            switch(msg.what){
                case 1000:
                    // Return the new user name and password to the caller
                    Intent mIntent = new Intent();
                    mIntent.putExtra("newPwd", newPwd);
                    mIntent.putExtra("newName", newName);
                    // Result code 0 with the extras "newPwd" and "newName" lets the caller read
                    // the new credentials.
                    ChangeUserPwdAcitivity.this.setResult(0, mIntent);
                    // Both delays count from this message: the success text appears at 2000 ms and
                    // the activity finishes at 3500 ms, so the text shows for about 1.5 s.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(R.string.change_user_pwd_succ, false);
                        }
                    }, 2000);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ChangeUserPwdAcitivity.this.finish();
                        }
                    }, 3500);
                    break;
                case 1001:
                    // Failure hides the progress and keeps the screen open so the user can try
                    // again.
                    hideProgress();
                    Tip.show(ChangeUserPwdAcitivity.this.getApplicationContext(), R.string.change_user_pwd_fail);
                    break;
            }
        }
    };
}
