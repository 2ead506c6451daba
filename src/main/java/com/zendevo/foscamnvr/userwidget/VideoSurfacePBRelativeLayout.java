/*
 * Wraps a playback surface with a rotating loading image and a play/pause button, and drives
 * opening, pausing, resuming and closing of NVR recording playback for the channel held in
 * Global.currentNVRInfo. openPlayBack and both resume paths call init before startDraw, so the
 * surface gets currHandler. The surface then reports back through that handler with resume
 * results, close results and a playing notice, and through the frame callbacks, which update
 * PlaybackSearchFragment.frameTime. Each change of playStatue is pushed to the
 * OnPlayBackStateChange listener. The button, the touch handler and the playback calls share
 * isPlay and isAllRecodePlayFinish: the button toggles on isPlay, and taps on the video are
 * ignored once isAllRecodePlayFinish is set.
 */
package com.zendevo.foscamnvr.userwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daltavia.nvr.sdk.FrameData;
import com.daltavia.nvr.sdk.RecordNode;
import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.fsenum.EPlayBackState;
import com.zendevo.foscamnvr.fsinterface.OnFrameDataChangeListener;
import com.zendevo.foscamnvr.sdk.sync.ISyncNVRSDKAll;
import com.zendevo.foscamnvr.view.videolive.PlaybackSearchFragment;

