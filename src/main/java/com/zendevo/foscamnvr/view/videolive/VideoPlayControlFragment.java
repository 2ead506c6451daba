/*
 * Drives the control bar under a live NVR video view. Talk, snapshot and record taps are handled
 * here, while HD, mirror/flip, PTZ, cruise and multi-channel taps are forwarded to the host
 * BaseVideoLiveActivity. Most methods branch on whether the host is a MyVideoLiveActivity or a
 * MyVideoLiveRecodeActivity, and on isOneChannel/channelsNum, to pick which surface view or which
 * channel gets a command. Channel status, audio flags and the snapshot bitmap are shared through
 * Global.currentNVRInfo and Global.snapBitmap. Recording goes through SyncNVRSDKUtil, whose
 * results come back to mISyncNVRSDKAll, which updates channel status, the record icon and the
 * optional IShowRecordDot red dot.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daltavia.nvr.sdk.ScreenSplitInfo;
import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseFragment;
import com.zendevo.foscamnvr.base.BaseVideoLiveActivity;
import com.zendevo.foscamnvr.common.AppInfo;
import com.zendevo.foscamnvr.common.Constant;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.fsenum.EMediaType;
import com.zendevo.foscamnvr.fsenum.EOnLine;
import com.zendevo.foscamnvr.fsenum.ERecordStatue;
import com.zendevo.foscamnvr.fsenum.ESnapType;
import com.zendevo.foscamnvr.model.NVRChannelsStatus;
import com.zendevo.foscamnvr.sdk.AudioThread;
import com.zendevo.foscamnvr.sdk.sync.ISyncNVRSDKAll;
import com.zendevo.foscamnvr.sdk.sync.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.util.DateAndTimeUtils;
import com.zendevo.foscamnvr.util.FileUtil;
import com.zendevo.foscamnvr.util.NVRMath;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;
import com.zendevo.foscamnvr.view.videoliverecode.MyVideoLiveRecodeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Acts as the click listener only for talk, snapshot and record; initControl passes the other
 * buttons' clicks to the host activity.
 */
