/*
 * Drives a live-view screen that shows NVR channels either in one enlarged single view
 * (vsrl_play_one, used while isOneChannel is set) or in one of three grid containers holding one,
 * four or nine cells per page. channelsNum picks which grid is attached to ll_all_play, and the
 * page chosen in rg_index_control_play picks which channels in it are opened, so most methods
 * branch first on isOneChannel and then on channelsNum. Opening and closing streams go through
 * Global.currentNVRInfo, which holds the shared resolution, channel status, audio flag and SDK
 * handle. A double tap leaves the single view, closes its stream and brings back the grid page,
 * while grid moves update currChannel and refresh the status UI.
 */
package com.zendevo.foscamnvr.view.videoliverecode;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseVideoLiveActivity;
import com.zendevo.foscamnvr.common.Constant;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.fsenum.EMainSubStream;
import com.zendevo.foscamnvr.fsenum.EMediaType;
import com.zendevo.foscamnvr.fsenum.EOnLine;
import com.zendevo.foscamnvr.fsenum.ERecordStatue;
import com.zendevo.foscamnvr.fsenum.EResolution;
import com.zendevo.foscamnvr.fsinterface.OnMoveMultiChannelListener;
import com.zendevo.foscamnvr.sdk.sync.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.util.NVRMath;
import com.zendevo.foscamnvr.view.videolive.MultiChannelSurfaceView_1;
import com.zendevo.foscamnvr.view.videolive.VideoPlayControlFragment;

/**
 * 直播和录像的合并界面
 */
