/*
 * Runs the NVR live-view screen: it logs in to Global.currentNVRInfo, queries the device and every
 * channel once login succeeds, and switches between one-, four- and nine-channel preview and a
 * single playback view. onResume registers for SDK events, restores per-channel state and saved
 * preferences, then either handles an existing login at once or waits for a login result; both
 * paths go through loginReturn, whose CGI replies fill channel status and audio methods and start
 * the firmware upgrade checks. The isRun flag separates leaving by back or the left navigation
 * button, after which onStop closes recordings and logs out, from being covered by another screen.
 * In landscape the control bar can be dragged and hides itself five seconds after the last tap; in
 * portrait it stays visible. Most state lives on Global.currentNVRInfo, so other screens see what
 * this one writes.
 */
package com.zendevo.foscamnvr.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltavia.nvr.sdk.FosEvent_Data;
import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.common.Constant;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.LogLevelSet;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.ObservationHandler;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.fsenum.EFosCloudZone;
import com.zendevo.foscamnvr.fsenum.EMainSubStream;
import com.zendevo.foscamnvr.fsenum.EMediaType;
import com.zendevo.foscamnvr.fsenum.EOnLine;
import com.zendevo.foscamnvr.fsenum.ERecordStatue;
import com.zendevo.foscamnvr.fsenum.EResolution;
import com.zendevo.foscamnvr.fsenum.ESkip;
import com.zendevo.foscamnvr.fsenum.ESnapType;
import com.zendevo.foscamnvr.fsenum.EUpgradeStatue;
import com.zendevo.foscamnvr.fsinterface.IVideoLive;
import com.zendevo.foscamnvr.fsinterface.OnClickMultiChannelListener;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.model.DevInfoModel;
import com.zendevo.foscamnvr.model.EventAbilityModel;
import com.zendevo.foscamnvr.model.NVRAbilityInitModel;
import com.zendevo.foscamnvr.model.IPCListModel;
import com.zendevo.foscamnvr.model.NVRChannelsStatus;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.runnable.GetUpgradeFirmwareRunnable;
import com.zendevo.foscamnvr.runnable.UpdateUsrInfoRunnable;
import com.zendevo.foscamnvr.sdk.GetNVREventThread;
import com.zendevo.foscamnvr.sdk.GlobalEvent;
import com.zendevo.foscamnvr.sdk.NVREventMsg;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.zendevo.foscamnvr.sdk.sync.ISyncNVRSDKAll;
import com.zendevo.foscamnvr.sdk.sync.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.userwidget.IndexControlRadioGroup;
import com.zendevo.foscamnvr.userwidget.PassWordInput;
import com.zendevo.foscamnvr.userwidget.VideoSurfacePBRelativeLayout;
import com.zendevo.foscamnvr.userwidget.VideoSurfaceRelativeLayout;
import com.zendevo.foscamnvr.util.AudioTrackUtil;
import com.zendevo.foscamnvr.util.CodeCipher;
import com.zendevo.foscamnvr.util.DisplayUtil;
import com.zendevo.foscamnvr.util.NVRMath;
import com.zendevo.foscamnvr.util.ParseNVRReturn;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;
import com.zendevo.foscamnvr.util.SystemUtil;
import com.zendevo.foscamnvr.util.UpgradeUtil;
import com.zendevo.foscamnvr.view.MainActivity;
import com.zendevo.foscamnvr.view.proxy.VideoIPCUpgradeProxy;
import com.zendevo.foscamnvr.view.proxy.VideoPlayBackProxy;
import com.zendevo.foscamnvr.view.subview.set.MyNVRSetActivity;
import com.zendevo.foscamnvr.view.videolive.CruiseControlFragment;
import com.zendevo.foscamnvr.view.videolive.HDSDBtnControlFragment;
import com.zendevo.foscamnvr.view.videolive.MirrFlipControlFragment;
import com.zendevo.foscamnvr.view.videolive.MultiChannelControlFragment;
import com.zendevo.foscamnvr.view.videolive.PTZControlFragment;
import com.zendevo.foscamnvr.view.videolive.PlaybackSearchFragment;
import com.zendevo.foscamnvr.view.videolive.VideoPlayControlFragment;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseVideoLiveActivity extends BaseFragmentActivity implements View.OnClickListener,
		GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
		VideoSurfacePBRelativeLayout.OnPlayerResetTime,IVideoLive,OnClickMultiChannelListener {

	private static final String TAG = "BaseVideoLiveActivity";
	/**
	 * Upper bound on loginRetryCount for automatic re-login after an unlisted login result.
	 */
	private static final int MAX_LOGIN_TIME = 10;// 最大超时登录次数
	/**
	 * Set by handler message 2285 and cleared by refreshStatueUI. While it is true, a late
	 * getAudioMethod reply does not overwrite the audio button state.
	 */
	private boolean isGetAudioData;// 是否已获取音频数据

	protected TextView navigate_title = null;// 导航页标题
	protected FrameLayout ic_navigation_bar = null;// 导航栏
	protected LinearLayout ll_video_live_preview_playback = null;// 预览和回放tab切换
	/**
	 * Hosts whichever control fragment is showing (play controls, HD/SD, mirror/flip, PTZ, cruise,
	 * multi-channel or playback search). In landscape it can be dragged through mOnTouchListener.
	 */
	public FrameLayout fl_video_play_control = null;// 录像、拍照、对讲、音频、清晰度控制控件
	protected TextView tv_video_live_preview = null;// 预览按钮
	protected TextView tv_video_live_playback = null;// 回放按钮
	protected TextView tv_one_screen = null;// 单通道按钮
	protected TextView tv_four_screen = null;// 四通道按钮
	protected TextView tv_nine_screen = null;// 九通道按钮
	/**支持拖动 start**/
	protected static final String KEY_IS_RUN = "key_is_run";
	/**
	 * Raw screen coordinates of the last touch point during a landscape drag. configurationChanged
	 * zeroes them on return to portrait.
	 */
	public int lastX = 0;
	public int lastY = 0;
	/**
	 * Size given to the dragged control bar's new layout params. setVideoPlayControl sets vWidth
	 * to the screen width and vHeight to the play-control height dimension.
	 */
	public int vWidth = 0;
	public int vHeight = 0;
	/** 支持拖动 end**/
	public LinearLayout ll_all_play = null;// 实时视频播放父类控件，显示多个通道播放横竖屏全屏操作
	// 回放播放Layout
	public RelativeLayout ll_play_back_video = null;// 回放视频父类控件，显示回放视频横竖屏全屏操作
	public VideoSurfacePBRelativeLayout vsrl_play_back = null;// 回放播放视频画面
	/**
	 * Number of tiles in the live layout, compared with EMediaType ONE, FOUR and NINE values. It
	 * picks the portrait height formula in setPortraitVideoPlaySize.
	 */
	public int channelsNum = EMediaType.ONE_CHANNELS.getValue();// 需要播放通道
	/**
	 * Index of the selected channel, used to index mNVRChannelsStatus, audioStatue, ptFlag and
	 * zoomFlag. Each layout switch resets it to 0.
	 */
	public int currChannel = 0;// 当前通道
	public VideoSurfaceRelativeLayout vsrl_play_one = null;// 实时视频播放画面
	/**
	 * Cleared only by back and the left navigation button. onStop closes recordings and logs out
	 * only when it is false, and onDestroy does the logout itself when it is still true. onResume
	 * sets it back to true.
	 */
	public boolean isRun = true;// 程序是否运行中
	/**
	 * Gates the access-denied, too-many-users and login-failed tips. onPause clears it so a login
	 * result arriving in the background shows none of these; the password-error and locked tips
	 * ignore it.
	 */
	private boolean isShow = true;// 是否显示Toast
	/**
	 * True while a multi-tile layout has been expanded to one channel by a double tap
	 * (setCurrChannelPlay). Audio and HD/SD controls then behave as in one-channel mode.
	 */
	public boolean isOneChannel = false;// 是否单通道播放
	public boolean isPlayBack = false;// 是否在回放
	/**单通道，，获取IPC list标志 start**/
	private int FLAG_GET_IPC_LIST = 0; //GetIPCList 标志
	/**
	 * Becomes true when the GetKitIPCMod reply arrives. FLAG_GET_IPC_LIST collects one bit per
	 * channel whose getIPCList reply has arrived. loginReturn clears both, so each login gathers
	 * fresh data before the IPC upgrade check runs.
	 */
	private boolean isGetKitIPCModModel = false;//是否获取kitIPCMod
	/**单通道，，获取IPC list标志 end**/
	public IndexControlRadioGroup rg_index_control_play = null;// 四个通道选择控件
	private GetNVREventThread mGetEventThread = null;
	public VideoPlayControlFragment mVideo_play_control = null;// 录像、拍照、对讲控制控件
	public HDSDBtnControlFragment mHDSDBtnFragment = null;//是否高清、标清界面
	public MirrFlipControlFragment mMirrFlipFragment = null;//镜像、翻转界面
	public PTZControlFragment mPTZFragment = null;//ptz值界面
	public CruiseControlFragment mCruiseFragment = null;//巡航界面
	public MultiChannelControlFragment mMultiChannelFragment = null;//多通道界面
	/** 回放界面 start **/
	public PlaybackSearchFragment mPlaybackSearchFragment = null;//回放界面
	/**
	 * Handles playback on vsrl_play_back and mPlaybackSearchFragment. initBaseControl builds it
	 * once per instance.
	 */
	public VideoPlayBackProxy mVideoPlayBack = null;//回放处理类
	/** 回放界面 end **/
	/**图片 红点 start **/
	private ImageView img_reddot = null;
	/**图片 红点 end**/
	/**IPC固件升级 start**/
	public VideoIPCUpgradeProxy mIPCUpgrade = null;//IPC固件升级处理类
	/**IPC固件升级 end**/
	private int FLAG_ABILITY_CHG = 0; //EVENT_ABILITY_CHG 标志
	/**
	 * Counts automatic re-login attempts across this instance's life; nothing in the class resets
	 * it. Because loginReturn tests it with <= before incrementing, attempts are made at counts 0
	 * through 10, eleven in all.
	 */
	private int loginRetryCount = 0;

	/** 支持拖动 start**/
	public View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Dragging works only in landscape. Each move shifts the view by the finger's delta
			// and sets a fresh RelativeLayout.LayoutParams of vWidth by vHeight with the new
			// margins.
			if(BaseVideoLiveActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Example: a down at x=100 and a move to x=130 gives dx=30, so leftMargin
					// becomes the current left plus 30. lastX is then set to 130 so the next move
					// is measured from there.
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					int left = v.getLeft() + dx;
					int top = v.getTop() + dy;
					// The right margin is worked out from Global.screenHeight rather than
					// screenWidth, so the bar keeps width vWidth while its margins follow the
					// finger.
					int right = Global.screenHeight - left - v.getWidth();
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							vWidth, vHeight);
					layoutParams.leftMargin = left;
					layoutParams.topMargin = top;
					layoutParams.rightMargin = right;
					v.setLayoutParams(layoutParams);
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				}
			}
			// Returning false leaves the event to the view's own touch handling, so taps on the
			// bar's children still reach them.
			return false;
		}
	};
	/** 支持拖动 end**/
	private NVREventMsg mNVREventMsg = new NVREventMsg() {
		@Override
		public void onNVREventAbilityResp(NVRAbilityInitModel mNVRAbilityInitModel, FosEvent_Data data) {
			// The ability reply may come after getDevInfo's, whose NVR firmware check it gates: run the check now.
			if(Global.currentNVRInfo.firmwareVersion != null && UpgradeUtil.isSupportNVRUpgrade(Global.currentNVRInfo) && Global.currentNVRInfo.mENVRUpgradeStatue == EUpgradeStatue.NO_GET_UPGRADE){
				Global.es.submit(new GetUpgradeFirmwareRunnable(BaseVideoLiveActivity.this, Global.currentNVRInfo.productType, Global.currentNVRInfo.hardwareVersion+"_"+Global.currentNVRInfo.firmwareVersion, currHandler));
			}
		}
		@Override
		public void onNVREventAbilityCHG(EventAbilityModel mEventAbilityModel,FosEvent_Data data) {
			// Marks channel chn as having reported an ability change. For example, reports for
			// channels 0 and 2 give a mask of binary 101, which is 5.
			FLAG_ABILITY_CHG |= (1 << mEventAbilityModel.chn);
			//return 刷新标志
			if(Global.currentNVRInfo.mNVRChannelsStatus[currChannel].isOnLine != EOnLine.ON_LINE.getValue()){
				// isShowRefreshImg is an empty hook in this class; a subclass may override it to
				// show a refresh control for an offline current channel.
				isShowRefreshImg();
			}
			// Runs once the mask equals powerMethod(mediaType) - 1, the same completion test used
			// for FLAG_GET_IPC_LIST. PTZ availability is then refreshed for the current channel.
			if(FLAG_ABILITY_CHG == (NVRMath.powerMethod(Global.currentNVRInfo.mediaType)-1) ){
				if(mVideo_play_control != null){
					mVideo_play_control.setPtzIsAble(currChannel);
				}
				/** IPC固件升级处理 start**/
				if(isGetKitIPCModModel && FLAG_GET_IPC_LIST == (NVRMath.powerMethod(Global.currentNVRInfo.mediaType)-1)){
					// This block, getIPCListResult and getKitIPCModModel all start the IPC version
					// query under the same conditions. Whichever of ability changes, IPC lists or
					// KitIPCMod completes last triggers it. The red dot appears only if the result
					// shows an upgrade.
					if(UpgradeUtil.isSupportIPCUpgrade(Global.currentNVRInfo)
							&& Global.currentNVRInfo.mEIPCUpgradeStatue == EUpgradeStatue.NO_GET_UPGRADE){
						mIPCUpgrade.setGetVerResult(new VideoIPCUpgradeProxy.IGetVerResult() {
							@Override
							public void onGetResult() {
								if(UpgradeUtil.isIPCUpgrade(Global.currentNVRInfo)){
									setRedDotVisibility(View.VISIBLE);
								}
							}
						});
						mIPCUpgrade.getIPCUpgrade();
					}
				}
				/** IPC固件升级处理 end**/
			}
		}
		@Override
		public void onNVREventRecordErrorResolutionChange(FosEvent_Data data) {
			// 分辨率发生变化，,停止录像、开始录像
			if(data == null || data.data == null)return;
			if(mVideo_play_control != null){
				// A resolution change during recording is handled by stopping and restarting the
				// recording on the current channel. Other channels are not touched.
				if(Global.currentNVRInfo.mNVRChannelsStatus[currChannel].recordStatue == ERecordStatue.IS_RECORDING.getValue()){
					mVideo_play_control.stopRecord(currChannel, null);
					mVideo_play_control.startRecord(null);
				}
			}
		}
	};
	/**
	 * Receives results posted by worker code (login, snapshots, audio, resolution, firmware
	 * lookups). MyBaseHandler passes the owning activity into handleMessage, and it is cast here
	 * to reach its views.
	 */
	public BaseFragmentActivity.MyBaseHandler currHandler = new BaseFragmentActivity.MyBaseHandler(this){
		@Override
		public void handleMessage(Message msg, Activity tActivity) {// must implement
			super.handleMessage(msg, tActivity);
			BaseVideoLiveActivity mWeakActivity = (BaseVideoLiveActivity)tActivity;
			switch (msg.what) {
			case 2000:
				// arg1 carries the login result code. After handling it, a stream is reopened only
				// if the activity is not paused: playback if that tab is active, otherwise the
				// former live view.
				loginReturn(msg.arg1);
				if(!isOnPause){
					if(isPlayBack){
						mVideoPlayBack.resumeOpenPlayBack();
					}else{
						openFormerVideo();
					}
				}
				break;
			case 2004:
				mWeakActivity.vsrl_play_one.hideProgress();
				break;
			case 2040:
				mWeakActivity.setRedDotVisibility(View.VISIBLE);
				Global.currentNVRInfo.mENVRUpgradeStatue = EUpgradeStatue.IS_UPGRADE;
				// The message Bundle carries the firmware downloadUri and version. Status
				// IS_UPGRADE keeps the red dot on in later onResume calls.
				Global.currentNVRInfo.mNVRFirmwareModel.downloadUri = msg.getData().getString("downloadUri");
				Global.currentNVRInfo.mNVRFirmwareModel.version = msg.getData().getString("version");
				Logs.i(TAG, "downloadUri=="+Global.currentNVRInfo.mNVRFirmwareModel.downloadUri+",version=="+Global.currentNVRInfo.mNVRFirmwareModel.version);
				break;
			case 2041:
			case 2064:
				// Both codes mark the NVR as having no upgrade, so the ability-reply and
				// getDevInfo checks, which run only on NO_GET_UPGRADE, do not query again.
				Global.currentNVRInfo.mENVRUpgradeStatue = EUpgradeStatue.NO_UPGRADE;
				break;
			case 2204:
				// The drag_fail tip is shown for every arg1 except -256.
				if(msg.arg1 != -256){
					Tip.showBottom(BaseVideoLiveActivity.this, R.string.drag_fail, 396);
				}
				break;
			case 2280:
				if(mWeakActivity.mVideo_play_control != null){
					mWeakActivity.mVideo_play_control.closeAllRecode();
				}
				mWeakActivity.mVideo_play_control.setRecodeIsEable();
				break;
			case 2281:
				if(mWeakActivity.mHDSDBtnFragment != null)
				{
					// arg1 is mapped through EResolution.getEValue and stored globally before the
					// HD/SD fragment is updated. The global value is read again by refreshStatueUI
					// and setCurrChannelPlay.
					Global.currentNVRInfo.mEResolution = EResolution.getEValue(msg.arg1);
					mWeakActivity.mHDSDBtnFragment.setHDSDUI(EResolution.getEValue(msg.arg1));
				}
				break;
			case 2283:
				if(mWeakActivity.mVideo_play_control != null){
					mWeakActivity.mVideo_play_control.savePicture(ESnapType.getEValue(msg.arg1));
				}
				break;
			case 2285:
				// Marks audio as available on channel arg1 and blocks later getAudioMethod replies
				// from changing the audio button.
				isGetAudioData = true;
				Global.currentNVRInfo.audioStatue[msg.arg1] = 0;
				if(mWeakActivity.mVideo_play_control != null){
					// Audio mode 1 or 2 (depending on isOnAudio) is shown only in a one-tile view,
					// either a real one or a double-tap expansion. Multi-tile layouts always show
					// mode 0.
					if((channelsNum == 1) || isOneChannel){
						if(Global.currentNVRInfo.isOnAudio){
							mWeakActivity.mVideo_play_control.setAudioUI(1);
						}else{
							mWeakActivity.mVideo_play_control.setAudioUI(2);
						}
					}else{
						mWeakActivity.mVideo_play_control.setAudioUI(0);
					}
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Built by oneChannelOnClick each time the single-channel surface is attached. It routes taps
	 * on that surface to this activity's gesture callbacks.
	 */
	private GestureDetector gestureDetector = null;

	/** 控制播放界面 start**/
	private View username_pwd = null;
	private PopupWindow pwEdit = null;
	/** 控制播放界面 end**/

	public Handler mHideHandler = new Handler();
	/**
	 * Hides the control bar with a fade. It is posted with a 5000 ms delay from landscape taps and
	 * animShow, and each post first removes any pending copy, so the delay restarts on every tap.
	 */
	public Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			animHide(fl_video_play_control); 
		}
	};

	/**
	 * Passed to every sendOpenVideoMsg call here; its open-result callback does nothing.
	 */
	protected ISyncNVRSDKAll mISyncNVRSDKAll = new ISyncNVRSDKAll() {
		@Override
		public void onOpenVideo(int re, int channel) {
			// nothing to do
		}
	};

	/** 支持拖动 start**/
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logs.i(TAG, "onSaveInstanceState isRun=="+isRun);
		// Saves isRun so a recreated instance starts with the same value.
		outState.putBoolean(KEY_IS_RUN, isRun);
	}
	/** 支持拖动 end**/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/** 支持拖动 start**/
		if(savedInstanceState != null){
			// isRun is restored before super.onCreate.
			isRun = savedInstanceState.getBoolean(KEY_IS_RUN);
			Logs.i(TAG, "onCreate isRun=="+isRun);
		}
		/** 支持拖动 end**/
		super.onCreate(savedInstanceState);
		// initBaseControl must follow setContentView because it looks up every view by id.
		setContentView(R.layout.my_video_live_activity);
		initBaseControl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered before event fetching starts, so no event from beginGetEvent
		// is missed. Both are undone on back or on the left navigation button, which keep this
		// instance for the next entry (REORDER_TO_FRONT), so they are redone on every resume.
		GlobalEvent.getInstance().addSDKMessage(mNVREventMsg);
		GlobalEvent.getInstance().beginGetEvent(Global.currentNVRInfo);
		// onStop releases and nulls the shared audio track, so each resume creates a new one when
		// none exists.
		if(Global.mAudioTrack == null){
			Global.mAudioTrack = AudioTrackUtil.create();
		}
		/** 预登陆后在或取 start**/
		if(!Global.mNVRInfoList.contains(Global.currentNVRInfo)){
			// Sends a login only when the NVR is not yet in Global.mNVRInfoList; otherwise the
			// existing session is used.
			SyncNVRSDKUtil.sendLoginMsg(Global.currentNVRInfo,null);
		}
		/** 预登陆后在或取 end**/
		for (int i = 0; i < Global.MAX_CHANNELS; i++) {
			// Fills missing channel status entries with defaults so later code can index any
			// channel up to MAX_CHANNELS without a null check.
			if(Global.currentNVRInfo.mNVRChannelsStatus[i] == null){
				Global.currentNVRInfo.mNVRChannelsStatus[i] = new NVRChannelsStatus();
				Global.currentNVRInfo.mNVRChannelsStatus[i].setDefaultStatus();
			}
			// -1 marks each channel's audio method as unknown until a getAudioMethod reply sets
			// it. refreshStatueUI then shows mode 0 for that channel.
			Global.currentNVRInfo.audioStatue[i]=-1;
		}
		// Resolution and audio switch are stored per device under a key made of a constant plus
		// the MAC. Absent values default to FLUENT and audio on.
		int tmpResolution = SharedPreferenceUtils.getInt(this, Constant.ERESOLUTION+Global.currentNVRInfo.mac, EResolution.FLUENT.getValue());
		Global.currentNVRInfo.mEResolution = EResolution.getEValue(tmpResolution);
		Global.currentNVRInfo.isOnAudio = SharedPreferenceUtils.getBoolean(this, Constant.AUDIO+Global.currentNVRInfo.mac, true);
		/** 横竖屏切换 controlViewShowHide初始值 start**/
		isRun = true;
		// Tips are enabled again after onPause turned them off.
		isShow = true;
		// Coming from MainActivity always resets the screen to one-channel preview on channel 0.
		// Returning from any other screen keeps the previous layout and mode.
		if(Global.isSkip == ESkip.MainActivityTo){
			isPlayBack = false;
			channelsNum = EMediaType.ONE_CHANNELS.getValue();
			isOneChannel = false;
			rg_index_control_play.choseIndex(0);
			currChannel = 0;
			// The single-channel surface is detached before the preview UI is rebuilt, so a later
			// addView does not fail on a view that still has a parent.
			if(vsrl_play_one != null && vsrl_play_one.getParent() != null){
				ll_all_play.removeView(vsrl_play_one);
			}
			choseBasePreviewUI();
			chosePreviewUI();
		}
		// Records this screen as the last one so the next resume from a sub-screen skips the reset
		// above.
		Global.isSkip = ESkip.BaseVideoLiveActivity;
		/** 横竖屏切换 controlViewShowHide初始值 end**/
		Global.currentNVRInfo.startVideoThread();
		Logs.i(TAG, "onResume isRun=="+isRun);
		LogLevelSet.getInstance().startCalc(BaseVideoLiveActivity.this);
		// The title is set only when productType is present, and devName is shown.
		if(Global.currentNVRInfo != null && Global.currentNVRInfo.productType != null){
			navigate_title.setText(Global.currentNVRInfo.devName);
		}
		try {
			showMultiProgress();
			// The logged-in check and the registration of a login listener happen under the same
			// lock. A login that has already finished is handled at once with result 0; otherwise
			// the listener handles it when it arrives.
			synchronized (Global.currentNVRInfo.isSendLoginMsg) {
				// Both conditions are needed: isLogined alone does not select this branch unless
				// isSendLoginMsg is also 1.
				if(Global.currentNVRInfo.isLogined() && Global.currentNVRInfo.isSendLoginMsg == 1){
					Logs.i("SyncAssignThread", "Global.currentNVRInfo.isSendLoginMsg ==1");
					loginReturn(0);
					if(isPlayBack){
						mVideoPlayBack.resumeOpenPlayBack();
					}else{
						openFormerVideo();
					}
				} else {
					Logs.i("SyncAssignThread", "Global.currentNVRInfo.isSendLoginMsg ==0");
					// The listener checks isOnPause when it fires, so a login finishing after the
					// user left does not open video.
					Global.currentNVRInfo.addOnLoginResult(new ObservationHandler.OnLoginResult() {
						@Override
						public void onLoginResult(int re) {
							loginReturn(re);
							if(!isOnPause){
								if(isPlayBack){
									mVideoPlayBack.resumeOpenPlayBack();
								}else{
									openFormerVideo();
								}
							}
						}
					});
				}
			}
			// The index bar shows as many entries as the current layout allows, limited by the
			// NVR's mediaType.
			if(rg_index_control_play != null){
				rg_index_control_play.showAmount(channelsNum,Global.currentNVRInfo.mediaType);
			}
			// The red dot reflects the stored upgrade state: visible if either the IPC or the NVR
			// status is IS_UPGRADE, hidden otherwise.
			if(Global.currentNVRInfo.mEIPCUpgradeStatue != EUpgradeStatue.IS_UPGRADE
					&& Global.currentNVRInfo.mENVRUpgradeStatue != EUpgradeStatue.IS_UPGRADE){
				img_reddot.setVisibility(View.GONE);
			}else{
				img_reddot.setVisibility(View.VISIBLE);
			}
			// Applies the current orientation layout, since a rotation may have happened while the
			// activity was not in the foreground.
			configurationChanged();
		} catch (Exception e) {
			Logs.i(TAG, "Exception:"+e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isRun stays set while another screen covers this one (settings, say): only back and the
		// left navigation button clear it, so only then does onStop close recordings and log out.
		isShow = false; // no tips while paused
		// All live streams stop on every pause, even while isRun is still true.
		closeAllVideo();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops any playback segment search in progress.
		Global.currentNVRInfo.mSearchRecord.isSearch = false;//是否搜索回放录像片段
		Logs.i(TAG, "onStop isRun=="+isRun);
		if(mGetEventThread != null){
			mGetEventThread.endGetEvent();
			mGetEventThread = null;
		}
		// The audio track is released on every stop and recreated in onResume.
		if(Global.mAudioTrack != null){
			Global.mAudioTrack.release();
		}
		Global.mAudioTrack = null;
		// Playback is closed on every stop so its player thread and downloaded data do not outlive
		// the screen.
		if(isPlayBack && vsrl_play_back != null){
			/**停止回放播放线程，清空之前下载数据**/
			vsrl_play_back.closePlayBack();
		}
		// Recordings close and the NVR logs out only when the user left by back or the left
		// navigation button. With pre-login enabled the session is kept for reuse.
		if(isRun == false){
			// 关闭录像
			if(mVideo_play_control != null){
				mVideo_play_control.closeAllRecode();
			}
			/** 预登陆后在或取 logOutNVR postDelayed LOGOUT_DELAY 处理会先于在onResume方法执行 start**/
			if(!Global.isPreLogin){
				// With pre-login enabled the logout is skipped and the session stays open.
				SyncNVRSDKUtil.sendLoggoutMsg(Global.currentNVRInfo,null);
			}
			/** 预登陆后在或取 logOutNVR postDelayed LOGOUT_DELAY 处理会先于在onResume方法执行 end**/
		}
		LogLevelSet.getInstance().stopCalc();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so this activity is not finished. It stays in the
		// back stack and MainActivity is brought to the front.
		isRun = false;
		Logs.i(TAG, "onBackPressed isRun==false");
		GlobalEvent.getInstance().endGetEvent();
		GlobalEvent.getInstance().removeSDKMessage(mNVREventMsg);
		Intent t = new Intent(BaseVideoLiveActivity.this,
				MainActivity.class);
		// REORDER_TO_FRONT reuses an existing MainActivity instead of starting a new one.
		t.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(t);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Search results are cleared when the activity is destroyed.
		if(Global.currentNVRInfo.mSearchRecord != null){
			Global.currentNVRInfo.mSearchRecord.clearData();
		}
		GlobalEvent.getInstance().removeSDKMessage(mNVREventMsg);
		// isRun is true here only if the activity is destroyed without back or the left navigation
		// button having cleared it. In that case playback is closed and the NVR logged out from
		// here instead.
		if(isRun == true){
			if(isPlayBack && vsrl_play_back != null){
				vsrl_play_back.closePlayBack();
				//销毁当前activity后处于未回放状态
				isPlayBack = false;
			}
			/** 预登陆后在或取 logOutNVR postDelayed LOGOUT_DELAY 处理会先于在onResume方法执行 start**/
			if(!Global.isPreLogin){
				SyncNVRSDKUtil.sendLoggoutMsg(Global.currentNVRInfo,null);
			}
			/** 预登陆后在或取 logOutNVR postDelayed LOGOUT_DELAY 处理会先于在onResume方法执行 end**/
		}
	}

	/**
	 * 单通道播放画面的单击、双击手势
	 */
	public void oneChannelOnClick(){
		// A new detector is made each time so it is bound to the surface's current context.
		gestureDetector = new GestureDetector(vsrl_play_one.getContext(), this);
		gestureDetector.setOnDoubleTapListener(this);
		vsrl_play_one.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true claims the whole touch stream, which the detector needs in order
				// to see the second tap of a double tap.
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
	}

	private void initBaseControl(){
		// The left button works as back; the right button is made visible and opens the NVR
		// settings screen.
		findViewById(R.id.navigate_left).setOnClickListener(this);
		findViewById(R.id.navigate_right).setVisibility(View.VISIBLE);
		findViewById(R.id.navigate_right).setOnClickListener(this);
		navigate_title = (TextView) findViewById(R.id.navigate_title);
		navigate_title.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN changes the log level. Returning false leaves the title's other
				// touch handling in place.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					LogLevelSet.getInstance().setLevel(BaseVideoLiveActivity.this, true);
				}
				return false;
			}
		});
		img_reddot = (ImageView) findViewById(R.id.img_reddot);
		ic_navigation_bar = (FrameLayout) findViewById(R.id.ic_navigation_bar);
		ll_video_live_preview_playback = (LinearLayout) findViewById(R.id.ll_video_live_preview_playback);
		((ImageView) findViewById(R.id.imgv_navigate_right)).setImageResource(R.drawable.sel_bg_navigate_nvr_set);
		ll_all_play = (LinearLayout) findViewById(R.id.ll_all_play);
		ll_play_back_video = (RelativeLayout) findViewById(R.id.ll_play_back_video);
		fl_video_play_control = (FrameLayout) findViewById(R.id.fl_video_play_control);
		// Puts the control bar at the bottom at full screen width with the play-control height.
		// This also sets vWidth and vHeight for dragging.
		setVideoPlayControl();
		tv_video_live_preview = (TextView) findViewById(R.id.tv_video_live_preview);
		tv_video_live_playback = (TextView) findViewById(R.id.tv_video_live_playback);
		tv_video_live_preview.setOnClickListener(this);
		tv_video_live_playback.setOnClickListener(this);
		// Fragments and proxies are created only when null, so the same instances are reused
		// across layout and tab changes.
		if(mVideo_play_control == null){
			mVideo_play_control = new VideoPlayControlFragment();
		}
		// Every channel's audio method starts unknown, as in onResume.
		for (int i = 0; i < Global.MAX_CHANNELS; i++) {
			Global.currentNVRInfo.audioStatue[i]=-1;
		}
		// The play-control fragment is the default content of the control bar.
		SystemUtil.showFragment(BaseVideoLiveActivity.this, R.id.fl_video_play_control,mVideo_play_control , true);
		// Attaches the landscape drag handling to the control bar.
		fl_video_play_control.setOnTouchListener(mOnTouchListener);
		rg_index_control_play = (IndexControlRadioGroup) findViewById(R.id.rg_index_control_play);
		// The single-channel surface is created in code rather than from the layout, and is added
		// to ll_all_play only when one channel is shown.
		vsrl_play_one = new VideoSurfaceRelativeLayout(BaseVideoLiveActivity.this);
		vsrl_play_back = (VideoSurfacePBRelativeLayout) findViewById(R.id.vsrl_play_back);
		if(mPlaybackSearchFragment == null){
			mPlaybackSearchFragment = new PlaybackSearchFragment();
		}
		if(mVideoPlayBack == null){
			// The playback proxy is bound to the surface and search fragment created just above.
			mVideoPlayBack = new VideoPlayBackProxy(BaseVideoLiveActivity.this, vsrl_play_back, mPlaybackSearchFragment);
		}
		if(mIPCUpgrade == null){
			mIPCUpgrade = new VideoIPCUpgradeProxy(BaseVideoLiveActivity.this);
		}
		// Each instance starts in preview mode.
		isPlayBack = false;
	}

	@Override
	public void onClick(View v) {
		// Each landscape control-panel click restarts the 5-second auto-hide. Panels that need the
		// device first check isLogined and show a tip otherwise.
		switch (v.getId()) {
		case R.id.iv_cruise_control_close:
		case R.id.iv_hd_sd_btn_control_close:
		case R.id.iv_hd_sd_control_close:
		case R.id.iv_mirr_flip_control_close:
		case R.id.iv_screen_control_close:
		case R.id.iv_ptz_control_close:
			/** 横竖屏切换 controlViewShowHide start**/
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				// Removing before posting keeps at most one pending hide, so the bar disappears 5
				// s after the last tap, not the first.
				mHideHandler.removeCallbacks(mHideRunnable);
				mHideHandler.postDelayed(mHideRunnable, 5000L);
			}
			/** 横竖屏切换 controlViewShowHide end**/
			SystemUtil.showFragment(BaseVideoLiveActivity.this, R.id.fl_video_play_control,mVideo_play_control , true);
			break;
		case R.id.tv_one_screen:
			// Global.isHardware is set on every layout button before the new layout's streams
			// open.
			Global.isHardware = true;
			/** 横竖屏切换 controlViewShowHide start**/
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				mHideHandler.removeCallbacks(mHideRunnable);
				mHideHandler.postDelayed(mHideRunnable, 5000L);
			}
			/** 横竖屏切换 controlViewShowHide end**/
			if(channelsNum != EMediaType.ONE_CHANNELS.getValue()){
				// Re-selecting the current layout does nothing; otherwise the UI is switched first
				// (streams and recordings closed, channelsNum set) and then the new streams open.
				initScreen();
				choseOneScreenUI();
				openOneScreenVideo();
			}
			break;
		case R.id.tv_four_screen:
			Global.isHardware = true;
			/** 横竖屏切换 controlViewShowHide start**/
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				mHideHandler.removeCallbacks(mHideRunnable);
				mHideHandler.postDelayed(mHideRunnable, 5000L);
			}
			/** 横竖屏切换 controlViewShowHide end**/
			if(channelsNum != EMediaType.FOUR_CHANNELS.getValue()){
				initScreen();
				choseFourScreenUI();
				openFourScreenVideo();
			}
			break;
		case R.id.tv_nine_screen:
			// On one specific device model the nine-tile layout sets Global.isHardware to false;
			// all other models set true.
			if(Build.MODEL.equals("SM-G9200")){
				Global.isHardware = false;
			}else{
				Global.isHardware = true;
			}
			/** 横竖屏切换 controlViewShowHide start**/
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				mHideHandler.removeCallbacks(mHideRunnable);
				mHideHandler.postDelayed(mHideRunnable, 5000L);
			}
			/** 横竖屏切换 controlViewShowHide end**/
			if(channelsNum != EMediaType.NINE_CHANNELS.getValue()){
				initScreen();
				choseNineScreenUI();
				openNineScreenVideo();
			}
			break;
		case R.id.tv_video_live_preview:
			// Only an actual switch between preview and playback rebuilds the UI; clicking the
			// active tab does nothing.
			if(isPlayBack){
				choseBasePreviewUI();
				chosePreviewUI();
			}
			break;
		case R.id.tv_video_live_playback:
			// Tab buttons go through the base setup first and then the subclass-facing chose*UI
			// step.
			if(!isPlayBack){
				choseBasePlaybackUI();
				chosePlaybackUI();
			}
			break;
		case R.id.navigate_left:
			// Same exit path as onBackPressed: clearing isRun makes onStop close recordings and
			// log out.
			isRun = false;
			GlobalEvent.getInstance().endGetEvent();
			GlobalEvent.getInstance().removeSDKMessage(mNVREventMsg);
			Intent t = new Intent(BaseVideoLiveActivity.this,
					MainActivity.class);
			t.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(t);
			break;
		case R.id.navigate_right:
			// Opening settings leaves isRun true, so onStop keeps the login and recordings open.
			Intent t2 = new Intent(this, MyNVRSetActivity.class);
			startActivity(t2);
			break;
			/*横竖屏控制中，高清，标清控制*/
		case R.id.rl_hd:
			/** 横竖屏切换 controlViewShowHide start**/
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				mHideHandler.removeCallbacks(mHideRunnable);
				mHideHandler.postDelayed(mHideRunnable, 5000L);
			}
			/** 横竖屏切换 controlViewShowHide end**/
			if(Global.currentNVRInfo.isLogined()){
				// HD/SD can be changed only when one channel is shown, either one-channel mode or
				// a double-tap expansion.
				if(channelsNum > EMediaType.ONE_CHANNELS.getValue() && !isOneChannel){
					Tip.showBottom(BaseVideoLiveActivity.this, R.string.not_adjusts_hd_sd, 396);
				}else{
					if(mHDSDBtnFragment == null){
						mHDSDBtnFragment = new HDSDBtnControlFragment();
					}
					SystemUtil.showFragment(BaseVideoLiveActivity.this, R.id.fl_video_play_control,mHDSDBtnFragment , true);
				}
			}else{
				Tip.showBottom(BaseVideoLiveActivity.this, R.string.video_live_is_playing, 396);
			}
			break;
			/*横竖屏控制中，镜像、翻转控制*/
		case R.id.rl_mirr_flip:
			/** 横竖屏切换 controlViewShowHide start**/
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				mHideHandler.removeCallbacks(mHideRunnable);
				mHideHandler.postDelayed(mHideRunnable, 5000L);
			}
			/** 横竖屏切换 controlViewShowHide end**/
			if(Global.currentNVRInfo.isLogined()){
				if(mMirrFlipFragment == null){
					mMirrFlipFragment = new MirrFlipControlFragment();
				}
				SystemUtil.showFragment(BaseVideoLiveActivity.this, R.id.fl_video_play_control,mMirrFlipFragment , true);
			}else{
				Tip.showBottom(BaseVideoLiveActivity.this, R.string.video_live_is_playing, 396);
			}
			break;
			/*横竖屏控制中，ptz值控制*/
		case R.id.rl_ptz:
			/** 横竖屏切换 controlViewShowHide start**/
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				mHideHandler.removeCallbacks(mHideRunnable);
				mHideHandler.postDelayed(mHideRunnable, 5000L);
			}
			/** 横竖屏切换 controlViewShowHide end**/
			if(Global.currentNVRInfo.isLogined()){
				// PTZ needs pan/tilt or zoom support on the current channel. Cruise, below, needs
				// pan/tilt.
				if(Global.currentNVRInfo.ptFlag[currChannel] == 0 && Global.currentNVRInfo.zoomFlag[currChannel] == 0){
					Tip.showBottom(BaseVideoLiveActivity.this, R.string.no_support_function, 396);
				}else{
					if(mPTZFragment == null){
						mPTZFragment = new PTZControlFragment();
					}
					SystemUtil.showFragment(BaseVideoLiveActivity.this, R.id.fl_video_play_control,mPTZFragment , true);
				}
			}else{
				Tip.showBottom(BaseVideoLiveActivity.this, R.string.video_live_is_playing, 396);
			}
			break;
			/*横竖屏控制中，巡航控制*/
		case R.id.rl_cruise:
			/** 横竖屏切换 controlViewShowHide start**/
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				mHideHandler.removeCallbacks(mHideRunnable);
				mHideHandler.postDelayed(mHideRunnable, 5000L);
			}
			/** 横竖屏切换 controlViewShowHide end**/
			if(Global.currentNVRInfo.isLogined()){
				// Cruise requires only the pan/tilt flag.
				if(Global.currentNVRInfo.ptFlag[currChannel] == 0){
					Tip.showBottom(BaseVideoLiveActivity.this, R.string.no_support_function, 396);
				}else{
					if(mCruiseFragment == null){
						mCruiseFragment = new CruiseControlFragment();
					}
					SystemUtil.showFragment(BaseVideoLiveActivity.this, R.id.fl_video_play_control,mCruiseFragment , true);
				}
			}else{
				Tip.showBottom(BaseVideoLiveActivity.this, R.string.video_live_is_playing, 396);
			}
			break;
			/*横竖屏控制中，多通道*/
		case R.id.rl_multi_channel:
			/** 横竖屏切换 controlViewShowHide start**/
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				mHideHandler.removeCallbacks(mHideRunnable);
				mHideHandler.postDelayed(mHideRunnable, 5000L);
			}
			/** 横竖屏切换 controlViewShowHide end**/
			if(Global.currentNVRInfo.isLogined()){
				if(mMultiChannelFragment == null){
					mMultiChannelFragment = new MultiChannelControlFragment();
				}
				SystemUtil.showFragment(BaseVideoLiveActivity.this, R.id.fl_video_play_control,mMultiChannelFragment , true);
			}else{
				Tip.showBottom(BaseVideoLiveActivity.this, R.string.video_live_is_playing, 396);
			}
			break;
		}
	}

	private void initScreen(){
		// The screen buttons are read from mMultiChannelFragment's view, so that fragment must
		// already be built. choseFourScreenUI and choseNineScreenUI use these fields without null
		// checks.
		tv_one_screen = (TextView) mMultiChannelFragment.vMultiChannelView.findViewById(R.id.tv_one_screen);
		tv_four_screen = (TextView) mMultiChannelFragment.vMultiChannelView.findViewById(R.id.tv_four_screen);
		tv_nine_screen = (TextView) mMultiChannelFragment.vMultiChannelView.findViewById(R.id.tv_nine_screen);
	}
	
	private void choseOneScreenUI() {
		// Streams and recordings stop before channelsNum changes, so closing works on the old
		// layout. Selection then resets to channel 0.
		isOneChannel = false;
		// 关闭播放线程
		closeAllVideo();
		// 关闭录像
		if(mVideo_play_control != null){
			mVideo_play_control.closeAllRecode();
		}
		// channelsNum must be set before setPortraitVideoPlaySize, which reads it to choose the
		// height formula.
		channelsNum = EMediaType.ONE_CHANNELS.getValue();
		if(BaseVideoLiveActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			setPortraitVideoPlaySize();
		}
		rg_index_control_play.showAmount(EMediaType.ONE_CHANNELS.getValue(),Global.currentNVRInfo.mediaType);
		rg_index_control_play.choseIndex(0);
		currChannel = 0;
		// The one-screen path checks each button for null, unlike the four- and nine-screen paths.
		if(tv_one_screen != null){
			tv_one_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.one_screen_seleced, 0, 0);
		}
		if(tv_four_screen != null){
			tv_four_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.full_screen_nor, 0, 0);
		}
		if(tv_nine_screen != null){
			tv_nine_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nine_screen_nor, 0, 0);
		}
		if(mVideo_play_control != null){
			mVideo_play_control.setRecodeIsEable();
			mVideo_play_control.setPtzIsAble(0);
		}
	}

	private void choseFourScreenUI() {
		// Same sequence as the one-screen switch. Audio mode 0 is also set because multi-tile
		// layouts have no per-channel audio button.
		isOneChannel = false;
		closeAllVideo();
		// 关闭录像
		if(mVideo_play_control != null){
			mVideo_play_control.closeAllRecode();
		}
		channelsNum = EMediaType.FOUR_CHANNELS.getValue();
		if(BaseVideoLiveActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			setPortraitVideoPlaySize();
		}
		rg_index_control_play.showAmount(EMediaType.FOUR_CHANNELS.getValue(),Global.currentNVRInfo.mediaType);
		rg_index_control_play.choseIndex(0);
		currChannel = 0;
		// These three fields must have been set by initScreen.
		tv_one_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.one_screen_nor, 0, 0);
		tv_four_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.full_screen_selected, 0, 0);
		tv_nine_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nine_screen_nor, 0, 0);
		if(mVideo_play_control != null){
			mVideo_play_control.setRecodeIsEable();
			mVideo_play_control.setPtzIsAble(currChannel);
			mVideo_play_control.setAudioUI(0);
		}
	}

	private void choseNineScreenUI() {
		isOneChannel = false;
		closeAllVideo();
		// 关闭录像
		if(mVideo_play_control != null){
			mVideo_play_control.closeAllRecode();
		}
		channelsNum = EMediaType.NINE_CHANNELS.getValue();
		if(BaseVideoLiveActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			setPortraitVideoPlaySize();
		}
		rg_index_control_play.showAmount(EMediaType.NINE_CHANNELS.getValue(),Global.currentNVRInfo.mediaType);
		rg_index_control_play.choseIndex(0);
		currChannel = 0;
		tv_one_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.one_screen_nor, 0, 0);
		tv_four_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.full_screen_nor, 0, 0);
		tv_nine_screen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nine_screen_selected, 0, 0);
		if(mVideo_play_control != null){
			mVideo_play_control.setRecodeIsEable();
			mVideo_play_control.setPtzIsAble(currChannel);
			mVideo_play_control.setAudioUI(0);
		}
	}
	
	private void choseBasePreviewUI(){
		// Restores the preview tab styling and puts the play-control fragment back at the bottom
		// of the screen.
		tv_video_live_preview.setBackgroundResource(R.drawable.video_tabmenu_left_selected);
		tv_video_live_preview.setTextColor(getResources().getColor(R.color.text_white));
		tv_video_live_playback.setBackgroundResource(R.drawable.video_tabmenu_right_nor);
		tv_video_live_playback.setTextColor(getResources().getColor(R.color.bg_main));
		if(mVideo_play_control == null){
			mVideo_play_control = new VideoPlayControlFragment();
		}
		// The control bar gets full screen width and the play-control height, aligned to the
		// bottom.
		int tmpHeight = getResources().getDimensionPixelOffset(R.dimen.video_live_play_control_height);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Global.screenWidth,tmpHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		fl_video_play_control.setLayoutParams(lp);
		SystemUtil.showFragment(BaseVideoLiveActivity.this, R.id.fl_video_play_control,mVideo_play_control , true);
		ll_all_play.setVisibility(View.VISIBLE);
		rg_index_control_play.setVisibility(View.VISIBLE);
		ll_play_back_video.setVisibility(View.GONE);
		ll_play_back_video.removeAllViews();
		// When coming from playback, the playback is closed and live video reopened before
		// isPlayBack is cleared.
		if(isPlayBack){
			/**将窗口播放状态时间置空，清空播放器数据（暂停状态）**/
			mVideoPlayBack.closePlayBack();
			openFormerVideo();
			/**销毁当前activity后处于未回放状态**/
			isPlayBack = false;
		}
	}
	
	private void choseBasePlaybackUI(){
		// Any pending segment search is cancelled before deciding whether playback can start.
		Global.currentNVRInfo.mSearchRecord.isSearch = false;
		// Without a login the tab stays on preview and only a tip is shown.
		if(!Global.currentNVRInfo.isLogined()){
			Tip.showBottom(BaseVideoLiveActivity.this, R.string.is_logining, 396);
		}else{
			/**非播放状态定义 回放播放控制条，控制条背景、按钮控制**/
			isPlayBack = true;
			// isPlayBack is set before the layout changes, so configurationChanged and handler
			// messages already see playback mode.
			tv_video_live_preview.setBackgroundResource(R.drawable.video_tabmenu_left_nor);
			tv_video_live_preview.setTextColor(getResources().getColor(R.color.bg_main));
			tv_video_live_playback.setBackgroundResource(R.drawable.video_tabmenu_right_selected);
			tv_video_live_playback.setTextColor(getResources().getColor(R.color.text_white));
			if(mPlaybackSearchFragment == null){
				mPlaybackSearchFragment = new PlaybackSearchFragment();
			}
			RelativeLayout.LayoutParams  lp = new RelativeLayout.LayoutParams(Global.screenWidth,RelativeLayout.LayoutParams.MATCH_PARENT);
			// The search fragment sits below the playback video with a 24 dp top margin and fills
			// the rest of the height.
			lp.topMargin = DisplayUtil.dip2px(BaseVideoLiveActivity.this,24);
			lp.addRule(RelativeLayout.BELOW, R.id.ll_play_back_video); 
			fl_video_play_control.setLayoutParams(lp);
			SystemUtil.showFragment(BaseVideoLiveActivity.this, R.id.fl_video_play_control,mPlaybackSearchFragment , true);
			ll_all_play.setVisibility(View.GONE);
			// Removing the live tiles detaches vsrl_play_one as well.
			ll_all_play.removeAllViews();
			rg_index_control_play.setVisibility(View.GONE);
			
			ll_play_back_video.setVisibility(View.VISIBLE);
			ll_play_back_video.removeAllViews();
			// The playback surface is detached and added again so it is the only child of the
			// playback container.
			ll_play_back_video.addView(vsrl_play_back);
			vsrl_play_back.setVisibility(View.VISIBLE);
			// Live streams close before playback resumes, so both do not run together.
			closeAllVideo();
			if(isPlayBack){
				mVideoPlayBack.resumeOpenPlayBack();
			}
		}
	}

	private void getIPCListResult(String mQCMsgData) {
		// Only replies containing getIPCList are handled; others are ignored.
		if(mQCMsgData != null && mQCMsgData.contains("getIPCList")){
			IPCListModel mIPCListModel = ParseNVRReturn.cgiIPCList(mQCMsgData);
			if(mIPCListModel != null){
				// Records that this channel's reply has arrived; the upgrade check waits until
				// every channel bit is set.
				FLAG_GET_IPC_LIST |= (1 << mIPCListModel.chnnl);
				// A disabled channel is marked NO_DEVICE whatever its reported status; an enabled
				// one takes the status from the reply.
				if (mIPCListModel.isEnable == 0){
					Global.currentNVRInfo.mNVRChannelsStatus[mIPCListModel.chnnl].isOnLine = EOnLine.NO_DEVICE.getValue();
				}else{
					Global.currentNVRInfo.mNVRChannelsStatus[mIPCListModel.chnnl].isOnLine = mIPCListModel.status;
				}
				/** IPC固件升级刷新数据赋值 start**/
				Global.currentNVRInfo.appver[mIPCListModel.chnnl] = mIPCListModel.appver;
				Global.currentNVRInfo.sysver[mIPCListModel.chnnl] = mIPCListModel.sysver;
				/** IPC固件升级刷新数据赋值 end**/
			}
			/** IPC固件升级处理 start**/
			if(isGetKitIPCModModel && FLAG_GET_IPC_LIST == (NVRMath.powerMethod(Global.currentNVRInfo.mediaType)-1)){
				// The IPC version query starts only if IPC upgrade is supported and has not been
				// fetched yet.
				if(UpgradeUtil.isSupportIPCUpgrade(Global.currentNVRInfo)
						&& Global.currentNVRInfo.mEIPCUpgradeStatue == EUpgradeStatue.NO_GET_UPGRADE){
					mIPCUpgrade.setGetVerResult(new VideoIPCUpgradeProxy.IGetVerResult() {
						@Override
						public void onGetResult() {
							if(UpgradeUtil.isIPCUpgrade(Global.currentNVRInfo)){
								setRedDotVisibility(View.VISIBLE);
							}
						}
					});
					mIPCUpgrade.getIPCUpgrade();
				}
			}
			/** IPC固件升级处理 end**/
		}
	}
	
	private void getDevInfo(String mQCMsgData) {
		// Only replies containing getDevInfo are handled.
		if(mQCMsgData != null && mQCMsgData.contains("getDevInfo")){
			Logs.i(TAG, "EventID.NVR_CGI_INFO:getDevInfo");
			DevInfoModel devInfo = ParseNVRReturn.cgiDevInfo(mQCMsgData);
			if(devInfo != null){
				Logs.i(TAG, "get dev info succ");
				// The device name is synced to the local table only for the CN zone, and only when
				// it differs from the stored name.
				if (Account.getInstance().getZone() == EFosCloudZone.CN) {
					if (devInfo.devName != null && !devInfo.devName.equals(Global.currentNVRInfo.devName)) {
						Global.currentNVRInfo.devName = devInfo.devName;
						DBHelper db = DBHelper.getInstance(BaseVideoLiveActivity.this);
						db.updateDevName(devInfo.devName, Global.currentNVRInfo,"tab_nvrinfo_cn");
						if (Global.currentNVRInfo.devName != null) {
							navigate_title.setText(Global.currentNVRInfo.devName);
						}
					}
				}
				/** IPC固件升级处理 拿到当前微软件版本号，每次登陆获取一次，不需要每次进界面都取**/
				Global.currentNVRInfo.firmwareVersion = devInfo.firmwareVersion;
				// Firmware and hardware versions are stored before the NVR upgrade check.
				// onNVREventAbilityResp also reads them.
				Global.currentNVRInfo.hardwareVersion = devInfo.hardwareVersion;
				/** IPC固件升级处理 拿到当前微软件版本号，每次登陆获取一次，不需要每次进界面都取**/
				String currVersion = Global.currentNVRInfo.hardwareVersion+"_"+Global.currentNVRInfo.firmwareVersion;
				/** 获取nvr最新版本号 start**/
				if(UpgradeUtil.isSupportNVRUpgrade(Global.currentNVRInfo) && Global.currentNVRInfo.mENVRUpgradeStatue == EUpgradeStatue.NO_GET_UPGRADE){
					// The version is sent as hardware and firmware joined by an underscore; for
					// example hardware "H1" and firmware "2.1" give "H1_2.1". Submitted only while
					// the NVR status is still NO_GET_UPGRADE.
					Global.es.submit(new GetUpgradeFirmwareRunnable(BaseVideoLiveActivity.this, Global.currentNVRInfo.productType, currVersion, currHandler));
				}
				/** 获取nvr最新版本号 end**/
			}
		}
	}
	
	private void getKitIPCModModel(String mQCMsgData){
		if(mQCMsgData != null && mQCMsgData.contains("GetKitIPCMod")){
			// The flag is set before parsing, so the ability-change and IPC-list paths may start
			// the IPC check once all channel bits are in.
			isGetKitIPCModModel = true;
			/** IPC固件升级处理 start**/
			Global.currentNVRInfo.mKitIPCModModel = ParseNVRReturn.CGIGetKitIPCModPara(mQCMsgData);
			// Unlike the other two trigger points, this one does not test mEIPCUpgradeStatue
			// before querying.
			if(UpgradeUtil.isSupportIPCUpgrade(Global.currentNVRInfo) && FLAG_GET_IPC_LIST == (NVRMath.powerMethod(Global.currentNVRInfo.mediaType)-1)){
				mIPCUpgrade.setGetVerResult(new VideoIPCUpgradeProxy.IGetVerResult() {
					@Override
					public void onGetResult() {
						if(UpgradeUtil.isIPCUpgrade(Global.currentNVRInfo)){
							setRedDotVisibility(View.VISIBLE);
						}
					}
				});
				mIPCUpgrade.getIPCUpgrade();
			}
			/** IPC固件升级处理 end**/
		}
	}
	
	public void setRedDotVisibility(int Visibility){
		// Shows the upgrade red dot. onResume hides it again when neither upgrade status is
		// IS_UPGRADE.
		img_reddot.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Handles a login result code. On 0 it queues, on Global.es, getDevInfo, one getIPCList and
	 * one getAudioMethod per channel from 0 to mediaType-1, and GetKitIPCMod; their replies arrive
	 * through the callbacks. Specific failure codes show tips, force a logout or prompt for new
	 * credentials. Any other code triggers an automatic re-login while isRun holds and retries
	 * remain.
	 */
	private void loginReturn(int _result) {
		/** 获取IPC list标志为 start**/
		isGetKitIPCModModel = false;
		FLAG_GET_IPC_LIST = 0;
		/** 获取IPC list标志为 end**/
		if (_result == 0) {
			// Device info is queued first; its reply may trigger the NVR firmware lookup.
			Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, CGICmdList.getDevInfoCmd(), new SendCGICmdThread.OnCGIResult() {
				@Override
				public void onCGIResult(int re, String mQCMsgData) {
					getDevInfo(mQCMsgData);
				}
			}));
			/* 手机获取多个通道现在状态 start **/
			for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
				// One getIPCList per channel, for channels 0 to mediaType-1; their replies fill
				// FLAG_GET_IPC_LIST.
				Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, CGICmdList.getIPCListCmd(i),
						new SendCGICmdThread.OnCGIResult() {
							@Override
							public void onCGIResult(int re, String mQCMsgData) {
								getIPCListResult(mQCMsgData);
							}
						}));
			}
			/* 手机获取多个通道现在状态 end **/
			/* 获取当前NVR各通道所支持的音频编码方式，，是否注册 start **/
			for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
				// This overload passes the channel index through to the callback. The reply's own
				// chnnl tag is what selects the audioStatue entry.
				Global.es.submit(new SendCGICmdThread(i, Global.currentNVRInfo, CGICmdList.getAudioMethodCmd(i), new SendCGICmdThread.OnCGIResult1() {
					@Override
					public void onCGIResult(int channel, int re, String mQCMsgData) {
						try {
							int chnnl =-1;
							if(mQCMsgData != null && mQCMsgData.contains("getAudioMethod")){
								String result = ParseNVRReturn.getResult(mQCMsgData);
								if(mQCMsgData.contains("<chnnl>") && mQCMsgData.contains("</chnnl>") && result.equals("0")){
									// The offsets 7 and 8 skip the opening tags. For example,
									// "<chnnl>2</chnnl>" with "<method>0</method>" gives chnnl 2
									// and audioStatue[2] = 0. Parse failures land in the catch
									// below and are only printed.
									chnnl = Integer.parseInt(mQCMsgData.substring(mQCMsgData.indexOf("<chnnl>")+7, mQCMsgData.indexOf("</chnnl>")));
									Global.currentNVRInfo.audioStatue[chnnl] = Integer.parseInt(mQCMsgData.substring(mQCMsgData.indexOf("<method>")+8, mQCMsgData.indexOf("</method>")));
								}
								if(result != null){
									// The button changes only for the selected channel, when its
									// method is 0 and no 2285 message has already set audio state.
									if(currChannel == chnnl && Global.currentNVRInfo.audioStatue[chnnl] == 0 && isGetAudioData == false){
										if((channelsNum == 1) || isOneChannel){
											if(Global.currentNVRInfo.audioStatue[chnnl] == 0){
												if(Global.currentNVRInfo.isOnAudio){
													mVideo_play_control.setAudioUI(1);
												}else{
													mVideo_play_control.setAudioUI(2);
												}
											}else if(Global.currentNVRInfo.audioStatue[chnnl] == -3){
												mVideo_play_control.setAudioUI(0);
											}
										}else{
											mVideo_play_control.setAudioUI(0);
										}
										// A non-zero result resets the button to mode 0 when it
										// reaches this point.
										if(isGetAudioData == false && !result.equals("0")){
											mVideo_play_control.setAudioUI(0);
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}));
			}
			/* 获取当前NVR各通道所支持的音频编码方式，，是否注册 end **/
			/** IPC固件升级处理 获取KitIPCMod start**/
			Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo, CGICmdList.GetKitIPCModCmd(), new SendCGICmdThread.OnCGIResult() {
				@Override
				public void onCGIResult(int re, String mQCMsgData) {
					getKitIPCModModel(mQCMsgData);
				}
			}));
			/** IPC固件升级处理 获取KitIPCMod end**/
		} else if (_result == 4) {
			// Codes 4 and 3 only show a tip, and only while isShow holds.
			if (isShow) {
				Tip.showBottom(BaseVideoLiveActivity.this,R.string.access_deny, 396);
			}
		} else if (_result == 3) {
			if (isShow) {
				Tip.showBottom(BaseVideoLiveActivity.this, R.string.exceed_max_user, 396);
			}
		} else if (_result == 15
				|| _result == 13
				|| _result == 16
				|| _result == 2) {
			// These credential codes show a tip and log out, then open the user/password popup
			// after 2000 ms on currHandler.
			Tip.showBottom(BaseVideoLiveActivity.this, R.string.user_pwd_is_error, 396);
			SyncNVRSDKUtil.sendLoggoutMsg(Global.currentNVRInfo, null);
			currHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					userPwdError();//密码错误重新输入界面
				}
			}, 2000);
		} else if (_result == 17) {
			// Code 17 logs out and shows a tip with no retry.
			Tip.showBottom(BaseVideoLiveActivity.this, R.string.user_is_locked, 396);
			SyncNVRSDKUtil.sendLoggoutMsg(Global.currentNVRInfo, null);
		} else if (isRun && loginRetryCount <= MAX_LOGIN_TIME) {
			// The listener is registered before the login is sent, so the result cannot arrive
			// before it is listened for. It feeds back into loginReturn, giving a retry loop
			// bounded by loginRetryCount.
			Global.currentNVRInfo.addOnLoginResult(new ObservationHandler.OnLoginResult() {
				@Override
				public void onLoginResult(int re) {
					loginReturn(re);
					if(!isOnPause){
						if(isPlayBack){
							mVideoPlayBack.resumeOpenPlayBack();
						}else{
							openFormerVideo();
						}
					}
				}
			});
			SyncNVRSDKUtil.sendLoginMsg(Global.currentNVRInfo,currHandler);
			// The count is bumped after sending; see the field for the bound.
			loginRetryCount ++;
		} else {
			// Reached when retries are used up or the user has left (isRun false).
			if (isShow) {
				Tip.showBottom(BaseVideoLiveActivity.this,R.string.login_fail, 396);
			}
		}
	}

	/**
	 * 用户名、密码修改
	 */
	private void userPwdError() {
		// A fresh view is inflated each time, so fields start empty.
		username_pwd = ((LayoutInflater) this.getSystemService(
				LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.username_pwd, null, true);
		// A popup is created only when pwEdit is null; OK and cancel clear it so the next error
		// builds a new one.
		if (pwEdit == null) {
			pwEdit = new PopupWindow(username_pwd, RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT, true);
		}
		// The back key closes the popup without clearing pwEdit; a kept popup takes the new view here.
		pwEdit.setContentView(username_pwd);
		pwEdit.setAnimationStyle(R.style.AnimFade);
		// The popup is anchored to its own content view, centred, and is focusable so the fields
		// take input.
		pwEdit.showAtLocation(username_pwd, Gravity.CENTER, 0, 0);

		username_pwd.findViewById(R.id.tv_username_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The username and password are read at click time from the popup's
							// current view.
							final String _ipcuser = ((EditText) BaseVideoLiveActivity.this.username_pwd.findViewById(R.id.et_username_user))
									.getText().toString();
							final String _pwd = (((PassWordInput) BaseVideoLiveActivity.this.username_pwd
									.findViewById(R.id.et_username_pwd))).et_password_input
									.getText().toString();

							// The credentials are put on a copy, so Global.currentNVRInfo keeps
							// its old user and password unless the update succeeds.
							final NVRInfo t = Global.currentNVRInfo.clone();
							t.user = _ipcuser;
							t.pwd = _pwd;
							// In the CN zone the credentials are written to the local table with
							// CodeCipher and login is retried at once. Elsewhere the server update
							// must succeed first.
							if (Account.getInstance().getZone() == EFosCloudZone.CN) {
								DBHelper db = DBHelper.getInstance(BaseVideoLiveActivity.this);
								// Rows are matched on the encrypted MAC, so the stored MAC must be
								// encrypted the same way.
								db.execSQL("update tab_nvrinfo_cn set user=" + "'"
										+ CodeCipher.encrypt(_ipcuser) + "'"
										+ ",pwd=" + "'"
										+ CodeCipher.encrypt(_pwd) + "'"
										+ " where mac="
										+ "'"
										+ CodeCipher.encrypt(Global.currentNVRInfo.mac) + "'");

								Global.currentNVRInfo.user = _ipcuser;
								Global.currentNVRInfo.pwd = _pwd;
								SyncNVRSDKUtil.sendLoginMsg(Global.currentNVRInfo,currHandler);
							} else {
								// UpdateUsrInfoRunnable is given the modified copy; its result
								// comes back through onResult.
								Global.es.submit(new UpdateUsrInfoRunnable(BaseVideoLiveActivity.this,t, currHandler,  new UpdateUsrInfoRunnable.OnUpdateInfoResult() {
													@Override
													public void onResult(int re) {
														// Only re == 0 stores the new credentials locally
														// and logs in again; any other value shows set_fail
														// and leaves them unchanged.
														if (re == 0) {
															DBHelper db = DBHelper.getInstance(BaseVideoLiveActivity.this);
															db.execSQL("update tab_nvrinfo set user="
																			+ "'"
																			+ CodeCipher.encrypt(_ipcuser)
																			+ "'"
																			+ ",pwd="
																			+ "'"
																			+ CodeCipher.encrypt(_pwd)
																			+ "'"
																			+ " where mac="
																			+ "'"
																			+ CodeCipher.encrypt(Global.currentNVRInfo.mac)
																			+ "'");

															Global.currentNVRInfo.user = _ipcuser;
															Global.currentNVRInfo.pwd = _pwd;
															SyncNVRSDKUtil.sendLoginMsg(Global.currentNVRInfo,currHandler);
														} else {
															Tip.showBottom(
																	BaseVideoLiveActivity.this,
																	R.string.set_fail,
																	396);
														}
													}
												}));
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The popup closes and pwEdit is cleared whether or not an exception
							// was thrown.
							if (pwEdit != null) {
								pwEdit.dismiss();
							}
							pwEdit = null;
						}
					}
				});
		((PassWordInput) username_pwd.findViewById(R.id.et_username_pwd)).setPasswordInput(R.string.password);
		username_pwd.findViewById(R.id.tv_username_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel closes the popup without a new login attempt.
						if (pwEdit != null) {
							pwEdit.dismiss();
						}
						pwEdit = null;
					}
				});

	}

	/** 控制播放界面 start**/
	/** 横竖屏切换 controlViewShowHide start**/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The layout is updated for the new orientation before the control bar is shown or hidden.
		configurationChanged();
		if(BaseVideoLiveActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			// In landscape the bar fades in and animShow schedules its hide.
			animShow(fl_video_play_control);
		}else if(BaseVideoLiveActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			if(fl_video_play_control != null)
			{
				// In portrait any pending hide is cancelled and the bar stays visible.
				mHideHandler.removeCallbacks(mHideRunnable);
				fl_video_play_control.removeCallbacks(mHideRunnable);
				fl_video_play_control.setVisibility(View.VISIBLE);
			}
		}
		// super is called after the layout work.
		super.onConfigurationChanged(newConfig);
	}

	private void configurationChanged(){
		// Landscape hides the title bar and tabs and stretches both video containers to full
		// screen.
		if(BaseVideoLiveActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Fullscreen is applied with setFlags; portrait clears it by editing the window
			// attributes.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			ic_navigation_bar.setVisibility(View.GONE);
			ll_video_live_preview_playback.setVisibility(View.GONE);
			mVideoPlayBack.setPlayPauseUIVisible();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			ll_all_play.setLayoutParams(lp);
			ll_play_back_video.setLayoutParams(lp);
			if(vsrl_play_back != null && vsrl_play_back.vsv_video_play_pb != null && isPlayBack){
				// The playback surface position is refreshed four times, at 128, 256, 512 and 1024
				// ms after the change, each on the UI thread.
				updateSize(128,true);
				updateSize(256,true);
				updateSize(512,true);
				updateSize(1024,true);
			}
		}else if(BaseVideoLiveActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// Only the FLAG_FULLSCREEN bit is cleared and the other window flags are kept;
			// FLAG_LAYOUT_NO_LIMITS is cleared next.
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			// Drag coordinates reset, since portrait has no dragging and the bar goes back to its
			// fixed bottom position.
			lastX = 0;
			lastY = 0;
			ic_navigation_bar.setVisibility(View.VISIBLE);
			ll_video_live_preview_playback.setVisibility(View.VISIBLE);
			setPortraitVideoPlaySize();
			// The bottom-aligned bar layout is restored first; in playback mode it is then
			// replaced by the below-video layout and the search fragment.
			setVideoPlayControl();
			if(isPlayBack){
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Global.screenWidth,RelativeLayout.LayoutParams.MATCH_PARENT);
				lp.topMargin = DisplayUtil.dip2px(BaseVideoLiveActivity.this,24);
				lp.addRule(RelativeLayout.BELOW, R.id.ll_play_back_video); 
				fl_video_play_control.setLayoutParams(lp);
				SystemUtil.showFragment(BaseVideoLiveActivity.this, R.id.fl_video_play_control,mPlaybackSearchFragment , true);
			}
			// In portrait the playback surface is refreshed only when it is not playing; in
			// landscape it is refreshed whenever playback is the active mode.
			if(vsrl_play_back != null && vsrl_play_back.vsv_video_play_pb != null && vsrl_play_back.isPlay == false && isPlayBack){
				updateSize(128,false);
				updateSize(256,false);
				updateSize(512,false);
				updateSize(1024,false);
			}
		}
	}
	
	//delayMillis毫秒后执行run函数；
	private void updateSize(int time,final boolean isfullScreen){
		// Each call creates its own Timer, whose task runs once after the given delay.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's thread, so the view is touched through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						vsrl_play_back.vsv_video_play_pb.refreshPosition(isfullScreen);
					}
				});
				
			}
		};
		// schedule with a single delay runs the task once after time milliseconds.
		timer.schedule(task, time);
	}
	
	private void setVideoPlayControl() {
		// Also fixes the size that mOnTouchListener uses when building drag layout params.
		vWidth = Global.screenWidth;
		vHeight = (int) getResources().getDimension(R.dimen.video_live_play_control_height);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(vWidth,vHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		fl_video_play_control.setLayoutParams(lp);
	}

	protected void setPortraitVideoPlaySize() {
		// Height keeps 16:9 tiles across the screen width, plus the separator lines. For example,
		// with width 1080 and lines of 4 px: one channel 1080*9/16 = 607; four channels
		// (1076/2)*9/16*2+4 = 609; nine channels (1072/3)*9/16*3+8 = 611.
		int playHeight = 0;
		int playWidth = DisplayUtil.getScreenWidth(BaseVideoLiveActivity.this);
		if(channelsNum == EMediaType.ONE_CHANNELS.getValue()){
			playHeight = (int) (playWidth * 9.0f / 16.0f);
		}else if(channelsNum == EMediaType.FOUR_CHANNELS.getValue()){
			int lineWidth = getResources().getDimensionPixelSize(R.dimen.septal_line_big);
			playHeight = (int) ((playWidth-lineWidth) / 2.0f * 9.0f / 16.0f * 2.0f+lineWidth);
		}else if(channelsNum == EMediaType.NINE_CHANNELS.getValue()){
			int lineWidth = getResources().getDimensionPixelSize(R.dimen.septal_line_big);
			playHeight = (int) ((playWidth-lineWidth*2) / 3.0f * 9.0f / 16.0f * 3.0f+lineWidth*2);
		}else{
			playHeight = (int) (playWidth * 9.0f / 16.0f);
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(playWidth, playHeight);
		// Both the live and playback containers sit below the tab row with the same gap and size.
		lp.topMargin = (int) getResources().getDimension(R.dimen.video_live_chose_interval_play);
		lp.addRule(RelativeLayout.BELOW, R.id.ll_video_live_preview_playback); 
		ll_all_play.setLayoutParams(lp);
		ll_play_back_video.setLayoutParams(lp);
	}

	private void animHide(View v){
		// The fade is attached with setAnimation and the view is set GONE at once.
		AlphaAnimation animation = new AlphaAnimation(1.0f,0.0f);
        animation.setDuration(500);
        v.setAnimation(animation);
        // GONE also removes the bar from layout.
        v.setVisibility(View.GONE);
	}
	
	private void animShow(View v){
		AlphaAnimation animation = new AlphaAnimation(0.0f,1.0f);
		animation.setDuration(500);
		v.setAnimation(animation);
		v.setVisibility(View.VISIBLE);
		// Every show schedules a hide 5 s later, replacing any earlier pending hide.
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, 5000L);
	}
	
	/**
	 * 隐藏或显示控制台
	 */
	public void controlViewShowHide() {
		if(fl_video_play_control != null){
			// Taps do nothing in playback mode; the bar stays as it is.
			if(isPlayBack){
				return;
			}
			// Landscape toggles the bar with fades; portrait forces it visible and cancels the
			// hide.
			if(BaseVideoLiveActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				if (fl_video_play_control.getVisibility() == View.VISIBLE) {
					animHide(fl_video_play_control);
				} else {
					animShow(fl_video_play_control);
				}
			}else{
				mHideHandler.removeCallbacks(mHideRunnable);
				fl_video_play_control.removeCallbacks(mHideRunnable);
				fl_video_play_control.setVisibility(View.VISIBLE);
			}
		}
	}
	/** 横竖屏切换 controlViewShowHide end**/

	
	/**
	 * 通道改变，需要刷新UI
	 * @param mChannel
	 */
	public void refreshStatueUI(int mChannel){
		// The audio flag resets on every channel change so the next getAudioMethod reply or 2285
		// message can set the button.
		if (mVideo_play_control != null) {
			mVideo_play_control.showRecordStatue();
			isGetAudioData = false;
			if((channelsNum == 1) || isOneChannel){
				// audioStatue 0 shows mode 1 or 2 by isOnAudio. -3 and the unknown -1 show mode 0
				// until getAudioMethod answers.
				if(Global.currentNVRInfo.audioStatue[currChannel] == 0){
					if(Global.currentNVRInfo.isOnAudio){
						mVideo_play_control.setAudioUI(1);
					}else{
						mVideo_play_control.setAudioUI(2);
					}
				}else if(Global.currentNVRInfo.audioStatue[currChannel] == -3){
					mVideo_play_control.setAudioUI(0);
				}else{
					/**需要获取getAudioMethod**/
					mVideo_play_control.setAudioUI(0);
				}
			}else{
				mVideo_play_control.setAudioUI(0);
			}
		}
		/** 横竖屏控制UI初始化界面 start**/
		if(mMirrFlipFragment != null){
			// Panels that already exist reload their state for mChannel; panels not yet created
			// are skipped.
			mMirrFlipFragment.getMirrorFlipConfig();
		}
		if(mPTZFragment != null){
			mPTZFragment.isSupportPTZUI(mChannel);
			mPTZFragment.isSupportZoomUI(mChannel);
		}
		if(mCruiseFragment != null){
			mCruiseFragment.isSupportCruiseUI(mChannel);
		}
		if(mHDSDBtnFragment != null){
			mHDSDBtnFragment.setHDSDUI(Global.currentNVRInfo.mEResolution);
		}
		/** 横竖屏控制UI初始化界面 end**/
	}
	
	/**
	 * 当前多通道播放任务，视频停止返回队列，停止所有录像
	 */
	protected void stopPreChannelRecord() {
		// Every channel up to mediaType is set to NO_RECORDING, even when no play-control fragment
		// was there to stop it.
		for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
			if (Global.currentNVRInfo.mNVRChannelsStatus[i].recordStatue == ERecordStatue.IS_RECORDING
					.getValue()) {
				if (mVideo_play_control != null) {
					mVideo_play_control.stopRecord(i, null);
			}
			}
			// Recording state is cleared whether or not stopRecord ran.
			Global.currentNVRInfo.mNVRChannelsStatus[i].recordStatue = ERecordStatue.NO_RECORDING
					.getValue();
		}
	}
	
	protected void setCurrChannelPlay() {
		// Landscape fills the screen; portrait uses one 16:9 tile at screen width, for example
		// 1080 by 607.
		if(BaseVideoLiveActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			ll_all_play.setLayoutParams(lp);
		}else 
			if(BaseVideoLiveActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			int scWidth = DisplayUtil.getScreenWidth(BaseVideoLiveActivity.this);
			int scHeight = (int) (scWidth * 9.0f / 16.0f);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scWidth, scHeight);
			lp.addRule(RelativeLayout.BELOW, R.id.ll_video_live_preview_playback); 
			lp.topMargin = getResources().getDimensionPixelSize(R.dimen.video_live_chose_interval_play);
			ll_all_play.setLayoutParams(lp);
		}
		// Recordings and the multi-tile streams stop before the single surface takes over.
		stopPreChannelRecord();
		closeMultiChannelVideo();
		ll_all_play.removeAllViews();
		// ll_all_play holds only the single surface after this.
		ll_all_play.addView(vsrl_play_one);
		// The tap and double-tap gestures are attached to the newly placed surface.
		oneChannelOnClick();
		isOneChannel = true;
		// The progress overlay shows from here; handler message 2004 hides it.
		vsrl_play_one.showProgress(EMediaType.ONE_CHANNELS.getValue());
		// The stream opens only for an online channel; otherwise an offline tip is shown.
		if(Global.currentNVRInfo.mNVRChannelsStatus[currChannel].isOnLine == EOnLine.ON_LINE.getValue()){
			// FLUENT resolution opens the sub stream; every other resolution opens the main
			// stream. Both paths start drawing and the audio thread first.
			if(Global.currentNVRInfo.mEResolution == EResolution.FLUENT){
				Logs.i(TAG, "OpenVideo channels " + currChannel + " succ===");
				vsrl_play_one.init(Global.currentNVRInfo.nvrSDKHandler, currChannel, channelsNum,currHandler);
				Logs.i(TAG, "startDraw channels " + currChannel);
				vsrl_play_one.startDraw();
				/** 不断向队列添加音频数据 start**/
				vsrl_play_one.startAudioThread();
				/** 不断向队列添加音频数据 end**/
				if (Global.currentNVRInfo.isOnAudio) {
					vsrl_play_one.setAudioPlay(true);
				} else {
					vsrl_play_one.setAudioPlay(false);
				}
				// The channel is passed as powerMethod(currChannel), the same helper used for the
				// channel masks.
				Global.currentNVRInfo.sendOpenVideoMsg(NVRMath.powerMethod(currChannel),
						EMainSubStream.SUB_STREAM.getValue(), 0, -1, -1,mISyncNVRSDKAll);
		}else{
			Logs.i(TAG, "OpenVideo channels " + currChannel + " succ===");
			vsrl_play_one.init(Global.currentNVRInfo.nvrSDKHandler, currChannel, channelsNum,currHandler);
			Logs.i(TAG, "startDraw channels " + currChannel);
			vsrl_play_one.startDraw();
			/** 不断向队列添加音频数据 start**/
			vsrl_play_one.startAudioThread();
			/** 不断向队列添加音频数据 end**/
			if (Global.currentNVRInfo.isOnAudio) {
				vsrl_play_one.setAudioPlay(true);
			} else {
				vsrl_play_one.setAudioPlay(false);
			}
			// Same steps as above, but with the main stream.
			Global.currentNVRInfo.sendOpenVideoMsg(NVRMath.powerMethod(currChannel),
					EMainSubStream.MAIN_STREAM.getValue(), 0, -1, -1,mISyncNVRSDKAll);
		}
		}else{
			Tip.showBottom(BaseVideoLiveActivity.this, R.string.dev_is_offline, 396);
		}
		/*更新 ptz控制码 start**/
		if(mVideo_play_control != null){
			// PTZ availability is refreshed for the new channel whether or not it is online.
			mVideo_play_control.setPtzIsAble(currChannel);
		}
		/*更新 ptz控制码 end**/
		if(Global.currentNVRInfo.mNVRChannelsStatus[currChannel].isOnLine == EOnLine.NO_DEVICE.getValue()){
			// A NO_DEVICE channel gets this extra tip after the offline tip above.
			Tip.showBottom(BaseVideoLiveActivity.this, R.string.no_device, 396);
		}
	}
	
	@Override
	public void onClickMultiChannel(View v, int currChannel) {
		// A single tap only changes the selection and refreshes the controls; the layout stays the
		// same.
		this.currChannel = currChannel;
		refreshStatueUI(currChannel);
	}

	@Override
	public void onDoubleClickMultiChannel(View v, int currChannel) {
		this.currChannel = currChannel;
		// A double tap in a multi-tile layout expands the tapped channel to one screen; in
		// one-channel mode only the selection changes.
		if (channelsNum != EMediaType.ONE_CHANNELS.getValue()) {
			setCurrChannelPlay();
		}
		refreshStatueUI(currChannel);
	}

	/**
	 * Asks for one channel's IPC list again. On a parsed reply while logged in, the channel status
	 * and versions are updated and its video reopened; otherwise the refresh hook runs and an
	 * offline tip is shown.
	 */
	@Override
	public void onClickRefresh(View v, final int currChannel) {
		/* 手机重新获取多个通道现在状态 start **/
		Global.es.submit(new SendCGICmdThread(Global.currentNVRInfo,
				CGICmdList.getIPCListCmd(currChannel),
				new SendCGICmdThread.OnCGIResult() {
					@Override
					public void onCGIResult(int re, String mQCMsgData) {
						// The login is checked when the reply arrives, since the session may have
						// ended after the request was queued.
						if(Global.currentNVRInfo.isLogined()){
							IPCListModel mIPCListModel = ParseNVRReturn.cgiIPCList(mQCMsgData);
							if(mIPCListModel != null){
								if (mIPCListModel.isEnable == 0){
									Global.currentNVRInfo.mNVRChannelsStatus[mIPCListModel.chnnl].isOnLine = EOnLine.NO_DEVICE.getValue();
								}else{
									Global.currentNVRInfo.mNVRChannelsStatus[mIPCListModel.chnnl].isOnLine = mIPCListModel.status;
								}
								/** IPC固件升级刷新数据赋值 start**/
								Global.currentNVRInfo.appver[mIPCListModel.chnnl] = mIPCListModel.appver;
								Global.currentNVRInfo.sysver[mIPCListModel.chnnl] = mIPCListModel.sysver;
								/** IPC固件升级刷新数据赋值 end**/
								reOpenVideo(currChannel);
							}else{
								// A reply that does not parse is treated the same as being logged
								// out.
								isShowRefreshImg();
								Tip.showBottom(BaseVideoLiveActivity.this,R.string.dev_is_offline, 396);
							}
						}else{
							isShowRefreshImg();
							Tip.showBottom(BaseVideoLiveActivity.this,R.string.dev_is_offline, 396);
						}
					}
		}));
		/* 手机重新获取多个通道现在状态 end**/
	}

	/**
	 * Empty hook, called when the selected channel is not online after an ability change and when
	 * a refresh fails.
	 */
	protected void isShowRefreshImg() {
	}

}
