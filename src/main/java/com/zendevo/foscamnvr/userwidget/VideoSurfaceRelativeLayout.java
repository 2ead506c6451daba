/*
 * Live-view wrapper around a VideoSurfaceView that adds a loading or refresh image, a recording
 * label and four border views. It forwards init, drawing, audio, snapshot and open-failure calls
 * to the surface. The loading and refresh images are chosen from the channel count passed in (one,
 * four or nine channels), which is also kept in channelsNumber.
 */
package com.zendevo.foscamnvr.userwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.fsenum.EMediaType;
import com.zendevo.foscamnvr.fsenum.ESnapType;

public class VideoSurfaceRelativeLayout extends RelativeLayout {

	private VideoSurfaceView vsv_video_play = null;
	public ImageView img_loading = null;
	private Animation mAnim = null;
	private int channelsNumber;
	private LinearInterpolator li;
	private TextView tv_recording = null;
	private Context context;

	public VideoSurfaceRelativeLayout(Context context) {
		super(context);
		initControl(context);
		this.context = context;
	}

	public VideoSurfaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl(context);
		this.context = context;
	}

	public VideoSurfaceRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initControl(context);
		this.context = context;
	}

	/**
	 * Inflates the layout into this view and looks up the surface, loading image and recording
	 * label once; the border views are looked up again on every setRectVisiable call.
	 */
	private void initControl(Context context) {
		LayoutInflater.from(context).inflate(R.layout.video_surface_fraglayout,
				this, true);
		vsv_video_play = (VideoSurfaceView) findViewById(R.id.vsv_video_play);
		img_loading = (ImageView) findViewById(R.id.img_loading);
		tv_recording = (TextView) findViewById(R.id.tv_recording);
	}


	/**
	 * The handler is handed to the surface, which reports back through it; channelsNumber is kept
	 * for later image choice.
	 */
	public void init(int nvrSDKHandler, int nvrChannel,
			int channelsNumber, Handler currHandler) {

		if (vsv_video_play != null) {
			vsv_video_play.init(nvrSDKHandler, nvrChannel, currHandler);
		}

		this.channelsNumber = channelsNumber;
	}

	public void startDraw() {
		if (vsv_video_play != null) {
			vsv_video_play.startDraw();
		}
	}

	public void stopDraw() {

		if (vsv_video_play != null)
			vsv_video_play.stopDraw();
	}

	public void startAudioThread() {
		if (vsv_video_play != null) {
			vsv_video_play.startAudioThread();
		}
	}

	public void stopAudioThread() {

		if (vsv_video_play != null) {
			vsv_video_play.stopAudioThread();
		}
	}

	public void setAudioPlay(boolean isPlayAudio) {
		if (vsv_video_play != null) {
			vsv_video_play.setAudioPlay(isPlayAudio);
		}
	}

	/**
	 * Stops only the audio thread, the same call that stopAudioThread makes; drawing continues
	 * until stopDraw.
	 */
	public void stopRun() {

		if (vsv_video_play != null) {
			vsv_video_play.stopAudioThread();
		}
	}

	/**
	 * Hidden borders use INVISIBLE, so they keep their layout space and the video does not shift
	 * when the frame is toggled.
	 */
	public void setRectVisiable(boolean showRect) {
		if (showRect) {
			findViewById(R.id.ve_left).setVisibility(View.VISIBLE);
			findViewById(R.id.ve_right).setVisibility(View.VISIBLE);
			findViewById(R.id.ve_top).setVisibility(View.VISIBLE);
			findViewById(R.id.ve_bottom).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ve_left).setVisibility(View.INVISIBLE);
			findViewById(R.id.ve_right).setVisibility(View.INVISIBLE);
			findViewById(R.id.ve_top).setVisibility(View.INVISIBLE);
			findViewById(R.id.ve_bottom).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Stops any spinner, then shows the refresh image for one, four or nine channels. The image is
	 * set through post, so it is applied from the view's message queue after this call returns.
	 * Any other count leaves the previous image in place.
	 */
	public void setRefreshImg(int channelsNumber) {
		this.channelsNumber = channelsNumber;
		hideProgress();
		img_loading.clearAnimation();
		img_loading.setVisibility(View.VISIBLE);
		if (channelsNumber == EMediaType.ONE_CHANNELS.getValue()) {
			img_loading.post(new Runnable() {

				@Override
				public void run() {
					img_loading.setImageResource(R.drawable.refresh_one_channels);
				}
			});
		} else if (channelsNumber == EMediaType.FOUR_CHANNELS.getValue()) {
			img_loading.post(new Runnable() {

				@Override
				public void run() {
					img_loading
							.setImageResource(R.drawable.refresh_four_channels);
				}
			});
		} else if (channelsNumber == EMediaType.NINE_CHANNELS.getValue()) {
			img_loading.post(new Runnable() {

				@Override
				public void run() {
					img_loading
							.setImageResource(R.drawable.refresh_nine_channels);
				}
			});
		}
	}

	/**
	 * Same flow as setRefreshImg but with the loading images; it does not clear the animation
	 * itself because hideProgress already does.
	 */
	public void setLoadingImg(int channelsNumber) {
		this.channelsNumber = channelsNumber;
		hideProgress();
		img_loading.setVisibility(View.VISIBLE);
		if (channelsNumber == EMediaType.ONE_CHANNELS.getValue()) {
			img_loading.post(new Runnable() {

				@Override
				public void run() {
					img_loading.setImageResource(R.drawable.loading_one_loading);
				}
			});
		} else if (channelsNumber == EMediaType.FOUR_CHANNELS.getValue()) {

			img_loading.post(new Runnable() {

				@Override
				public void run() {
					img_loading
							.setImageResource(R.drawable.loading_four_channels);
				}
			});

		} else if (channelsNumber == EMediaType.NINE_CHANNELS.getValue()) {

			img_loading.post(new Runnable() {

				@Override
				public void run() {
					img_loading
							.setImageResource(R.drawable.loading_nine_channels);
				}
			});
		}

	}

	/**
	 * 按通道数显示旋转的加载动画
	 * 
	 * @param channelsNumber 通道数
	 */
	public void showProgress(int channelsNumber) {
		this.channelsNumber = channelsNumber;
		
		setLoadingImg(channelsNumber);
		// setLoadingImg has just called hideProgress, which nulls mAnim and li, so the animation
		// is reloaded on every call here.
		if (mAnim == null) 
			mAnim = AnimationUtils.loadAnimation(context,
					R.anim.rotate_loading_progress);
		if (li == null)
			li = new LinearInterpolator();
		mAnim.setInterpolator(li);
		if (img_loading != null) {
			img_loading.setVisibility(View.VISIBLE);
			img_loading.startAnimation(mAnim);
		}
	}

	/**
	 * Hides and stops the image whenever it exists, unlike the playback layout, which acts only
	 * when the image is visible.
	 */
	public void hideProgress() {

		if (img_loading != null) {
			img_loading.setVisibility(View.GONE);
			img_loading.clearAnimation();
			mAnim = null;
			li = null;
		}
	}

	/**
	 * Sets the surface's public snapshot flag and type directly rather than through a method.
	 */
	public void setSnapPicture(boolean needSnap, ESnapType mESnapType) {
		vsv_video_play.isNeedSnap = needSnap;
		vsv_video_play.mESnapType = mESnapType;
	}

	/**
	 * Lays out as usual and only adds a log line with the changed flag and bounds.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);
		Logs.e("test",
				"changed==" + changed + ",l==" + l +
						",t==" + t + ",r==" + r + ",b==" + b);
	}

	@SuppressLint("WrongCall")
	public void setRecordDotVisibility(int visibility) {
		tv_recording.setVisibility(visibility);

		Logs.e("test",
				"tv_recording.getVisibility()==" + tv_recording.getVisibility());
	}

	public void setAllViewGONE() {

		img_loading.setVisibility(View.GONE);
		tv_recording.setVisibility(View.GONE);
	}

	public boolean getPlayingState() {
		return vsv_video_play.getPlayingState();
	}
	
	public VideoSurfaceView getVideoSurfaceView(){
		return vsv_video_play;
	}
	
	/**
	 * Passes the caller's Integer tag and the listener through to the surface, if one was
	 * inflated.
	 */
	public void setOnOpenFail(Integer i,VideoSurfaceView.OnOpenFail mOnOpenFail){
		if(vsv_video_play != null){
			vsv_video_play.setOnOpenFail(i, mOnOpenFail);
		} 
	}
	
}