public class MyVideoLiveRecodeActivity extends BaseVideoLiveActivity implements OnMoveMultiChannelListener,
		VideoPlayControlFragment.IShowRecordDot {
	/**
	 * Grid showing one channel per page; it is the only container attached to ll_all_play when the
	 * activity starts.
	 */
	public MultiChannelSurfaceView_1 mMultiChannelSurfaceView_1 = null;
	/**
	 * Four-cell grid; built at start but attached only when channelsNum selects four cells.
	 */
	public MultiRecodeSurfaceView_4 mMultiRecodeSurfaceView_4 = null;
	/**
	 * Nine-cell grid; like the four-cell one, attached only on demand.
	 */
	public MultiRecodeSurfaceView_9 mMultiRecodeSurfaceView_9 = null;
	/**
	 * Cell position passed to the four- and nine-cell grids by showRecordDot; starts at 0 and is
	 * not assigned anywhere in this class.
	 */
	public int currLocation = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run after super.onCreate, since it adds views to the inherited ll_all_play and
		// reads the inherited mVideo_play_control.
		initControl();
	}

	/**
	 * Creates all three grids up front, so later layout switches only swap children of ll_all_play
	 * instead of rebuilding views; each grid reports page moves and clicks back to this activity.
	 */
	private void initControl() {
		mMultiChannelSurfaceView_1 = new MultiChannelSurfaceView_1(this);
		mMultiChannelSurfaceView_1.setId(R.id.mMultiChannelSurfaceView_1);
		mMultiChannelSurfaceView_1.setOnMoveMultiChannelListener(this);
		mMultiChannelSurfaceView_1.setOnClickMultiChannelListener(this);
		// Only the one-cell grid is attached here; the others stay detached until a switch method
		// adds them.
		ll_all_play.addView(mMultiChannelSurfaceView_1);
		mMultiRecodeSurfaceView_4 = new MultiRecodeSurfaceView_4(this);
		mMultiRecodeSurfaceView_4.setId(R.id.mMultiRecodeSurfaceView_4);
		mMultiRecodeSurfaceView_4.setOnMoveMultiChannelListener(this);
		mMultiRecodeSurfaceView_4.setOnClickMultiChannelListener(this);
		mMultiRecodeSurfaceView_9 = new MultiRecodeSurfaceView_9(this);
		mMultiRecodeSurfaceView_9.setId(R.id.mMultiRecodeSurfaceView_9);
		mMultiRecodeSurfaceView_9.setOnMoveMultiChannelListener(this);
		mMultiRecodeSurfaceView_9.setOnClickMultiChannelListener(this);
		// When the play control is null no dot callback is registered, so showRecordDot is not
		// reached through it.
		if (mVideo_play_control != null) {
			mVideo_play_control.setIShowRecordDot(this);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			controlViewShowHide();
		}

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Cleared first so that openFormerVideo below takes its grid branch instead of reopening
		// the single view.
		isOneChannel = false;
		vsrl_play_one.stopAudioThread();
		vsrl_play_one.stopDraw();
		Global.currentNVRInfo.sendCloseVideoMsg(currChannel, null);
		// Swaps the single view out for the grid matching channelsNum, scrolled to the page still
		// selected in rg_index_control_play.
		ll_all_play.removeAllViews();
		if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
			ll_all_play.addView(mMultiChannelSurfaceView_1);
			mMultiChannelSurfaceView_1.scrollToScreen(rg_index_control_play.getChoseIndex());
		} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
			ll_all_play.addView(mMultiRecodeSurfaceView_4);
			mMultiRecodeSurfaceView_4.scrollToScreen(rg_index_control_play.getChoseIndex());
		} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
			ll_all_play.addView(mMultiRecodeSurfaceView_9);
			mMultiRecodeSurfaceView_9.scrollToScreen(rg_index_control_play.getChoseIndex());
		}
		openFormerVideo();

		// Resets the audio control UI to 0 after returning to the grid.
		mVideo_play_control.setAudioUI(0);
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public void openFirstScreenVideo() {
		if (isRun) {
			if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
				mMultiChannelSurfaceView_1.scrollToScreen(0);
				mMultiChannelSurfaceView_1.openMultiVideo(0, 0);
			} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
				mMultiRecodeSurfaceView_4.scrollToScreen(0);
				mMultiRecodeSurfaceView_4.openMultiVideo(0, EMediaType.FOUR_CHANNELS.getValue(),
						Global.currentNVRInfo.mEResolution);
			} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
				mMultiRecodeSurfaceView_9.scrollToScreen(0);
				mMultiRecodeSurfaceView_9.openMultiVideo(0, EMediaType.NINE_CHANNELS.getValue(),
						Global.currentNVRInfo.mEResolution);
			}
		}
	}

	@Override
	public void reOpenVideo(int tempCurrChannel) {
		if (isRun) {
			if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
				if (Global.currentNVRInfo.mNVRChannelsStatus[tempCurrChannel].isOnLine == EOnLine.OFF_LINE.getValue()) {
					mMultiChannelSurfaceView_1.vsf_play.get(tempCurrChannel).setRefreshImg(
							EMediaType.ONE_CHANNELS.getValue());
					Tip.showBottom(this, R.string.dev_is_offline, 396);
				} else if (Global.currentNVRInfo.mNVRChannelsStatus[tempCurrChannel].isOnLine == EOnLine.ON_LINE
						.getValue()) {
					mMultiChannelSurfaceView_1.openMultiVideo(tempCurrChannel, tempCurrChannel);
				} else {
					mMultiChannelSurfaceView_1.vsf_play.get(tempCurrChannel).setRefreshImg(
							EMediaType.ONE_CHANNELS.getValue());
					Tip.showBottom(this, R.string.no_device, 396);
				}
			} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
				if (Global.currentNVRInfo.mNVRChannelsStatus[tempCurrChannel].isOnLine == EOnLine.OFF_LINE.getValue()) {
					mMultiRecodeSurfaceView_4.play_cover_four_channels[tempCurrChannel]
							.setRefreshImg(EMediaType.FOUR_CHANNELS.getValue());
					Tip.showBottom(this, R.string.dev_is_offline, 396);
				} else if (Global.currentNVRInfo.mNVRChannelsStatus[tempCurrChannel].isOnLine == EOnLine.ON_LINE
						.getValue()) {
					// The page is the channel divided by four with integer division, e.g. channel
					// 6 gives page 1 and channel 3 gives page 0.
					mMultiRecodeSurfaceView_4.openMultiVideo(tempCurrChannel / 4,
							EMediaType.FOUR_CHANNELS.getValue(), Global.currentNVRInfo.mEResolution);
				} else {
					mMultiRecodeSurfaceView_4.play_cover_four_channels[tempCurrChannel]
							.setRefreshImg(EMediaType.FOUR_CHANNELS.getValue());
					Tip.showBottom(this, R.string.no_device, 396);
				}
			} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
				if (Global.currentNVRInfo.mNVRChannelsStatus[tempCurrChannel].isOnLine == EOnLine.OFF_LINE.getValue()) {
					mMultiRecodeSurfaceView_9.play_cover_nine_channels[tempCurrChannel]
							.setRefreshImg(EMediaType.NINE_CHANNELS.getValue());
					Tip.showBottom(this, R.string.dev_is_offline, 396);
				} else if (Global.currentNVRInfo.mNVRChannelsStatus[tempCurrChannel].isOnLine == EOnLine.ON_LINE
						.getValue()) {
					// Same paging for nine cells: channel 10 gives 10 / 9 = page 1, channel 8
					// gives page 0.
					mMultiRecodeSurfaceView_9.openMultiVideo(tempCurrChannel / 9,
							EMediaType.NINE_CHANNELS.getValue(), Global.currentNVRInfo.mEResolution);
				} else {
					mMultiRecodeSurfaceView_9.play_cover_nine_channels[tempCurrChannel]
							.setRefreshImg(EMediaType.NINE_CHANNELS.getValue());
					Tip.showBottom(this, R.string.no_device, 396);
				}
			}
		}
	}

	@Override
	public void openOneScreenVideo() {
		ll_all_play.removeAllViews();
		ll_all_play.addView(mMultiChannelSurfaceView_1);
		mMultiChannelSurfaceView_1.scrollToScreen(0);
		mMultiChannelSurfaceView_1.openMultiVideo(0, 0);
	}

	@Override
	public void openFourScreenVideo() {
		ll_all_play.removeAllViews();
		ll_all_play.addView(mMultiRecodeSurfaceView_4);
		mMultiRecodeSurfaceView_4.scrollToScreen(0);
		// The cells-per-page setting is applied before the open call on the same grid.
		mMultiRecodeSurfaceView_4.setCurrentViewHoldChannels(EMediaType.FOUR_CHANNELS);
		mMultiRecodeSurfaceView_4.openMultiVideo(0, EMediaType.FOUR_CHANNELS.getValue(),
				Global.currentNVRInfo.mEResolution);
	}

	@Override
	public void openNineScreenVideo() {
		ll_all_play.removeAllViews();
		ll_all_play.addView(mMultiRecodeSurfaceView_9);
		mMultiRecodeSurfaceView_9.scrollToScreen(0);
		mMultiRecodeSurfaceView_9.setCurrentViewHoldChannels(EMediaType.NINE_CHANNELS);
		mMultiRecodeSurfaceView_9.openMultiVideo(0, EMediaType.NINE_CHANNELS.getValue(),
				Global.currentNVRInfo.mEResolution);
	}

	@Override
	public void chosePreviewUI() {
		if (mMultiChannelSurfaceView_1.getParent() != null) {
			ll_all_play.removeView(mMultiChannelSurfaceView_1);
		}
		if (mMultiRecodeSurfaceView_4.getParent() != null) {
			ll_all_play.removeView(mMultiRecodeSurfaceView_4);
		}
		if (mMultiRecodeSurfaceView_9.getParent() != null) {
			ll_all_play.removeView(mMultiRecodeSurfaceView_9);
		}
		if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
			if (mMultiChannelSurfaceView_1.getParent() != null) {
				ll_all_play.removeView(mMultiChannelSurfaceView_1);
			}
			ll_all_play.addView(mMultiChannelSurfaceView_1);
			mMultiChannelSurfaceView_1.setVisibility(View.VISIBLE);
			mMultiChannelSurfaceView_1.scrollToScreen(rg_index_control_play.getChoseIndex());
		} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
			if (mMultiRecodeSurfaceView_4.getParent() != null) {
				ll_all_play.removeView(mMultiRecodeSurfaceView_4);
			}
			ll_all_play.addView(mMultiRecodeSurfaceView_4);
			mMultiRecodeSurfaceView_4.setVisibility(View.VISIBLE);
			mMultiRecodeSurfaceView_4.scrollToScreen(rg_index_control_play.getChoseIndex());
		} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
			if (mMultiRecodeSurfaceView_9.getParent() != null) {
				ll_all_play.removeView(mMultiRecodeSurfaceView_9);
			}
			ll_all_play.addView(mMultiRecodeSurfaceView_9);
			mMultiRecodeSurfaceView_9.setVisibility(View.VISIBLE);
			mMultiRecodeSurfaceView_9.scrollToScreen(rg_index_control_play.getChoseIndex());
		}

	}

	@Override
	public void chosePlaybackUI() {

	}

	@Override
	public void openFormerVideo() {
		if (isOneChannel) {
			if (Global.currentNVRInfo.mEResolution == EResolution.FLUENT) {
				vsrl_play_one.init(Global.currentNVRInfo.nvrSDKHandler, currChannel, channelsNum, currHandler);
				vsrl_play_one.startDraw();
				vsrl_play_one.startAudioThread();
				if (Global.currentNVRInfo.isOnAudio) {
					vsrl_play_one.setAudioPlay(true);
				} else {
					vsrl_play_one.setAudioPlay(false);
				}
				// The channel number is converted by NVRMath.powerMethod into the value
				// sendOpenVideoMsg receives; FLUENT requests the sub stream and every other
				// resolution the main stream.
				int multiChannel = NVRMath.powerMethod(currChannel);
				Global.currentNVRInfo.sendOpenVideoMsg(multiChannel, EMainSubStream.SUB_STREAM.getValue(), 0, -1,
						-1, mISyncNVRSDKAll);
			} else {
				vsrl_play_one.init(Global.currentNVRInfo.nvrSDKHandler, currChannel, channelsNum, currHandler);
				vsrl_play_one.startDraw();
				vsrl_play_one.startAudioThread();
				if (Global.currentNVRInfo.isOnAudio) {
					vsrl_play_one.setAudioPlay(true);
				} else {
					vsrl_play_one.setAudioPlay(false);
				}
				int multiChannel = NVRMath.powerMethod(currChannel);
				Global.currentNVRInfo.sendOpenVideoMsg(multiChannel, EMainSubStream.MAIN_STREAM.getValue(), 0,
						-1, -1, mISyncNVRSDKAll);
			}
		} else {
			if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
				if (mMultiChannelSurfaceView_1 != null) {
					mMultiChannelSurfaceView_1.openMultiVideo(rg_index_control_play.getChoseIndex(),
							rg_index_control_play.getChoseIndex());
				}
			} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
				if (mMultiRecodeSurfaceView_4 != null) {
					mMultiRecodeSurfaceView_4.openMultiVideo(rg_index_control_play.getChoseIndex(),
							EMediaType.FOUR_CHANNELS.getValue(), Global.currentNVRInfo.mEResolution);
				}
			} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
				if (mMultiRecodeSurfaceView_9 != null) {
					mMultiRecodeSurfaceView_9.openMultiVideo(rg_index_control_play.getChoseIndex(),
							EMediaType.NINE_CHANNELS.getValue(), Global.currentNVRInfo.mEResolution);
				}
			}
		}
	}

	@Override
	public void closeAllVideo() {
		if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
			// The one-cell grid is closed over the range 0 to mediaType - 1, e.g. 0 to 7 when
			// mediaType is 8.
			mMultiChannelSurfaceView_1.closeMultiVideo(0, Global.currentNVRInfo.mediaType - 1);
		} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
			mMultiRecodeSurfaceView_4.closeAllVideo();
		} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
			mMultiRecodeSurfaceView_9.closeAllVideo();
		}
		if (vsrl_play_one != null) {
			vsrl_play_one.stopDraw();
		}
	}

	@Override
	public void closeMultiChannelVideo() {
		if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
			if (mMultiChannelSurfaceView_1 != null) {
				mMultiChannelSurfaceView_1.closeMultiVideo(0, Global.currentNVRInfo.mediaType - 1);
			}
		} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
			if (mMultiRecodeSurfaceView_4 != null) {
				mMultiRecodeSurfaceView_4.closeAllVideo();
			}
		} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
			if (mMultiRecodeSurfaceView_9 != null) {
				mMultiRecodeSurfaceView_9.closeAllVideo();
			}
		}
	}

	@Override
	public void onMoveMultiChannel(View v, int currChannel) {
		this.currChannel = currChannel;
		stopPreChannelRecord();
		switch (v.getId()) {
		default:
			refreshStatueUI(currChannel);
			return;
		}
	}

	@Override
	public void showRecordDot(int visibility, int channelsNum, int currLocation) {
		if (isOneChannel) {
			vsrl_play_one.setRecordDotVisibility(visibility);
		} else {
			if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
				if (mMultiChannelSurfaceView_1 != null) {
					mMultiChannelSurfaceView_1.setRecordDotVisibility(currLocation, visibility);
				}
			} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
				if (mMultiRecodeSurfaceView_4 != null) {
					mMultiRecodeSurfaceView_4.setRecordDotVisibility(this.currLocation, visibility);
				}
			} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
				if (mMultiRecodeSurfaceView_9 != null) {
					mMultiRecodeSurfaceView_9.setRecordDotVisibility(this.currLocation, visibility);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
			if (Global.currentNVRInfo.mNVRChannelsStatus[i].recordStatue == ERecordStatue.IS_RECORDING.getValue()) {
				SyncNVRSDKUtil.sendStopRecordMsg(Global.currentNVRInfo, Constant.MAXCHANNEL, currHandler, null);
			}
		}
	}

	@Override
	public void showMultiProgress() {
		if (isOneChannel) {
			vsrl_play_one.showProgress(channelsNum);
		} else {
			if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
				if (mMultiChannelSurfaceView_1 != null) {
					// fromTo holds the two bounds passed to showCurrProgress, read from index 0
					// and index 1.
					int[] fromTo = mMultiChannelSurfaceView_1.screenOfChannels(rg_index_control_play.getChoseIndex(),
							channelsNum);
					mMultiChannelSurfaceView_1.showCurrProgress(fromTo[0], fromTo[1]);
				}
			} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
				if (mMultiRecodeSurfaceView_4 != null) {
					mMultiRecodeSurfaceView_4.showCurrProgress(rg_index_control_play.getChoseIndex(),
							EMediaType.FOUR_CHANNELS.getValue());
				}
			} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
				if (mMultiRecodeSurfaceView_9 != null) {
					mMultiRecodeSurfaceView_9.showCurrProgress(rg_index_control_play.getChoseIndex(),
							EMediaType.NINE_CHANNELS.getValue());
				}
			}
		}
	}

	@Override
	protected void isShowRefreshImg() {
		super.isShowRefreshImg();
		if (isRun) {
			if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
				mMultiChannelSurfaceView_1.vsf_play.get(currChannel).setRefreshImg(
						EMediaType.ONE_CHANNELS.getValue());
			}
		}
	}

	@Override
	public void openCurrVideo() {
		if (isRun) {
			// The single view is reopened only when it is not already playing. FLUENT asks for the
			// sub stream and other resolutions ask for the main stream. Unlike
			// openFormerVideo, no audio thread is started.
			if (isOneChannel && !vsrl_play_one.getPlayingState()) {
				if (Global.currentNVRInfo.mEResolution == EResolution.FLUENT) {
					vsrl_play_one.init(Global.currentNVRInfo.nvrSDKHandler, currChannel, channelsNum, currHandler);
					vsrl_play_one.startDraw();
					int multiChannel = NVRMath.powerMethod(currChannel);
					Global.currentNVRInfo.sendOpenVideoMsg(multiChannel, EMainSubStream.SUB_STREAM.getValue(),
							0, -1, -1, mISyncNVRSDKAll);
				} else {
					vsrl_play_one.init(Global.currentNVRInfo.nvrSDKHandler, currChannel, channelsNum, currHandler);
					vsrl_play_one.startDraw();
					int multiChannel = NVRMath.powerMethod(currChannel);
					Global.currentNVRInfo.sendOpenVideoMsg(multiChannel, EMainSubStream.MAIN_STREAM.getValue(),
							0, -1, -1, mISyncNVRSDKAll);
				}
			} else {
				// Reached in grid mode and also when the single view is already playing; either
				// way only the one-cell grid is acted on, opening currChannel when its cell is not
				// playing and its status is online, and the four- and nine-cell grids are left
				// unchanged.
				if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
					boolean isPlaying = mMultiChannelSurfaceView_1.vsf_play.get(currChannel).getPlayingState();
					if (!isPlaying
							&& Global.currentNVRInfo.mNVRChannelsStatus[currChannel].isOnLine == EOnLine.ON_LINE
									.getValue()) {
						mMultiChannelSurfaceView_1.openMultiVideo(currChannel, currChannel);
					}
				}
			}
		}
	}
}