public class VideoSurfacePBRelativeLayout extends RelativeLayout implements
		View.OnTouchListener, OnFrameDataChangeListener {

	private static final String TAG = "VideoSurfacePBRelativeLayout";
	public VideoSurfaceViewPB vsv_video_play_pb = null;
	public ImageView img_loading_pb = null;
	private Animation mAnim = null;
	private LinearInterpolator li;
	/**
	 * Last reported EPlayBackState value; it starts at NO_START_PLAY and is overwritten on each
	 * open, pause, resume, close or playing report.
	 */
	private int playStatue = EPlayBackState.NO_START_PLAY.getValue();
	private OnClickPauseListener mOnClickPauseListener = null;
	private OnClickPlayListener mOnClickPlayListener = null;
	private OnPlayBackStateChange mOnPlayBackStateChange = null;
	private OnPlayerPositionChange mOnPositionChange = null;
	private OnPlayerCurrentRecodeOver mOnPalyerCurrentRecodeOver = null;
	/**
	 * True while playback is running or about to start; a button click pauses when this is true
	 * and resumes when it is false.
	 */
	public boolean isPlay = true;
	/**
	 * Milliseconds the play/pause button stays visible after a tap before mHideRunnable fades it
	 * out.
	 */
	private static final int CONTROL_SHOW_TIME = 5000;
	/**
	 * Set when playback reaches its end or fails to open; while it is true, taps on the video no
	 * longer show the button.
	 */
	private boolean isAllRecodePlayFinish = false;
	public ImageView iv_playback_playpause;

	/**
	 * Created with the constructing thread's Looper, so the delayed hide runs on the thread that
	 * built the view.
	 */
	private Handler mHideHandler = new Handler();
	public Runnable mHideRunnable = new Runnable() {

		@Override
		public void run() {
			animHidePlayPause(iv_playback_playpause);
		}
	};
	private Context context;

	@SuppressLint("HandlerLeak")
	private Handler currHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2200:// 继续
				isAllRecodePlayFinish = false;
				int resumeRe = msg.arg1;
				Logs.i(
								TAG,
								"startDraw PlayBack channel=="
										+ Global.currentNVRInfo.mSearchRecord.search_record_channel);
				// An arg1 of 0 is a successful resume, as for the close below. Any other value
				// reports RESUME_PLAY_FAIL and leaves drawing alone.
				if (resumeRe == 0) {
					// 开始解码
					init(Global.currentNVRInfo.nvrSDKHandler, msg.getData()
							.getLong("intervalTime"),
							Global.currentNVRInfo.mSearchRecord.search_record_channel,
							0);
					startDraw();
					playStatue = EPlayBackState.RESUME_PLAY_SUCC.getValue();
					if (mOnPlayBackStateChange != null)
						mOnPlayBackStateChange
								.onPlayBackStateChange(playStatue);
					isPlay = true;
					if (iv_playback_playpause != null)
						iv_playback_playpause
								.setImageResource(R.drawable.playback_play);
				} else {
					playStatue = EPlayBackState.RESUME_PLAY_FAIL.getValue();
					if (mOnPlayBackStateChange != null)
						mOnPlayBackStateChange.onPlayBackStateChange(playStatue);
				}

				break;
			// Close result: the state is reported either way, and drawing is stopped whether or
			// not the close succeeded.
			case 2203:
				int closeRe = msg.arg1;
				if (closeRe == 0) {
					playStatue = EPlayBackState.CLOSE_PLAY_SUCC.getValue();
					if (mOnPlayBackStateChange != null)
						mOnPlayBackStateChange
								.onPlayBackStateChange(playStatue);
				} else {
					playStatue = EPlayBackState.CLOSE_PLAY_FAIL.getValue();
					if (mOnPlayBackStateChange != null)
						mOnPlayBackStateChange
								.onPlayBackStateChange(playStatue);
				}
				stopDraw(false);

				break;
			// The surface reports playing, so report IS_PLAYING, take the spinner down and clear
			// the offline flag on the search record.
			case 2021:
				playStatue = EPlayBackState.IS_PLAYING.getValue();
				if (mOnPlayBackStateChange != null) {
					mOnPlayBackStateChange.onPlayBackStateChange(playStatue);
				}
				hideProgress();
				Global.currentNVRInfo.mSearchRecord.isPlayBackOffLine = false;
				break;
			default:
				break;
			}
		};
	};

	public VideoSurfacePBRelativeLayout(Context context) {
		super(context);
		initControl(context);
		this.context = context;
	}

	public VideoSurfacePBRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl(context);
		this.context = context;
	}

	public VideoSurfacePBRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initControl(context);
		this.context = context;
	}

	/**
	 * Inflates the layout into this view with the spinner and button hidden, then makes this
	 * object both the touch listener and the frame listener of the surface.
	 */
	private void initControl(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.video_surface_fraglayout_pb, this, true);
		vsv_video_play_pb = (VideoSurfaceViewPB) findViewById(R.id.vsv_video_play_pb);
		img_loading_pb = (ImageView) findViewById(R.id.img_loading_pb);
		img_loading_pb.setVisibility(View.GONE);

		iv_playback_playpause = (ImageView) findViewById(R.id.iv_playback_playpause);
		iv_playback_playpause.setVisibility(View.GONE);
		iv_playback_playpause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isPlay true means playing, so a click pauses and shows the pause image;
				// otherwise it resumes and hides the button, because resuming brings up the
				// spinner.
				if (isPlay) {
					pausePlayBack();// 回放暂停
					if (mOnClickPauseListener != null)
						mOnClickPauseListener.onClickPauseListener();
				} else {
					resumePlayBack();// 回放继续
					setPlayPauseINVISIBLE();
					if (mOnClickPlayListener != null)
						mOnClickPlayListener.onClickPlayListener();
				}

			}
		});
		vsv_video_play_pb.setOnTouchListener(this);
		vsv_video_play_pb.setOnFrameDataChangeListener(this);
	}

	public void setOnClickPauseListener(OnClickPauseListener mOnClickPauseListener) {
		this.mOnClickPauseListener = mOnClickPauseListener;
	}

	public void setOnClickPlayListener(OnClickPlayListener mOnClickPlayListener) {
		this.mOnClickPlayListener = mOnClickPlayListener;
	}

	public void setOnPlayBackStateChange(OnPlayBackStateChange mOnPlayBackStateChange) {
		this.mOnPlayBackStateChange = mOnPlayBackStateChange;
	}

	public void setOnPlayerPositionChange(OnPlayerPositionChange mOnPositionChange) {
		this.mOnPositionChange = mOnPositionChange;
	}

	public void setOnPlayCurrentRecodeOver(OnPlayerCurrentRecodeOver mOnPalyerCurrentRecodeOver) {
		this.mOnPalyerCurrentRecodeOver = mOnPalyerCurrentRecodeOver;
	}

	/**
	 * Shows the spinner before the surface starts drawing; it stays up until a 2021 message or an
	 * open failure calls hideProgress.
	 */
	public void startDraw() {
		 showProgress();
		if (vsv_video_play_pb != null) {
			vsv_video_play_pb.startDraw();
		}
	}

	/**
	 * isPause is passed on to the surface unchanged: true from pausePlayBack, false from a close
	 * or a failed open.
	 */
	public void stopDraw(boolean isPause) {

		if (vsv_video_play_pb != null) {
			vsv_video_play_pb.stopDraw(isPause);
		}
	}

	/**
	 * Cancels any pending auto-hide and hides the button, so the button and spinner do not show
	 * together. The spinner starts only if it is GONE, so a second call while it spins does not
	 * restart the animation. The animation and interpolator are loaded once and reused.
	 */
	public void showProgress() {
		if (mHideHandler != null) {
			mHideHandler.removeCallbacks(mHideRunnable);
		}
		setPlayPauseINVISIBLE();
		if (img_loading_pb != null && img_loading_pb.getVisibility() == View.GONE) {
			img_loading_pb.setVisibility(View.VISIBLE);
			img_loading_pb.setImageResource(R.drawable.loading_one_loading);
			if (mAnim == null) {
				mAnim = AnimationUtils.loadAnimation(context,
						R.anim.rotate_loading_progress);
			}
			if (li == null) {
				li = new LinearInterpolator();
			}
			mAnim.setInterpolator(li);
			img_loading_pb.startAnimation(mAnim);
		}
	}

	/**
	 * Acts only when the spinner is VISIBLE; dropping mAnim and li makes the next showProgress
	 * load a fresh animation.
	 */
	public void hideProgress() {
		setPlayPauseINVISIBLE();
		if (img_loading_pb != null && img_loading_pb.getVisibility() == View.VISIBLE) {
			img_loading_pb.setVisibility(View.GONE);
			img_loading_pb.clearAnimation();
			mAnim = null;
			li = null;
		}
	}

	public void setPlayPauseINVISIBLE() {
		if (iv_playback_playpause != null) {
			iv_playback_playpause.setVisibility(View.GONE);
		}
	}

	/**
	 * Fades over 500 ms and leaves the view INVISIBLE rather than GONE; onTouch treats both as
	 * hidden.
	 */
	public void animHidePlayPause(View v) {

		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);
		v.setAnimation(animation);
		v.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the button only while the spinner is not visible. Removing the pending runnable before
	 * posting keeps one hide scheduled, so each tap restarts the 5000 ms countdown.
	 */
	public void animShowPlayPause(View v) {

		if (img_loading_pb != null && img_loading_pb.getVisibility() != View.VISIBLE) {

			AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(500);
			v.setAnimation(animation);
			v.setVisibility(View.VISIBLE);
			mHideHandler.removeCallbacks(mHideRunnable);
			mHideHandler.postDelayed(mHideRunnable, CONTROL_SHOW_TIME);
		}
	}

	public void setIsAllRecodePlayFinish(boolean isAllRecodePlayFinish) {
		this.isAllRecodePlayFinish = isAllRecodePlayFinish;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only ACTION_DOWN on the surface counts, and only when the spinner is GONE or INVISIBLE
		// and playback has not finished; each such tap flips the button between shown and hidden.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& v.getId() == R.id.vsv_video_play_pb
				&& ((img_loading_pb.getVisibility() == View.GONE
						|| img_loading_pb.getVisibility() == View.INVISIBLE) && !isAllRecodePlayFinish)) {

			if (iv_playback_playpause.getVisibility() == View.VISIBLE) {
				animHidePlayPause(iv_playback_playpause);
			} else {
				animShowPlayPause(iv_playback_playpause);
			}

		}
		// Returning false leaves the event unconsumed, so other handling of the touch still runs.
		return false;
	}

	/**
	 * timeSpanSecond is not passed on; the surface receives the SDK handle, start time, channel
	 * and currHandler.
	 */
	public void init(int nvrSDKHandler, long playTime, int nvrChannel,
			long timeSpanSecond) {

		if (vsv_video_play_pb != null) {
			vsv_video_play_pb.init(nvrSDKHandler, playTime, nvrChannel,
					currHandler);
		}

	}

	public interface OnClickPauseListener {
		void onClickPauseListener();
	}

	public interface OnClickPlayListener {
		void onClickPlayListener();
	}

	
	public interface OnPlayBackStateChange {
		void onPlayBackStateChange(int playStatue);
	}

	public interface OnPlayerPositionChange {
		void onPositionChange(boolean mustRefreash, long playTime);
	}

	public interface OnPlayerResetTime {
	}

	public interface OnPlayerCurrentRecodeOver {
		void onPlayNextRecode(RecordNode mRecordNode);
	}

	/**
	 * Marks playback as finished so taps on the video stop showing the button, and resets the
	 * button to its play image.
	 */
	public void openPlaybackFail() {
		Tip.show(context, R.string.open_play_back_fail);
		hideProgress();
		isPlay = true;
		isAllRecodePlayFinish = true;
		iv_playback_playpause.setVisibility(View.GONE);
		iv_playback_playpause.setImageResource(R.drawable.playback_play);
	}

	private boolean mustRefreash = false;

	@Override
	public void onFrameDataChange(FrameData videoData) {

		// Stores videoData.time / 1000 in the shared static field first, so the position listener
		// and any other reader of that field see the latest frame.
		PlaybackSearchFragment.frameTime = videoData.time / 1000;
		if (mOnPositionChange != null)
			mOnPositionChange.onPositionChange(mustRefreash,
					PlaybackSearchFragment.frameTime);
	}

	@Override
	public void onFrameDataFinish() {

		// Called on the draw thread, which closing joins: the close runs on the UI thread.
		currHandler.post(new Runnable() {
			@Override
			public void run() {
				recodePlayAllFinish();
			}
		});
	}

	/**
	 * Closing first stops drawing and sends the close request. The flags are then reset so the
	 * button shows its play image, and taps on the video are ignored until a new open or resume
	 * clears isAllRecodePlayFinish.
	 */
	public void recodePlayAllFinish() {

		closePlayBack();
		isPlay = true;
		isAllRecodePlayFinish = true;
		if (iv_playback_playpause != null) {
			iv_playback_playpause.setVisibility(View.GONE);
			iv_playback_playpause.setImageResource(R.drawable.playback_play);
		}

	}

	/**
	 * Starts drawing and reports START_PLAY_SUCC before the open request is sent; the device's
	 * answer arrives later through mOpenResult, which stops drawing on failure.
	 */
	public void openPlayBack(long intervalTime) {

		init(Global.currentNVRInfo.nvrSDKHandler,
				intervalTime,
				Global.currentNVRInfo.mSearchRecord.search_record_channel, 0);
		startDraw();
		playStatue = EPlayBackState.START_PLAY_SUCC.getValue();
		if (mOnPlayBackStateChange != null)
			mOnPlayBackStateChange
					.onPlayBackStateChange(playStatue);

		if (mOnClickPlayListener != null)
			mOnClickPlayListener.onClickPlayListener();
		isPlay = true;
		isAllRecodePlayFinish = false;
		iv_playback_playpause.setVisibility(View.GONE);
		iv_playback_playpause.setImageResource(R.drawable.playback_play);
		// The open request carries the same channel and start time that were given to init, with
		// mOpenResult as its callback.
		Global.currentNVRInfo.sendOpenPlayBackMsg(Global.currentNVRInfo,
				Global.currentNVRInfo.mSearchRecord.search_record_channel,
				intervalTime, mOpenResult);

	}

	/** A failed open takes the spinner down and tells the user. */
	private ISyncNVRSDKAll mOpenResult = new ISyncNVRSDKAll() {
		@Override
		public void onOpenPlayBack(int re, int channel, long intervalTime) {
			if (re != 0) {
				stopDraw(false);
				openPlaybackFail();
			}
		}
	};

	/**
	 * Drawing is stopped before the close message is sent; this message passes null where the open
	 * request passes a result callback.
	 */
	public void closePlayBack() {

		stopDraw(false);
		Global.currentNVRInfo.sendClosePlaybackMsg(Global.currentNVRInfo, null);
	}

	/**
	 * Resumes locally with a result of 0, without waiting for a reply from the device.
	 */
	public void resumePlayBack() {

		resumePlayBackResult(0);
	}

	/**
	 * Re-initialises the surface with a play time of 0, unlike the 2200 message, which restarts at
	 * the time it carries. It then restarts drawing and reports RESUME_PLAY_SUCC.
	 */
	private void resumePlayBackResult(int re) {
		isAllRecodePlayFinish = false;

		Logs.i(TAG,
						"startDraw PlayBack channel=="
								+ Global.currentNVRInfo.mSearchRecord.search_record_channel);
		init(Global.currentNVRInfo.nvrSDKHandler,
				0,
				Global.currentNVRInfo.mSearchRecord.search_record_channel, 0);
		startDraw();
		playStatue = EPlayBackState.RESUME_PLAY_SUCC.getValue();
		if (mOnPlayBackStateChange != null)
			mOnPlayBackStateChange.onPlayBackStateChange(playStatue);
		isPlay = true;
		if (iv_playback_playpause != null)
			iv_playback_playpause.setImageResource(R.drawable.playback_play);

	}

	/**
	 * The state is reported and the button switched to the pause image before drawing stops with
	 * isPause set to true.
	 */
	public void pausePlayBack() {

		playStatue = EPlayBackState.PAUSE_PLAY_SUCC.getValue();
		if (mOnPlayBackStateChange != null)
			mOnPlayBackStateChange.onPlayBackStateChange(playStatue);
		isPlay = false;
		if (iv_playback_playpause != null)
			iv_playback_playpause.setImageResource(R.drawable.playback_pause);
		stopDraw(true);

	}

	/**
	 * Puts the video surface on the media-overlay layer, above other media surfaces in the window.
	 */
	public void setZOrderOnTop() {

		if (vsv_video_play_pb != null) {
			vsv_video_play_pb.setZOrderMediaOverlay(true);
		}
	}
}