public class VideoPlayControlFragment extends BaseFragment implements
		View.OnClickListener {
	private final static String TAG = "VideoPlayControlFragment";

	/**
	 * Root of the inflated control layout. initControl finds every child view through it, so it
	 * must be assigned before initControl runs.
	 */
	public View mVideoPlayView;
	public RelativeLayout rl_talk_speak = null;
	private ImageView iv_ptz, iv_talk_speak;// 云台图标
	private AudioThread mAudioThread = null;
	public RelativeLayout rl_snap = null;
	private MediaPlayer mediaPlayer = null;
	public RelativeLayout rl_record = null;
	public RelativeLayout rl_hd = null;
	public ImageView iv_hd = null;
	public RelativeLayout rl_mirr_flip = null;
	public RelativeLayout rl_ptz = null;
	public RelativeLayout rl_cruise = null;
	public ImageView iv_cruise = null;
	public RelativeLayout rl_multi_channel = null;
	/**
	 * Host activity, cast in initControl. It stays null until onCreateView has run, which is why
	 * several public methods check it first.
	 */
	private BaseVideoLiveActivity mBaseVideoLiveActivity = null;
	private ImageView iv_record = null;

	/**
	 * Set by startRecord from FileUtil.getRecordPath, and cleared to null when a split-screen
	 * start is refused. savePicture appends ".jpg" to it for the thumbnail of a recording.
	 */
	private String recordPath = null;
	/**
	 * Timestamp from DateAndTimeUtils.getCurrDateTime, set by snapBitmap. savePicture builds
	 * snapPath + fileName + ".jpg" by plain concatenation, so snapPath is used as a prefix with no
	 * separator added.
	 */
	private String fileName;
	private String snapPath = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment returns the view and the framework
		// attaches it.
		mVideoPlayView = inflater.inflate(R.layout.video_play_control_fragment,
				container, false);
		initControl(); // 初始化视图
		return mVideoPlayView;
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		// The cast throws ClassCastException if the fragment is hosted by any activity that is not
		// a BaseVideoLiveActivity. Every later reference to the host goes through this field.
		mBaseVideoLiveActivity = (BaseVideoLiveActivity) getActivity();
		rl_talk_speak = (RelativeLayout) mVideoPlayView
				.findViewById(R.id.rl_talk_speak);
		rl_snap = (RelativeLayout) mVideoPlayView.findViewById(R.id.rl_snap);
		rl_record = (RelativeLayout) mVideoPlayView.findViewById(R.id.rl_record);
		iv_record = (ImageView)mVideoPlayView.findViewById(R.id.iv_record);
		rl_hd = (RelativeLayout) mVideoPlayView.findViewById(R.id.rl_hd);
		iv_hd = (ImageView) mVideoPlayView.findViewById(R.id.iv_hd);
		rl_mirr_flip = (RelativeLayout) mVideoPlayView
				.findViewById(R.id.rl_mirr_flip);
		rl_ptz = (RelativeLayout) mVideoPlayView.findViewById(R.id.rl_ptz);
		iv_ptz = (ImageView) mVideoPlayView.findViewById(R.id.iv_ptz);
		rl_cruise = (RelativeLayout) mVideoPlayView.findViewById(R.id.rl_cruise);
		iv_cruise = (ImageView) mVideoPlayView.findViewById(R.id.iv_cruise);
		rl_multi_channel = (RelativeLayout) mVideoPlayView
				.findViewById(R.id.rl_multi_channel);
		rl_talk_speak.setOnClickListener(this);
		rl_snap.setOnClickListener(this);
		rl_record.setOnClickListener(this);
		// Passing the activity as a click listener requires BaseVideoLiveActivity to implement
		// View.OnClickListener; these five buttons never reach this fragment's onClick.
		rl_hd.setOnClickListener(mBaseVideoLiveActivity);
		rl_mirr_flip.setOnClickListener(mBaseVideoLiveActivity);
		rl_ptz.setOnClickListener(mBaseVideoLiveActivity);
		rl_cruise.setOnClickListener(mBaseVideoLiveActivity);
		rl_multi_channel.setOnClickListener(mBaseVideoLiveActivity);
		
		// All eight buttons share one touch listener. It returns false, so the clicks registered
		// above still fire after a drag.
		rl_talk_speak.setOnTouchListener(mOnTouchListener);
		rl_snap.setOnTouchListener(mOnTouchListener);
		rl_record.setOnTouchListener(mOnTouchListener);
		rl_hd.setOnTouchListener(mOnTouchListener);
		rl_mirr_flip.setOnTouchListener(mOnTouchListener);
		rl_ptz.setOnTouchListener(mOnTouchListener);
		rl_cruise.setOnTouchListener(mOnTouchListener);
		rl_multi_channel.setOnTouchListener(mOnTouchListener);
		
		iv_talk_speak = (ImageView) mVideoPlayView
				.findViewById(R.id.iv_talk_speak);

		// The sound pool and the shutter sound are created once per fragment instance, reused
		// when the view is recreated and released in onDestroy. A resId of -1 means the sound has
		// not been loaded yet.
		if (soundPool == null) {
			// Pool allows up to 5 simultaneous streams on the ring audio stream.
			soundPool = new SoundPool(5, AudioManager.STREAM_RING, 100);
		}
		if (resId == -1) {
			// load is asynchronous. The returned sound ID is what playSoundPool passes to play.
			resId = soundPool.load(mBaseVideoLiveActivity, R.raw.takepicture, 1);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resetting resId together with releasing the pool makes the next initControl load the
		// sound into a new pool.
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
			resId = -1;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Refreshes record state, record/HD enablement and the cruise icon whenever the fragment
		// becomes visible, because another screen may have changed channel status meanwhile.
		showRecordStatue();
		setRecodeIsEable();
		setPtzIsAble(mBaseVideoLiveActivity.currChannel);
		// In a split layout (more than one channel and not isOneChannel) the audio icon is
		// disabled. Otherwise audioStatue 0 means the channel supports audio, and the saved
		// isOnAudio flag chooses between the on icon (1) and the off icon (2).
		if(mBaseVideoLiveActivity.channelsNum!=1&&!mBaseVideoLiveActivity.isOneChannel){
			setAudioUI(0);
		}else {
			if(Global.currentNVRInfo.audioStatue[mBaseVideoLiveActivity.currChannel]==0){
				if(Global.currentNVRInfo.isOnAudio){
					setAudioUI(1);
				}else {
					setAudioUI(2);
				}
			}else {
				setAudioUI(0);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_talk_speak: // 设置对讲
			// Talk checks run in this order: no device, not online, 4/9 split screen, audio
			// unsupported, then login. The first one that fails shows its tip and stops.
			if(Global.currentNVRInfo.mNVRChannelsStatus[mBaseVideoLiveActivity.currChannel].isOnLine==EOnLine.NO_DEVICE.getValue()){
				showTipBottom(R.string.no_device);
				return;
			}else if(Global.currentNVRInfo.mNVRChannelsStatus[mBaseVideoLiveActivity.currChannel].isOnLine!=EOnLine.ON_LINE.getValue()){
				showTipBottom(R.string.dev_is_offline);
				return;
			}
			if (!mBaseVideoLiveActivity.isOneChannel&&(mBaseVideoLiveActivity.channelsNum==4||mBaseVideoLiveActivity.channelsNum==9)) {
				// 分屏不支持
				showTipBottom(R.string.no_support_4_9_audio);
				return;
			}
			// 等于0表示支持语音
			if(Global.currentNVRInfo.audioStatue[mBaseVideoLiveActivity.currChannel]!=0){
				showTipBottom(R.string.no_support_audio);
				return;
			}
			// Toggles isOnAudio and saves it under Constant.AUDIO + the NVR's mac, so each NVR
			// keeps its own preference. setAudioPlay then switches the stream and setAudioUI
			// updates the icon.
			if (Global.currentNVRInfo.isLogined()) {
				if (Global.currentNVRInfo.isOnAudio) {
					Global.currentNVRInfo.isOnAudio = false;
					SharedPreferenceUtils.save2preference(getActivity(),
							new String[] { Constant.AUDIO
									+ Global.currentNVRInfo.mac },
							new Object[] { false });
					setAudioPlay(false);
					setAudioUI(2);
				} else {
					Global.currentNVRInfo.isOnAudio = true;
					SharedPreferenceUtils
							.save2preference(getActivity(), new String[] { Constant.AUDIO
									+ Global.currentNVRInfo.mac }, new Object[] { true });
					setAudioPlay(true);
					setAudioUI(1);
				}
			} else {
				showTipBottom(R.string.video_live_is_playing);
			}

			break;

		case R.id.rl_snap:
			// In landscape, tapping restarts the activity's hide timer, so the controls stay
			// visible for 5000 ms after the last tap.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mBaseVideoLiveActivity.mHideHandler.removeCallbacks(mBaseVideoLiveActivity.mHideRunnable);
				mBaseVideoLiveActivity.mHideHandler.postDelayed(mBaseVideoLiveActivity.mHideRunnable, 5000);
			}
			// For a snapshot, the channel must have a device, the NVR must be logged in and the
			// channel must be online, checked in that order.
			if(Global.currentNVRInfo.mNVRChannelsStatus[mBaseVideoLiveActivity.currChannel].isOnLine==EOnLine.NO_DEVICE.getValue()){
				showTipBottom(R.string.no_device);
				return;
			}else if(!Global.currentNVRInfo.isLogined()){
				showTipBottom(R.string.video_live_is_playing);
				return;
			}else if(Global.currentNVRInfo.mNVRChannelsStatus[mBaseVideoLiveActivity.currChannel].isOnLine!=EOnLine.ON_LINE.getValue()){
				showTipBottom(R.string.dev_is_offline);
				return;
			}
			snapBitmap();
			break;

		case R.id.rl_record: // 录像
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mBaseVideoLiveActivity.mHideHandler.removeCallbacks(mBaseVideoLiveActivity.mHideRunnable);
				mBaseVideoLiveActivity.mHideHandler.postDelayed(mBaseVideoLiveActivity.mHideRunnable, 5000);
			}
			if(Global.currentNVRInfo.mNVRChannelsStatus[mBaseVideoLiveActivity.currChannel].isOnLine==EOnLine.NO_DEVICE.getValue()){
				showTipBottom(R.string.no_device);
				return;
			}else if(!Global.currentNVRInfo.isLogined()){
				showTipBottom(R.string.video_live_is_playing);
				return;
			}
			
			// Recording needs mounted external storage and free space of at least 250*1024*1024 =
			// 262,144,000 in the units AppInfo.getSDSize returns. The channel must also be online
			// and the view not split across several channels.
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				showTipBottom(R.string.live_video_not_find_sdcard);
				return;
			}else if(AppInfo.getSDSize()<250*1024*1024){
				showTipBottom(R.string.live_video_not_enough_sdsize);
				return;
			}else if(Global.currentNVRInfo.mNVRChannelsStatus[mBaseVideoLiveActivity.currChannel].isOnLine!=EOnLine.ON_LINE.getValue()){
				showTipBottom(R.string.dev_is_offline);
				return;
			}else if(mBaseVideoLiveActivity.channelsNum > EMediaType.ONE_CHANNELS.getValue()&&!mBaseVideoLiveActivity.isOneChannel){
				// 判断是否是分屏录像
				Tip.showBottom(mBaseVideoLiveActivity, R.string.not_adjusts_record, 396);
				return;
			}
			// Acts as a toggle on the current channel's recordStatue. Any value other than
			// IS_RECORDING or NO_RECORDING leaves the tap with no effect.
			if (Global.currentNVRInfo.mNVRChannelsStatus[mBaseVideoLiveActivity.currChannel].recordStatue == ERecordStatue.IS_RECORDING
					.getValue()) {
				// A stop request within 3 seconds of starting is refused with a tip. The flag is
				// raised just before the start and cleared by the background task below.
				if (isShortThreeMiniRecord) {
					showTipBottom(R.string.record_time_limit);
					return;
				}
				stopRecord(mBaseVideoLiveActivity.currChannel, currHandler);

			} else if (Global.currentNVRInfo.mNVRChannelsStatus[mBaseVideoLiveActivity.currChannel].recordStatue == ERecordStatue.NO_RECORDING
					.getValue()) {
				isShortThreeMiniRecord = true;
				startNewRecode();
				// Sleeping on Global.es instead of the UI thread clears the flag after 3000 ms
				// without blocking the interface.
				Global.es.submit(new Runnable() {

					@Override
					public void run() {
						SystemClock.sleep(3000);
						isShortThreeMiniRecord = false;
					}
				});
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 设置音频播放
	 * 
	 * @param isPlayAudio
	 */
	private void setAudioPlay(boolean isPlayAudio) {
		// A value of "0" is taken to mean the host is MyVideoLiveActivity, and anything else a
		// MyVideoLiveRecodeActivity; a mismatched cast throws. Only the single view or the
		// one-channel multi view is switched, so split layouts get no audio change here.
		if (Global.currentNVRInfo.isSupportRecode.equals("0")) {
			MyVideoLiveActivity mMyVideoLiveActivity = (MyVideoLiveActivity) mBaseVideoLiveActivity;
			if (mBaseVideoLiveActivity.isOneChannel) {
				mBaseVideoLiveActivity.vsrl_play_one.setAudioPlay(isPlayAudio);
			} else if (mBaseVideoLiveActivity.channelsNum == 1) {
				mMyVideoLiveActivity.mMultiChannelSurfaceView_1.setAudioPlay(
						mMyVideoLiveActivity.currChannel, isPlayAudio);
			}
		} else {
			MyVideoLiveRecodeActivity mMyVideoLiveRecodeActivity = (MyVideoLiveRecodeActivity) mBaseVideoLiveActivity;
			if (mMyVideoLiveRecodeActivity.isOneChannel) {
				mMyVideoLiveRecodeActivity.vsrl_play_one.setAudioPlay(isPlayAudio);
			} else if (mMyVideoLiveRecodeActivity.channelsNum == 1) {
				mMyVideoLiveRecodeActivity.mMultiChannelSurfaceView_1
						.setAudioPlay(mMyVideoLiveRecodeActivity.currChannel,
								isPlayAudio);
			}
		}
	}

	/**
	 * 设置云台是否使能
	 */
	public void setPtzIsAble(int channel) {
		// Returns early before the NVR info or the view exists. A ptFlag of 0 for the channel
		// shows the cruise button as disabled; any other value shows the normal selector.
		if (Global.currentNVRInfo == null
			|| iv_cruise == null)
			return;
		if(Global.currentNVRInfo.ptFlag[channel]==0){
			iv_cruise.setImageResource(R.drawable.ipc_cruise_disabled);
		}else {
			iv_cruise.setImageResource(R.drawable.sel_bg_cruise);
		}
	}

	/**
	 * 设置录像是否使能
	 */
	public void setRecodeIsEable() {
		// Does nothing until the view and host exist. Recording and HD are enabled only for a
		// single view or the one-channel layout. There the record icon follows the current
		// channel's status, and a null status counts as not recording; split layouts grey out and
		// disable both.
		if (iv_record == null
				|| mBaseVideoLiveActivity == null)
			return;
		// 单通道或单屏时可录像
		if (mBaseVideoLiveActivity.isOneChannel||mBaseVideoLiveActivity.channelsNum==EMediaType.ONE_CHANNELS.getValue()) {
			if (Global.currentNVRInfo.mNVRChannelsStatus[mBaseVideoLiveActivity.currChannel]!=null&&Global.currentNVRInfo.mNVRChannelsStatus[mBaseVideoLiveActivity.currChannel].recordStatue == ERecordStatue.IS_RECORDING
					.getValue()) {
				if (iv_record != null) {
					iv_record.setImageResource(R.drawable.sel_bg_recording);
				}
			} else {
				iv_record.setImageResource(R.drawable.sel_bg_no_record);
			}
			iv_record.setEnabled(true);
			iv_hd.setImageResource(R.drawable.sel_bg_hd);
			iv_hd.setEnabled(true);
		} else {
			iv_record.setImageResource(R.drawable.ipc_vedio_disabled);
			iv_record.setEnabled(false);
			iv_hd.setImageResource(R.drawable.ipc_hd_disabled);
			iv_hd.setEnabled(false);
		}
	}

	/**
	 * 停止播放音频数据
	 */
	public void stopAudioRun(int channel) {
		// Chooses the host type by instanceof, unlike setAudioPlay, which uses isSupportRecode.
		// Like setAudioPlay, it acts only on the single view or the one-channel multi view.
		if (mBaseVideoLiveActivity instanceof MyVideoLiveActivity) {
			MyVideoLiveActivity mMyVideoLiveActivity = (MyVideoLiveActivity) mBaseVideoLiveActivity;
			if (mBaseVideoLiveActivity.isOneChannel) {
				mBaseVideoLiveActivity.vsrl_play_one.stopRun();
			} else if (mBaseVideoLiveActivity.channelsNum == 1) {
				mMyVideoLiveActivity.mMultiChannelSurfaceView_1
						.stopRun(channel);
			}
		} else {
			MyVideoLiveRecodeActivity mMyVideoLiveRecodeActivity = (MyVideoLiveRecodeActivity) mBaseVideoLiveActivity;
			if (mMyVideoLiveRecodeActivity.isOneChannel) {
				mMyVideoLiveRecodeActivity.vsrl_play_one.stopRun();
			} else if (mMyVideoLiveRecodeActivity.channelsNum == 1) {
				mMyVideoLiveRecodeActivity.mMultiChannelSurfaceView_1
						.stopRun(channel);
			}
		}
	}
	
	/**
	 * 设置声音UI，页面显示声音是否开启
	 */
	public void setAudioUI(int type) {
		// Codes: 0 shows the disabled icon and leaves isOnAudio alone; 1 and 2 show on/off and
		// also write isOnAudio, so the icon and the shared flag agree. Other codes do nothing, and
		// so does calling before the view exists.
		if (iv_talk_speak == null)
			return;
		switch (type) {
		case 0: // 不显示声音和不显示打开
			iv_talk_speak.setImageResource(R.drawable.ipc_sound_open_disabled);
			break;

		case 1: // 显示声音打开
			iv_talk_speak.setImageResource(R.drawable.sel_bg_talk_speak_on);
			Global.currentNVRInfo.isOnAudio = true;
			break;

		case 2: // 显示声音关闭
			iv_talk_speak.setImageResource(R.drawable.sel_bg_talk_speak_off);
			Global.currentNVRInfo.isOnAudio = false;
			break;

		default:
			break;
		}
	}

	/**
	 * Only prepares the target and requests a frame. The directory is created if missing, the
	 * active surface view is asked to capture with type SNAP, and the shutter sound plays. Writing
	 * the file happens later in savePicture, from Global.snapBitmap.
	 */
	public void snapBitmap() {
		fileName = DateAndTimeUtils.getCurrDateTime();
		snapPath = FileUtil.getSnapPath(Global.currentNVRInfo, mBaseVideoLiveActivity.currChannel);
		File myCapture = new File(snapPath);
		if (!myCapture.exists()) {
			myCapture.mkdirs();
		}
		snapPicture(true, ESnapType.SNAP);
		playSoundPool();
	}

	/**
	 * Writes Global.snapBitmap as a JPEG at quality 100 and does nothing if it is null. SNAP files
	 * go to snapPath + fileName, RECORD thumbnails to recordPath. The lock object is created
	 * lazily and guards the crop and compress steps. Afterwards the shared bitmap is recycled and
	 * cleared.
	 */
	public void savePicture(ESnapType mSnapType) {
		if (Global.snapBitmap != null) {
			FileOutputStream fos = null;
			try {
				File myCaptureFile = null;
				if (mSnapType == ESnapType.SNAP) {
					myCaptureFile = new File(snapPath + fileName
							+ ".jpg");
				} else {
					myCaptureFile = new File(recordPath + ".jpg");
				}
				myCaptureFile.createNewFile();
				fos = new FileOutputStream(myCaptureFile);
				if (Global.snapLock == null) {
					Global.snapLock = new Object();
				}
				Bitmap bitmap=Global.snapBitmap;
				synchronized (Global.snapLock) {
					// Only the re-encoding host in a split layout captures the whole composite
					// frame, because snapPicture gives its 4/9 views no channel. That frame is
					// cropped to the selected tile here.
					if(mBaseVideoLiveActivity instanceof MyVideoLiveRecodeActivity&&!mBaseVideoLiveActivity.isOneChannel){
						bitmap=cutBitmapAccordChannel(Global.snapBitmap,((MyVideoLiveRecodeActivity)mBaseVideoLiveActivity).currLocation);
					}
					if (bitmap != null) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								fos);
					}
				}
				fos.flush();
				fos.close();
				if(Global.snapBitmap!=null&&!Global.snapBitmap.isRecycled()){
					Global.snapBitmap.recycle();
					Global.snapBitmap=null;
				}
				// When no crop happened, bitmap is the same object as Global.snapBitmap, already
				// recycled above, so the isRecycled check stops a second recycle.
				if(bitmap!=null&&!bitmap.isRecycled()){
					bitmap.recycle();
				}
				
				// Only manual snapshots show the success tip; record thumbnails are saved
				// silently.
				if (mSnapType == ESnapType.SNAP) {
					showTipBottom(R.string.snap_succ);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns the source bitmap unchanged when the host is null, the layout is not four- or
	 * nine-way, or currLocation has no matching tile. Tiles are indexed row by row. For a 1280x720
	 * frame in the four-way layout, location 3 gives x=640, y=360, size 640x360. In the nine-way
	 * layout, location 5 gives x=(1280*2)/3=853, y=240, size 426x240, because of integer division.
	 */
	private Bitmap cutBitmapAccordChannel(Bitmap bitmap,int currLocation) {
		Logs.d(TAG, "cut bitmap == null：  "+(bitmap==null));
		Bitmap cutBitmap=null;
		if(bitmap!=null&&mBaseVideoLiveActivity!=null){
			// 位置不匹配时返回原图
			cutBitmap=bitmap;
			// Defaults to 1 so that, outside the 4 and 9 layouts, neither grid branch below
			// matches and the full frame is kept.
			int ScreenChannels=1;
			if(mBaseVideoLiveActivity.channelsNum==EMediaType.FOUR_CHANNELS.getValue()){
				ScreenChannels=((MyVideoLiveRecodeActivity)mBaseVideoLiveActivity).mMultiRecodeSurfaceView_4.getScreenChannels();
			}else if(mBaseVideoLiveActivity.channelsNum==EMediaType.NINE_CHANNELS.getValue()){
				ScreenChannels=((MyVideoLiveRecodeActivity)mBaseVideoLiveActivity).mMultiRecodeSurfaceView_9.getScreenChannels();
			}
			Logs.d(TAG, "cut currChannel：  "+currLocation);
			Logs.d(TAG, "cut 实际显示的几分屏：  "+ScreenChannels);
			int w=bitmap.getWidth();
			int h=bitmap.getHeight();
			if(ScreenChannels==EMediaType.FOUR_CHANNELS.getValue()){
				if(currLocation==0){
					cutBitmap=Bitmap.createBitmap(bitmap, 0, 0, w/2, h/2, null, false);
				}else if(currLocation==1){
					cutBitmap=Bitmap.createBitmap(bitmap, w/2, 0, w/2, h/2, null, false);
				}else if(currLocation==2){
					cutBitmap=Bitmap.createBitmap(bitmap, 0, h/2, w/2, h/2, null, false);
				}else if(currLocation==3){
					cutBitmap=Bitmap.createBitmap(bitmap, w/2, h/2, w/2, h/2, null, false);
				}
			}else if(ScreenChannels==EMediaType.NINE_CHANNELS.getValue()){
				if(currLocation==0){
					cutBitmap=Bitmap.createBitmap(bitmap, 0, 0, w/3, h/3, null, false);
				}else if(currLocation==1){
					cutBitmap=Bitmap.createBitmap(bitmap, w/3, 0, w/3, h/3, null, false);
				}else if(currLocation==2){
					cutBitmap=Bitmap.createBitmap(bitmap, (w*2)/3, 0, w/3, h/3, null, false);
				}else if(currLocation==3){
					cutBitmap=Bitmap.createBitmap(bitmap, 0, h/3, w/3, h/3, null, false);
				}else if(currLocation==4){
					cutBitmap=Bitmap.createBitmap(bitmap, w/3, h/3, w/3, h/3, null, false);
				}else if(currLocation==5){
					cutBitmap=Bitmap.createBitmap(bitmap, (w*2)/3, h/3, w/3, h/3, null, false);
				}else if(currLocation==6){
					cutBitmap=Bitmap.createBitmap(bitmap, 0, (h*2)/3, w/3, h/3, null, false);
				}else if(currLocation==7){
					cutBitmap=Bitmap.createBitmap(bitmap, w/3, (h*2)/3, w/3, h/3, null, false);
				}else if(currLocation==8){
					cutBitmap=Bitmap.createBitmap(bitmap, (w*2)/3, (h*2)/3, w/3, h/3, null, false);
				}
			}
		}
		return cutBitmap;
	}

	/**
	 * 播放声音
	 * */
	private void playSoundPool() {
		// Plays once at full left and right volume, priority 1, no loop (0), normal rate 1.0.
		soundPool.play(resId, 1f, 1f, 1, 0, 1.0f);
	}

	/**
	 * 开始/停止截屏
	 */
	private void snapPicture(boolean isSnap, ESnapType mESnapType) {
		// Routes the capture request to the view now on screen. Single views take no channel;
		// MyVideoLiveActivity's multi views take currChannel. The re-encoding 4/9 views take no
		// channel and capture the composite, which savePicture then crops.
		if (mBaseVideoLiveActivity != null) {
			if (mBaseVideoLiveActivity instanceof MyVideoLiveActivity) {
				if (mBaseVideoLiveActivity.isOneChannel) {
					mBaseVideoLiveActivity.vsrl_play_one.setSnapPicture(isSnap,
							mESnapType);
				} else if (mBaseVideoLiveActivity.channelsNum == EMediaType.ONE_CHANNELS
						.getValue()) {
					((MyVideoLiveActivity) mBaseVideoLiveActivity).mMultiChannelSurfaceView_1
							.setSnapPicture(mBaseVideoLiveActivity.currChannel,
									isSnap, mESnapType);
				} else if (mBaseVideoLiveActivity.channelsNum == EMediaType.FOUR_CHANNELS
						.getValue()) {
					((MyVideoLiveActivity) mBaseVideoLiveActivity).mMultiChannelSurfaceView_4
							.setSnapPicture(mBaseVideoLiveActivity.currChannel,
									isSnap, mESnapType);
				} else if (mBaseVideoLiveActivity.channelsNum == EMediaType.NINE_CHANNELS
						.getValue()) {
					((MyVideoLiveActivity) mBaseVideoLiveActivity).mMultiChannelSurfaceView_9
							.setSnapPicture(mBaseVideoLiveActivity.currChannel,
									isSnap, mESnapType);
				}

			} else if (mBaseVideoLiveActivity instanceof MyVideoLiveRecodeActivity) {
				if (mBaseVideoLiveActivity.isOneChannel) {
					((MyVideoLiveRecodeActivity) mBaseVideoLiveActivity).vsrl_play_one
							.setSnapPicture(isSnap, mESnapType);
				} else if (mBaseVideoLiveActivity.channelsNum == EMediaType.ONE_CHANNELS
						.getValue()) {
					((MyVideoLiveRecodeActivity) mBaseVideoLiveActivity).mMultiChannelSurfaceView_1
							.setSnapPicture(mBaseVideoLiveActivity.currChannel,
									isSnap, mESnapType);
				} else if (mBaseVideoLiveActivity.channelsNum == EMediaType.FOUR_CHANNELS
						.getValue()) {
					((MyVideoLiveRecodeActivity) mBaseVideoLiveActivity).mMultiRecodeSurfaceView_4
							.setSnapPicture(isSnap, mESnapType);
				} else if (mBaseVideoLiveActivity.channelsNum == EMediaType.NINE_CHANNELS
						.getValue()) {
					((MyVideoLiveRecodeActivity) mBaseVideoLiveActivity).mMultiRecodeSurfaceView_9
							.setSnapPicture(isSnap, mESnapType);
				}
			}
		}
	}
	

	private SoundPool soundPool = null;// 声音池
	private int resId = -1;

	/**
	 * Written from the UI thread in onClick and from the Global.es worker after its 3-second
	 * sleep.
	 */
	private boolean isShortThreeMiniRecord;// 是否当次录像少于3秒

	/**
	 * 开启重编码录像
	 */
	private void startNewRecode() {
		// Keeps the display awake once a recording is requested.
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (this.mBaseVideoLiveActivity instanceof MyVideoLiveRecodeActivity) {
			// 本地正在录像，重编码录像时，切屏先关闭本地
			for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
				if (Global.currentNVRInfo.mNVRChannelsStatus[i].recordStatue == ERecordStatue.IS_RECORDING
						.getValue()) {
					SyncNVRSDKUtil.sendStopRecordMsg(
							Global.currentNVRInfo, Constant.MAXCHANNEL,
							currHandler, mISyncNVRSDKAll);
				}
			}
		}
		// 重编码录像
		startRecord(currHandler);
		// The thumbnail request comes after startRecord so that savePicture uses the recordPath
		// just assigned; a refused start leaves none, and no thumbnail is taken.
		if (recordPath != null) {
			snapPicture(true, ESnapType.RECORD);
		}
	}

	/**
	 * 开始录像
	 * 
	 * @param currHandler
	 */
	public void startRecord(Handler currHandler) {
		// MyVideoLiveActivity and single-view re-encoding record currChannel. Split re-encoding
		// records Constant.MAXCHANNEL, the composite stream, after checking the view's split info.
		// In every case recordPath is named after currChannel.
		if (mBaseVideoLiveActivity != null) {
			// 网络录像录像
			if (mBaseVideoLiveActivity instanceof MyVideoLiveActivity) {
				recordPath = FileUtil.getRecordPath(Global.currentNVRInfo,mBaseVideoLiveActivity.currChannel);
				SyncNVRSDKUtil.sendStartRecordCmdMsg(
						Global.currentNVRInfo, mBaseVideoLiveActivity.currChannel, recordPath,
						currHandler, mISyncNVRSDKAll);
			} else if (mBaseVideoLiveActivity instanceof MyVideoLiveRecodeActivity) {
				// 重编码录像
				// 判断是分屏还是单屏
				int currScreen = 0;
				// screen_type is 1 for the four-way split and 2 for the nine-way split, matched
				// against ScreenSplitInfo.screen_type. currScreen is the index of the page shown.
				int screen_type = -1;
				ScreenSplitInfo tmpScreenSplitInfo = null;
				if (mBaseVideoLiveActivity.channelsNum == EMediaType.ONE_CHANNELS
						.getValue() ||mBaseVideoLiveActivity.isOneChannel) {
					// 单屏录像
					recordPath = FileUtil.getRecordPath(Global.currentNVRInfo,mBaseVideoLiveActivity.currChannel);
					SyncNVRSDKUtil.sendStartRecordCmdMsg(
							Global.currentNVRInfo, mBaseVideoLiveActivity.currChannel, recordPath,
							currHandler, mISyncNVRSDKAll);
				} else {
					if (mBaseVideoLiveActivity.channelsNum == EMediaType.FOUR_CHANNELS
							.getValue()) { // 四分屏
						currScreen = ((MyVideoLiveRecodeActivity) mBaseVideoLiveActivity).mMultiRecodeSurfaceView_4
								.getCurrScreenIndex();
						tmpScreenSplitInfo = ((MyVideoLiveRecodeActivity) mBaseVideoLiveActivity).mMultiRecodeSurfaceView_4
								.getScreenSplitInfo();
						screen_type = 1;
					} else if (mBaseVideoLiveActivity.channelsNum == EMediaType.NINE_CHANNELS
							.getValue()) { // 九分屏
						currScreen = ((MyVideoLiveRecodeActivity) mBaseVideoLiveActivity).mMultiRecodeSurfaceView_9
								.getCurrScreenIndex();
						tmpScreenSplitInfo = ((MyVideoLiveRecodeActivity) mBaseVideoLiveActivity).mMultiRecodeSurfaceView_9
								.getScreenSplitInfo();
						screen_type = 2;

					}
					// Builds the expected channel bits from the channel index range of the current
					// page, channelsNum*currScreen to (currScreen+1)*channelsNum-1. Four-way page
					// 1 covers channels 4..7, nine-way page 0 covers 0..8.
					int tmp_ch_bit = NVRMath.multiBinary(
							mBaseVideoLiveActivity.channelsNum * currScreen,
							(currScreen + 1)
									* mBaseVideoLiveActivity.channelsNum - 1);
					// If the split info reported by the view names different channels or a
					// different split type than the page on screen, recording is refused with a
					// tip, and recordPath is cleared.
					if (tmpScreenSplitInfo != null
							&& (tmpScreenSplitInfo.ch_bit != tmp_ch_bit || tmpScreenSplitInfo.screen_type != screen_type)) {
						recordPath = null;
						Tip.showBottom(mBaseVideoLiveActivity,
								R.string.user_is_operating,
								396);
						return;
					}
					// 分屏录像
					recordPath = FileUtil.getRecordPath(Global.currentNVRInfo,mBaseVideoLiveActivity.currChannel);
					Logs.d(TAG, new StringBuilder("重编码录像channel---------------  ")
							.append(Constant.MAXCHANNEL).toString());
					Logs.d(TAG, "重编码录像recordPath---------------  "
							+ recordPath);
					SyncNVRSDKUtil.sendStartRecordCmdMsg(
							Global.currentNVRInfo, Constant.MAXCHANNEL, recordPath,
							currHandler, mISyncNVRSDKAll);
				}
			}
		}
	}

	/**
	 * 
	 * 停止所有录像
	 */
	public void closeAllRecode() {
		// Stops every recording and then clears recording state locally without waiting for the
		// callbacks. MyVideoLiveActivity and the one-channel re-encoding layout stop each
		// recording channel separately. Split re-encoding sends a single stop to
		// Constant.MAXCHANNEL, and the break prevents duplicates.
		if (mBaseVideoLiveActivity instanceof MyVideoLiveActivity) {
			for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
				// Missing status entries are filled with a fresh NVRChannelsStatus so the
				// recordStatue reads below cannot hit null.
				if (Global.currentNVRInfo.mNVRChannelsStatus[i] == null)
					Global.currentNVRInfo.mNVRChannelsStatus[i] = new NVRChannelsStatus();
				if (Global.currentNVRInfo.mNVRChannelsStatus[i].recordStatue == ERecordStatue.IS_RECORDING
						.getValue()) {
					SyncNVRSDKUtil.sendStopRecordMsg(Global.currentNVRInfo,
							i, currHandler, mISyncNVRSDKAll);
				}
			}
		} else if (mBaseVideoLiveActivity instanceof MyVideoLiveRecodeActivity) {
			// 当前的通道全屏，关闭本地录像，4、9关闭重编码录像
			if (mBaseVideoLiveActivity.channelsNum == EMediaType.ONE_CHANNELS
					.getValue()) {
				// 全屏关闭各通道本地录像
				for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
					if (Global.currentNVRInfo.mNVRChannelsStatus[i] == null)
						Global.currentNVRInfo.mNVRChannelsStatus[i] = new NVRChannelsStatus();
					if (Global.currentNVRInfo.mNVRChannelsStatus[i].recordStatue == ERecordStatue.IS_RECORDING
							.getValue()) {
						SyncNVRSDKUtil.sendStopRecordMsg(
								Global.currentNVRInfo, i, currHandler,
								mISyncNVRSDKAll);
					}
				}
			} else {
				// 4、9分屏关闭重编码录像
				for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
					if (Global.currentNVRInfo.mNVRChannelsStatus[i] == null)
						Global.currentNVRInfo.mNVRChannelsStatus[i] = new NVRChannelsStatus();
					if (Global.currentNVRInfo.mNVRChannelsStatus[i].recordStatue == ERecordStatue.IS_RECORDING
							.getValue()) {
						SyncNVRSDKUtil.sendStopRecordMsg(
								Global.currentNVRInfo, Constant.MAXCHANNEL,
								currHandler, mISyncNVRSDKAll);
						break;
					}
				}
			}
		}
		// UI reset and local state reset run whatever the stop requests return: the dot is hidden,
		// the icon reset and every channel marked NO_RECORDING.
		if (mIShowRecordDot != null) {
			mIShowRecordDot.showRecordDot(View.GONE,
					mBaseVideoLiveActivity.channelsNum,
					mBaseVideoLiveActivity.currChannel);
		}
		if (iv_record != null) {
			iv_record.setImageResource(R.drawable.sel_bg_no_record);
		}
		// Covers the full status array, not just the first mediaType entries used by the stop
		// loops above.
		for (int i = 0; i < Global.currentNVRInfo.mNVRChannelsStatus.length; i++) {
			if (Global.currentNVRInfo.mNVRChannelsStatus[i] == null)
				Global.currentNVRInfo.mNVRChannelsStatus[i] = new NVRChannelsStatus();
			if (Global.currentNVRInfo.mNVRChannelsStatus[i] != null) {
				Global.currentNVRInfo.mNVRChannelsStatus[i].recordStatue = ERecordStatue.NO_RECORDING
						.getValue();
			}
		}
	}

	/**
	 * 停止录像
	 * 
	 * @param currChannel
	 * @param currHandler
	 */
	public void stopRecord(int currChannel, Handler currHandler) {
		// Picks the same target as startRecord: the channel itself for MyVideoLiveActivity and
		// single-view re-encoding, and Constant.MAXCHANNEL for split re-encoding, so the stop
		// reaches the stream that was started.
		if (mBaseVideoLiveActivity instanceof MyVideoLiveActivity) {
			SyncNVRSDKUtil.sendStopRecordMsg(Global.currentNVRInfo,
					currChannel, currHandler, mISyncNVRSDKAll);
		} else if (mBaseVideoLiveActivity instanceof MyVideoLiveRecodeActivity) {
			// 判断是否是重编码录像，单通道
			if (mBaseVideoLiveActivity.channelsNum == EMediaType.ONE_CHANNELS
					.getValue() || mBaseVideoLiveActivity.isOneChannel) {
				SyncNVRSDKUtil.sendStopRecordMsg(Global.currentNVRInfo,
						currChannel, currHandler, mISyncNVRSDKAll);
			} else {
				SyncNVRSDKUtil.sendStopRecordMsg(Global.currentNVRInfo,
						Constant.MAXCHANNEL, currHandler, mISyncNVRSDKAll);
			}
		}
	}

	/**
	 * 同步录像返回接口，用于显示录像小红点
	 */
	private ISyncNVRSDKAll mISyncNVRSDKAll = new ISyncNVRSDKAll() {

		// re 0 means the start succeeded; anything else resets the icon and status and shows a
		// failure tip. The status written is for the activity's currChannel at the moment the
		// callback runs.
		@Override
		public void onStartRecord(int re) {
			if (re == 0) {
				Global.currentNVRInfo.mNVRChannelsStatus[mBaseVideoLiveActivity.currChannel].recordStatue = ERecordStatue.IS_RECORDING
						.getValue();
				if (mIShowRecordDot != null)
					mIShowRecordDot.showRecordDot(View.VISIBLE,
							mBaseVideoLiveActivity.channelsNum,
							mBaseVideoLiveActivity.currChannel);
				if (iv_record != null) {
					iv_record.setImageResource(R.drawable.sel_bg_recording);
				}
			} else {
				if (iv_record != null) {
					iv_record.setImageResource(R.drawable.sel_bg_no_record);
				}
				Global.currentNVRInfo.mNVRChannelsStatus[mBaseVideoLiveActivity.currChannel].recordStatue = ERecordStatue.NO_RECORDING
						.getValue();
				showTipBottom(R.string.start_record_fail);
			}

		}

		@Override
		public void onStopRecord(int re) {
			Logs.d(TAG, new StringBuilder("停止录像接口调用成功：  ").append(re)
					.toString());
			if (re == 0) {
				Global.currentNVRInfo.mNVRChannelsStatus[mBaseVideoLiveActivity.currChannel].recordStatue = ERecordStatue.NO_RECORDING
						.getValue();
				if (mIShowRecordDot != null)
					mIShowRecordDot.showRecordDot(View.GONE,
							mBaseVideoLiveActivity.channelsNum,
							mBaseVideoLiveActivity.currChannel);
			} else {
				showTipBottom(R.string.stop_record_fail);
			}
			if (iv_record != null) {
				iv_record.setImageResource(R.drawable.sel_bg_no_record);
			}
		}

	};

	/**
	 * 显示录像状态UI
	 */
	public void showRecordStatue() {
		// Reads the current channel's status only when the host, the status array and the entry
		// all exist. The icon is touched only while the fragment is attached, and the dot follows
		// the state. It then refreshes the PTZ and record/HD enablement.
		if (mBaseVideoLiveActivity != null
				&& Global.currentNVRInfo.mNVRChannelsStatus != null
				&& Global.currentNVRInfo.mNVRChannelsStatus[mBaseVideoLiveActivity.currChannel] != null) {
			if (Global.currentNVRInfo.mNVRChannelsStatus[mBaseVideoLiveActivity.currChannel].recordStatue == ERecordStatue.IS_RECORDING
					.getValue()) {
				if (isAdded()) {
					iv_record.setImageResource(R.drawable.sel_bg_recording);
				}
				if (mIShowRecordDot != null)
					mIShowRecordDot.showRecordDot(View.VISIBLE,
							mBaseVideoLiveActivity.channelsNum,
							mBaseVideoLiveActivity.currChannel);
			} else if (Global.currentNVRInfo.mNVRChannelsStatus[mBaseVideoLiveActivity.currChannel].recordStatue == ERecordStatue.NO_RECORDING
					.getValue()) {
				if (isAdded()) {
					iv_record.setImageResource(R.drawable.sel_bg_no_record);
				}
				if (mIShowRecordDot != null)
					mIShowRecordDot.showRecordDot(View.GONE,
							mBaseVideoLiveActivity.channelsNum,
							mBaseVideoLiveActivity.currChannel);
			}
		}
		if (mBaseVideoLiveActivity != null)
			setPtzIsAble(mBaseVideoLiveActivity.currChannel);
		setRecodeIsEable();

	}

	/**
	 * The listener is optional; every use of mIShowRecordDot checks it for null first.
	 */
	public void setIShowRecordDot(IShowRecordDot mIShowRecordDot) {
		this.mIShowRecordDot = mIShowRecordDot;
	}

	private IShowRecordDot mIShowRecordDot;

	/**
	 * Receives View.VISIBLE or View.GONE together with the layout's channelsNum and the current
	 * channel, so the host can place the red recording dot.
	 */
	public interface IShowRecordDot {
		public void showRecordDot(int visibity, int channelsNum, int currChannel);
	}

	/**
	 * Lets the control panel be dragged, in landscape only. ACTION_DOWN stores the raw touch
	 * position in the host's lastX/lastY. ACTION_MOVE shifts fl_video_play_control by the delta
	 * and stores the new position. Returning false leaves click handling intact.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((BaseVideoLiveActivity) getActivity()).lastX = (int) event
							.getRawX();
					((BaseVideoLiveActivity) getActivity()).lastY = (int) event
							.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) event.getRawX() - mBaseVideoLiveActivity.lastX;
					int dy = (int) event.getRawY() - mBaseVideoLiveActivity.lastY;
					int l = mBaseVideoLiveActivity.fl_video_play_control
							.getLeft() + dx;
					int t = mBaseVideoLiveActivity.fl_video_play_control
							.getTop() + dy;
					// Right margin = Global.screenHeight - new left - panel width. For example,
					// with screenHeight 1920, left 100, dx 30 and width 400, l becomes 130 and r
					// becomes 1390.
					int r = Global.screenHeight - l
							- (mBaseVideoLiveActivity.fl_video_play_control.getWidth());
					// A new LayoutParams sized vWidth x vHeight replaces the panel's params on
					// every move event.
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							mBaseVideoLiveActivity.vWidth, mBaseVideoLiveActivity.vHeight);
					lp.leftMargin = l;
					lp.topMargin = t;
					lp.rightMargin = r;
					mBaseVideoLiveActivity.fl_video_play_control.setLayoutParams(lp);
					mBaseVideoLiveActivity.lastX = (int) event.getRawX();
					mBaseVideoLiveActivity.lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				default:
					break;

				}
			}
			return false;
		}
	};
	/**
	 * Passed to every SyncNVRSDKUtil record call. It handles no message codes itself and passes
	 * everything to the base Handler. The no-argument constructor binds it to the looper of the
	 * thread that constructs the fragment.
	 */
	private Handler currHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
			super.handleMessage(msg);
		};

	};

}
