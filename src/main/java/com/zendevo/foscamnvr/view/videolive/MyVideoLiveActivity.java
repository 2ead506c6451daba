/*
 * Shows live NVR video in ll_all_play, using one of three grid views (1, 4 or 9 panes) or the
 * single-channel view vsrl_play_one. The hooks overridden from the base class pick the view that
 * matches channelsNum and isOneChannel. They forward open, close, progress, refresh-image and
 * record-dot calls to that view. State is shared through inherited fields (channelsNum,
 * currChannel, isOneChannel, isRun) and through Global.currentNVRInfo, whose mediaType bounds
 * every channel loop and whose mNVRChannelsStatus holds each channel's online and record status.
 * initControl must run in onCreate before any hook, because most hooks use the grid views without
 * a null check.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseVideoLiveActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.fsenum.EMainSubStream;
import com.zendevo.foscamnvr.fsenum.EMediaType;
import com.zendevo.foscamnvr.fsenum.EOnLine;
import com.zendevo.foscamnvr.fsenum.ERecordStatue;
import com.zendevo.foscamnvr.fsenum.EResolution;
import com.zendevo.foscamnvr.fsenum.ESkip;
import com.zendevo.foscamnvr.fsinterface.OnMoveMultiChannelListener;
import com.zendevo.foscamnvr.sdk.sync.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.util.NVRMath;

/**
 * Also receives pane clicks and moves from the grid views, and record-dot requests from
 * mVideo_play_control.
 */
public class MyVideoLiveActivity extends BaseVideoLiveActivity implements
		View.OnClickListener, OnMoveMultiChannelListener, VideoPlayControlFragment.IShowRecordDot{

	/**
	 * Log tag; onStop is the only place that logs with it.
	 */
	private static final String TAG = "MyVideoLiveActivity";
	/**
	 * 1,4,9宫格选择SurfaceView
	 */
	public MultiChannelSurfaceView_1 mMultiChannelSurfaceView_1 = null;
	public MultiChannelSurfaceView_4 mMultiChannelSurfaceView_4 = null;
	public MultiChannelSurfaceView_9 mMultiChannelSurfaceView_9 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the three grid views once; hooks such as openOneScreenVideo use them without a
		// null check.
		initControl();
	}

	private void initControl() {

		// Only the one-pane grid is attached at start; the 4- and 9-pane grids stay detached until
		// a layout hook or chosePreviewUI adds them to ll_all_play.
		mMultiChannelSurfaceView_1 = new MultiChannelSurfaceView_1(this);
		mMultiChannelSurfaceView_1.setId(R.id.mMultiChannelSurfaceView_1);
		mMultiChannelSurfaceView_1.setOnClickMultiChannelListener(this);
		mMultiChannelSurfaceView_1.setOnMoveMultiChannelListener(this);
		// Calls setAllViewGONE on the first pane of the one-pane grid.
		mMultiChannelSurfaceView_1.vsf_play.get(0).setAllViewGONE();
		ll_all_play.addView(mMultiChannelSurfaceView_1);

		mMultiChannelSurfaceView_4 = new MultiChannelSurfaceView_4(this);
		mMultiChannelSurfaceView_4.setId(R.id.mMultiChannelSurfaceView_4);
		mMultiChannelSurfaceView_4.setOnClickMultiChannelListener(this);
		mMultiChannelSurfaceView_4.setOnMoveMultiChannelListener(this);

		mMultiChannelSurfaceView_9 = new MultiChannelSurfaceView_9(
				this);
		mMultiChannelSurfaceView_9.setId(R.id.mMultiChannelSurfaceView_9);
		mMultiChannelSurfaceView_9.setOnClickMultiChannelListener(this);
		mMultiChannelSurfaceView_9.setOnMoveMultiChannelListener(this);

		// Registering this lets the play control call showRecordDot when a recording starts or
		// stops.
		if (mVideo_play_control != null) {
			mVideo_play_control.setIShowRecordDot(this);
		}
	}

	@Override
	protected void onResume() {
		
		// Arriving via ESkip.MainActivityTo resets to live view, one-pane layout, grid mode and
		// channel 0.
		if (Global.isSkip == ESkip.MainActivityTo) {
			isPlayBack = false;
			channelsNum = EMediaType.ONE_CHANNELS.getValue();
			isOneChannel = false;
			currChannel = 0;
		}

		// Refreshes each grid that exists before super.onResume runs, so the base resume work sees
		// the reset state and refreshed views.
		if(mMultiChannelSurfaceView_1 != null){
			mMultiChannelSurfaceView_1.notifyDataSetChanged();
		}
		if(mMultiChannelSurfaceView_4 != null){
			mMultiChannelSurfaceView_4.notifyDataSetChanged();
		}
		if(mMultiChannelSurfaceView_9 != null){
			mMultiChannelSurfaceView_9.notifyDataSetChanged();
		}
		
		super.onResume();
	}

	@Override
	public void openOneScreenVideo() {
		// Clears the container so that only this grid is attached, shows currChannel's page and
		// opens just that channel (from and to are both currChannel).
		ll_all_play.removeAllViews();
		ll_all_play.addView(mMultiChannelSurfaceView_1);
		mMultiChannelSurfaceView_1.scrollToScreen(currChannel);

		mMultiChannelSurfaceView_1.openMultiVideo(currChannel, currChannel);
	}

	@Override
	public void openFourScreenVideo() {
		ll_all_play.removeAllViews();
		ll_all_play.addView(mMultiChannelSurfaceView_4);
		// Always starts at the first page and opens channels 0 through 3.
		mMultiChannelSurfaceView_4.scrollToScreen(0);
		mMultiChannelSurfaceView_4.openMultiVideo(0, 3);
	}

	@Override
	public void openNineScreenVideo() {
		ll_all_play.removeAllViews();
		ll_all_play.addView(mMultiChannelSurfaceView_9);
		mMultiChannelSurfaceView_9.scrollToScreen(0);

		// The last opened index is the smaller of mediaType and the NINE_CHANNELS value, minus
		// one; if that value is 9, mediaType 4 opens 0..3 and mediaType 16 opens 0..8.
		if (Global.currentNVRInfo.mediaType < EMediaType.NINE_CHANNELS
				.getValue()) {
			mMultiChannelSurfaceView_9.openMultiVideo(0,
					Global.currentNVRInfo.mediaType - 1);
		} else if (Global.currentNVRInfo.mediaType >= EMediaType.NINE_CHANNELS
				.getValue()) {
			mMultiChannelSurfaceView_9.openMultiVideo(0,
					EMediaType.NINE_CHANNELS.getValue() - 1);
		}
	}

	@Override
	public void chosePreviewUI() {

		// Detaches all three grids first, so at most one is attached after this method returns.
		if (mMultiChannelSurfaceView_1.getParent() != null) {
			ll_all_play.removeView(mMultiChannelSurfaceView_1);
		}

		if (mMultiChannelSurfaceView_4.getParent() != null) {
			ll_all_play.removeView(mMultiChannelSurfaceView_4);
		}

		if (mMultiChannelSurfaceView_9.getParent() != null) {
			ll_all_play.removeView(mMultiChannelSurfaceView_9);
		}

		// In single-channel mode every matching channelsNum calls setCurrChannelPlay; if
		// channelsNum matches none of the three sizes, nothing is re-attached.
		if (isOneChannel) {
			if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
				setCurrChannelPlay();
			} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
				setCurrChannelPlay();
			} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
				setCurrChannelPlay();
			}

		} else {
			if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
				ll_all_play.addView(mMultiChannelSurfaceView_1);
				mMultiChannelSurfaceView_1.setVisibility(View.VISIBLE);
				// Scrolls to the page index currently chosen in rg_index_control_play.
				mMultiChannelSurfaceView_1.scrollToScreen(rg_index_control_play
						.getChoseIndex());
			}

			else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {

				if (mMultiChannelSurfaceView_4.getParent() != null) {
					ll_all_play.removeView(mMultiChannelSurfaceView_4);
				}
				ll_all_play.addView(mMultiChannelSurfaceView_4);
				mMultiChannelSurfaceView_4.setVisibility(View.VISIBLE);
				mMultiChannelSurfaceView_4
						.scrollToScreen(rg_index_control_play.getChoseIndex());

			} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {

				if (mMultiChannelSurfaceView_9.getParent() != null) {
					ll_all_play.removeView(mMultiChannelSurfaceView_9);
				}
				ll_all_play.addView(mMultiChannelSurfaceView_9);
				mMultiChannelSurfaceView_9.setVisibility(View.VISIBLE);
				mMultiChannelSurfaceView_9
						.scrollToScreen(rg_index_control_play.getChoseIndex());
			}
		}

	}

	@Override
	public void chosePlaybackUI() {

	}

	@Override
	public void reOpenVideo(int tempCurrChannel) {

		// Does nothing unless isRun. tempCurrChannel indexes both mNVRChannelsStatus and vsf_play,
		// so it must be a valid channel. OFF_LINE shows the refresh image and an offline tip,
		// ON_LINE reopens only that channel, and any other status shows the refresh image and a
		// no-device tip.
		if (isRun) {
			if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
				if (Global.currentNVRInfo.mNVRChannelsStatus[tempCurrChannel].isOnLine ==
						EOnLine.OFF_LINE.getValue()) {
					mMultiChannelSurfaceView_1.vsf_play.get(tempCurrChannel)
							.setRefreshImg(EMediaType.ONE_CHANNELS.getValue());
					Tip.showBottom(this, R.string.dev_is_offline, 396);
				} else if (Global.currentNVRInfo.mNVRChannelsStatus[tempCurrChannel].isOnLine == EOnLine.ON_LINE
						.getValue()) {
					mMultiChannelSurfaceView_1.openMultiVideo(tempCurrChannel,
							tempCurrChannel);
				} else {
					mMultiChannelSurfaceView_1.vsf_play.get(tempCurrChannel)
							.setRefreshImg(EMediaType.ONE_CHANNELS.getValue());
					Tip.showBottom(this, R.string.no_device, 396);
				}
			} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
				if (Global.currentNVRInfo.mNVRChannelsStatus[tempCurrChannel].isOnLine == EOnLine.OFF_LINE
						.getValue()) {
					mMultiChannelSurfaceView_4.vsf_play.get(tempCurrChannel)
							.setRefreshImg(EMediaType.FOUR_CHANNELS.getValue());
					Tip.showBottom(this, R.string.dev_is_offline, 396);
				} else if (Global.currentNVRInfo.mNVRChannelsStatus[tempCurrChannel].isOnLine == EOnLine.ON_LINE
						.getValue()) {
					mMultiChannelSurfaceView_4.openMultiVideo(tempCurrChannel,
							tempCurrChannel);
				} else {
					mMultiChannelSurfaceView_4
							.vsf_play
							.get(tempCurrChannel)
							.setRefreshImg(EMediaType.FOUR_CHANNELS.getValue());
					Tip.showBottom(this, R.string.no_device, 396);
				}
			} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
				if (Global.currentNVRInfo.mNVRChannelsStatus[tempCurrChannel].isOnLine == EOnLine.OFF_LINE
						.getValue()) {
					mMultiChannelSurfaceView_9.vsf_play.get(tempCurrChannel)
							.setRefreshImg(EMediaType.NINE_CHANNELS.getValue());
					Tip.showBottom(this, R.string.dev_is_offline, 396);
				} else if (Global.currentNVRInfo.mNVRChannelsStatus[tempCurrChannel].isOnLine == EOnLine.ON_LINE
						.getValue()) {
					mMultiChannelSurfaceView_9.openMultiVideo(tempCurrChannel,
							tempCurrChannel);
				} else {
					mMultiChannelSurfaceView_9.vsf_play.get(tempCurrChannel)
							.setRefreshImg(EMediaType.NINE_CHANNELS.getValue());
					Tip.showBottom(this, R.string.no_device, 396);
				}
			}
		}
	}

	@Override
	public void openFirstScreenVideo() {

		// Like the open*ScreenVideo hooks but without re-attaching views; the one-pane case
		// scrolls to page 0 yet opens currChannel.
		if (isRun) {
			if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
				mMultiChannelSurfaceView_1.scrollToScreen(0);
				mMultiChannelSurfaceView_1.openMultiVideo(currChannel,
						currChannel);
			} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
				mMultiChannelSurfaceView_4.scrollToScreen(0);
				mMultiChannelSurfaceView_4.openMultiVideo(0, 3);
			} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
				mMultiChannelSurfaceView_9.scrollToScreen(0);
				if (Global.currentNVRInfo.mediaType < EMediaType.NINE_CHANNELS
						.getValue()) {
					mMultiChannelSurfaceView_9.openMultiVideo(0,
							Global.currentNVRInfo.mediaType - 1);
				} else if (Global.currentNVRInfo.mediaType >= EMediaType.NINE_CHANNELS
						.getValue()) {
					mMultiChannelSurfaceView_9.openMultiVideo(0,
							EMediaType.NINE_CHANNELS.getValue() - 1);
				}
			}
		}
	}

	@Override
	public void closeAllVideo() {

		// 停止录像 设定录像状态，关闭视频
		if (mMultiChannelSurfaceView_1 != null) {
			// Walks channels 0 to mediaType-1, sends a stop-record message for each channel that
			// is recording, marks it NO_RECORDING and hides its dot.
			for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {// 停止所有的录像Message
				if (Global.currentNVRInfo.mNVRChannelsStatus[i].recordStatue ==
						ERecordStatue.IS_RECORDING.getValue()) {
					SyncNVRSDKUtil.sendStopRecordMsg(Global.currentNVRInfo, i, null, null);
				}
				Global.currentNVRInfo.mNVRChannelsStatus[i].recordStatue = ERecordStatue.NO_RECORDING.getValue();
				if(mMultiChannelSurfaceView_1 != null){
					mMultiChannelSurfaceView_1.setRecordDotVisibility(i, View.INVISIBLE);
				}
			}
		}

		if (mMultiChannelSurfaceView_4 != null) {
			// If the one-pane grid exists, the loop above has already reset every status, so this
			// loop and the next only hide dots and send no stop messages.
			for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {// 停止所有的录像Message
				if (Global.currentNVRInfo.mNVRChannelsStatus[i].recordStatue ==
						ERecordStatue.IS_RECORDING.getValue()) {
					SyncNVRSDKUtil.sendStopRecordMsg(Global.currentNVRInfo, i, null, null);
				}
				Global.currentNVRInfo.mNVRChannelsStatus[i].recordStatue = ERecordStatue.NO_RECORDING.getValue();
				if(mMultiChannelSurfaceView_4 != null){
					mMultiChannelSurfaceView_4
							.setRecordDotVisibility(i, View.INVISIBLE);
				}
			}
		}

		if (mMultiChannelSurfaceView_9 != null) {
			for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {// 停止所有的录像Message
				if (Global.currentNVRInfo.mNVRChannelsStatus[i].recordStatue ==
						ERecordStatue.IS_RECORDING.getValue()) {
					SyncNVRSDKUtil.sendStopRecordMsg(Global.currentNVRInfo, i, null, null);
				}
				if(mMultiChannelSurfaceView_9 != null){
					mMultiChannelSurfaceView_9
							.setRecordDotVisibility(i, View.INVISIBLE);
				}
				Global.currentNVRInfo.mNVRChannelsStatus[i].recordStatue = ERecordStatue.NO_RECORDING.getValue();
			}
		}

		// Closes channels 0 to mediaType-1 on the grid matching channelsNum; any other channelsNum
		// falls back to the one-pane grid.
		if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
			if(mMultiChannelSurfaceView_1 != null){
				mMultiChannelSurfaceView_1.closeMultiVideo(0,
						Global.currentNVRInfo.mediaType - 1);
			}
			
		} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
			if(mMultiChannelSurfaceView_4 != null){
				mMultiChannelSurfaceView_4.closeMultiVideo(0,
						Global.currentNVRInfo.mediaType - 1);
			}
			
		} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
			if(mMultiChannelSurfaceView_9 != null){
				mMultiChannelSurfaceView_9.closeMultiVideo(0,
						Global.currentNVRInfo.mediaType - 1);
			}
			
		} else {
			if(mMultiChannelSurfaceView_1 != null){
				mMultiChannelSurfaceView_1.closeMultiVideo(0,
						Global.currentNVRInfo.mediaType - 1);
			}
			
		}
		

		// The single-channel view is stopped only while single-channel mode is on.
		if ((vsrl_play_one != null) && isOneChannel) {
			vsrl_play_one.stopDraw();
		}
	}

	@Override
	protected void onStop() {
		// After the base stop, any playback is paused whether or not isRun is set.
		super.onStop();
		
		// -----------------------------停止所有视频
		// ..............................................................

		if (mVideoPlayBack != null) {
			mVideoPlayBack.pausePlayBack();
		}

		// 停止录像 ...............................................
		if (!isRun) {
			// Stop-record messages go out only when the one-pane grid exists, for each channel
			// still marked IS_RECORDING.
			for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {// 停止所有的录像Message
				if (mMultiChannelSurfaceView_1 != null && Global.currentNVRInfo.mNVRChannelsStatus[i].recordStatue ==
						ERecordStatue.IS_RECORDING.getValue()) {
					SyncNVRSDKUtil.sendStopRecordMsg(Global.currentNVRInfo, i, null, null);
				}
			}

			if (isPlayBack && (vsrl_play_back != null)) {
				vsrl_play_back.closePlayBack();
			}
			
			Logs.i(TAG, "onStop sendLoggoutMsg");
			// The logout message is skipped when Global.isPreLogin is set.
			if(!Global.isPreLogin)
			{
				SyncNVRSDKUtil.sendLoggoutMsg(Global.currentNVRInfo, null);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unlike the other stop paths, this passes currHandler with each stop-record message and
		// leaves recordStatue unchanged.
		for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {// 停止所有的录像Message
			if (Global.currentNVRInfo.mNVRChannelsStatus[i].recordStatue ==
					ERecordStatue.IS_RECORDING.getValue()) {
				SyncNVRSDKUtil.sendStopRecordMsg(Global.currentNVRInfo, i, currHandler, null);
			}
		}
	}

	@Override
	public void openCurrVideo() {
		// Nothing opens unless isRun. In single-channel mode, a stopped view is initialised,
		// drawing starts, and then the open message is sent for the value NVRMath.powerMethod
		// derives from currChannel.
		if (isRun) {

			if (isOneChannel && (!vsrl_play_one.getPlayingState())) {

				// FLUENT resolution requests the sub stream; every other resolution requests the
				// main stream.
				if (Global.currentNVRInfo.mEResolution  == EResolution.FLUENT) {
					vsrl_play_one.init(Global.currentNVRInfo.nvrSDKHandler,
							currChannel, channelsNum,currHandler);
					vsrl_play_one.startDraw();
					int multiChannel = NVRMath.powerMethod(currChannel);
					Global.currentNVRInfo.sendOpenVideoMsg(multiChannel,
							EMainSubStream.SUB_STREAM.getValue(), 0, -1, -1,mISyncNVRSDKAll);
				} else {
					vsrl_play_one.init(Global.currentNVRInfo.nvrSDKHandler,
							currChannel, channelsNum,currHandler);
					vsrl_play_one.startDraw();
					int multiChannel = NVRMath.powerMethod(currChannel);
					Global.currentNVRInfo.sendOpenVideoMsg(multiChannel,
							EMainSubStream.MAIN_STREAM.getValue(), 0, -1, -1,mISyncNVRSDKAll);
				}

			} else {

				if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
					boolean isPlaying = mMultiChannelSurfaceView_1.vsf_play
							.get(currChannel).getPlayingState();

					// A grid pane is reopened only when it is not already playing and its channel
					// is ON_LINE; its progress indicator is hidden first.
					if ((!isPlaying)
							&& (Global.currentNVRInfo.mNVRChannelsStatus[currChannel].isOnLine ==
									EOnLine.ON_LINE.getValue())) {
						mMultiChannelSurfaceView_1.vsf_play.get(currChannel)
								.hideProgress();
						mMultiChannelSurfaceView_1.openMultiVideo(currChannel,
								currChannel);
					}

				} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
					boolean isPlaying = mMultiChannelSurfaceView_4.vsf_play
							.get(currChannel).getPlayingState();
					if ((!isPlaying)
							&& (Global.currentNVRInfo.mNVRChannelsStatus[currChannel].isOnLine ==
									EOnLine.ON_LINE.getValue())) {
						mMultiChannelSurfaceView_4.vsf_play.get(currChannel)
								.hideProgress();
						mMultiChannelSurfaceView_4.openMultiVideo(currChannel,
								currChannel);
					}

				} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
					boolean isPlaying = mMultiChannelSurfaceView_9.vsf_play
							.get(currChannel).getPlayingState();
					if ((!isPlaying)
							&& (Global.currentNVRInfo.mNVRChannelsStatus[currChannel].isOnLine ==
									EOnLine.ON_LINE.getValue())) {
						mMultiChannelSurfaceView_9.vsf_play.get(currChannel)
								.hideProgress();
						mMultiChannelSurfaceView_9.openMultiVideo(currChannel,
								currChannel);
					}
				}
			}
		}
	}

	@Override
	public void openFormerVideo() {

		// Same single-channel opening as openCurrVideo, but without checking whether the view is
		// already playing.
		if (isOneChannel) {
			if (Global.currentNVRInfo.mEResolution  == EResolution.FLUENT) {
				vsrl_play_one.init(Global.currentNVRInfo.nvrSDKHandler,
						currChannel, channelsNum,currHandler);
				vsrl_play_one.startDraw();
				int multiChannel = NVRMath.powerMethod(currChannel);
				Global.currentNVRInfo.sendOpenVideoMsg(multiChannel,
						EMainSubStream.SUB_STREAM.getValue(), 0, -1, -1,mISyncNVRSDKAll);
			} else {
				vsrl_play_one.init(Global.currentNVRInfo.nvrSDKHandler,
						currChannel, channelsNum,currHandler);
				vsrl_play_one.startDraw();
				int multiChannel = NVRMath.powerMethod(currChannel);
				Global.currentNVRInfo.sendOpenVideoMsg(multiChannel,
						EMainSubStream.MAIN_STREAM.getValue(), 0, -1, -1,mISyncNVRSDKAll);
			}
		} else {
			if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
				if(mMultiChannelSurfaceView_1 != null){
					// screenOfChannels maps the chosen page and layout size to a channel range;
					// index 0 of the result is the first channel and index 1 the last, and both
					// are passed to openMultiVideo.
					int[] fromTo = mMultiChannelSurfaceView_1
							.screenOfChannels(
									rg_index_control_play.getChoseIndex(),
									channelsNum);
					mMultiChannelSurfaceView_1.openMultiVideo(fromTo[0],
							fromTo[1]);
				}
				
			} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
				if(mMultiChannelSurfaceView_4 != null){
					int[] fromTo = mMultiChannelSurfaceView_4
							.screenOfChannels(
									rg_index_control_play.getChoseIndex(),
									channelsNum);
					mMultiChannelSurfaceView_4.openMultiVideo(fromTo[0],
							fromTo[1]);
				}
				
			} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
				if(mMultiChannelSurfaceView_9 != null){
					int[] fromTo = mMultiChannelSurfaceView_9
							.screenOfChannels(
									rg_index_control_play.getChoseIndex(),
									channelsNum);
					mMultiChannelSurfaceView_9.openMultiVideo(fromTo[0],
							fromTo[1]);
				}
				
			}

		}

		if (mVideo_play_control != null) {
			// Runs after the open attempt in both modes, provided the play control exists.
			mVideo_play_control.setRecodeIsEable();
		}

	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {

		// Must be cleared before openFormerVideo at the end, so that openFormerVideo takes the
		// grid branch instead of reopening the single-channel view.
		isOneChannel = false;

		vsrl_play_one.stopDraw();
		vsrl_play_one.setRecordDotVisibility(View.INVISIBLE);
		// Stops recording on the channel being left, and marks it not recording either way, before
		// its stream is closed.
		if (Global.currentNVRInfo.mNVRChannelsStatus[currChannel].recordStatue == ERecordStatue.IS_RECORDING.getValue()) {
			SyncNVRSDKUtil.sendStopRecordMsg(Global.currentNVRInfo, currChannel, null, null);
		}
		Global.currentNVRInfo.mNVRChannelsStatus[currChannel].recordStatue = ERecordStatue.NO_RECORDING.getValue();
		int multiChannel = NVRMath.powerMethod(currChannel);
		// Closes the stream using the same derived channel value that opened it.
		Global.currentNVRInfo.sendCloseVideoMsg(multiChannel, null);
		// Re-attaches the grid matching channelsNum at the chosen page; openFormerVideo then
		// reopens every channel on that page.
		ll_all_play.removeAllViews();

		if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
			ll_all_play.addView(mMultiChannelSurfaceView_1);

			mMultiChannelSurfaceView_1.scrollToScreen(rg_index_control_play
					.getChoseIndex());
		} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
			ll_all_play.addView(mMultiChannelSurfaceView_4);

			mMultiChannelSurfaceView_4.scrollToScreen(rg_index_control_play
					.getChoseIndex());
		} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
			ll_all_play.addView(mMultiChannelSurfaceView_9);

			mMultiChannelSurfaceView_9.scrollToScreen(rg_index_control_play
					.getChoseIndex());
		}

		openFormerVideo();
		// Calls setAudioUI(0) on the play control after the grid is reopened.
		mVideo_play_control.setAudioUI(0);

		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Only ACTION_DOWN toggles the controls; returning false leaves the gesture detector's
		// later callbacks unclaimed.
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}
	
	@Override
	public void closeMultiChannelVideo() {

		// Hides record dots and closes channels 0 to mediaType-1 on the current grid; unlike
		// closeAllVideo, it sends no stop-record message and leaves recordStatue unchanged.
		if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
			if(mMultiChannelSurfaceView_1 != null){
				for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
					mMultiChannelSurfaceView_1.setRecordDotVisibility(i,
							View.INVISIBLE);
				}
				mMultiChannelSurfaceView_1.closeMultiVideo(0,
						Global.currentNVRInfo.mediaType - 1);
			}
		} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
			if(mMultiChannelSurfaceView_4 != null){
				for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
					mMultiChannelSurfaceView_4
							.setRecordDotVisibility(i, View.INVISIBLE);
				}
				mMultiChannelSurfaceView_4.closeMultiVideo(0,
						Global.currentNVRInfo.mediaType - 1);
			}
		} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
			if(mMultiChannelSurfaceView_9 != null){
				for (int i = 0; i < Global.currentNVRInfo.mediaType; i++) {
					mMultiChannelSurfaceView_9
							.setRecordDotVisibility(i, View.INVISIBLE);
				}
				mMultiChannelSurfaceView_9.closeMultiVideo(0,
						Global.currentNVRInfo.mediaType - 1);
			}
		}
	}

	@Override
	public void onMoveMultiChannel(View v, int currChannel) {

		// The parameter shadows the field, so the field is set explicitly; stopPreChannelRecord
		// runs only after the field holds the new channel.
		this.currChannel = currChannel;

		stopPreChannelRecord();
		// The switch has only a default branch, so refreshStatueUI runs for any view id.
		switch (v.getId()) {
		default:
			refreshStatueUI(currChannel);
			break;
		}
	}

	@Override
	public void showRecordDot(int visibility, int channelsNum, int currChannel) {

		// The channelsNum and currChannel parameters shadow the fields; in single-channel mode the
		// channel argument is ignored.
		if (isOneChannel) {
			vsrl_play_one.setRecordDotVisibility(visibility);
		} else if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
			if(mMultiChannelSurfaceView_1 != null){
				mMultiChannelSurfaceView_1.setRecordDotVisibility(currChannel,
						visibility);
			}

		} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
			if(mMultiChannelSurfaceView_4 != null){
				mMultiChannelSurfaceView_4.setRecordDotVisibility(currChannel,
						visibility);
			}

		} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
			if(mMultiChannelSurfaceView_9 != null){
				mMultiChannelSurfaceView_9.setRecordDotVisibility(currChannel,
						visibility);
			}

		}
	}

	@Override
	public void showMultiProgress() {
		// Progress is shown for the whole current page, using the range from screenOfChannels; in
		// single-channel mode it is shown on the single view instead.
		if (isOneChannel) {
			vsrl_play_one.showProgress(channelsNum);
		} else if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
			if(mMultiChannelSurfaceView_1 != null){
				int[] fromTo = mMultiChannelSurfaceView_1.screenOfChannels(
						rg_index_control_play.getChoseIndex(), channelsNum);
				mMultiChannelSurfaceView_1.showCurrProgress(fromTo[0],
						fromTo[1]);
			}

		} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
			if(mMultiChannelSurfaceView_4 != null){
				int[] fromTo = mMultiChannelSurfaceView_4.screenOfChannels(
						rg_index_control_play.getChoseIndex(), channelsNum);
				mMultiChannelSurfaceView_4.showCurrProgress(fromTo[0],
						fromTo[1]);
			}

		} else if (channelsNum == EMediaType.NINE_CHANNELS.getValue()) {
			if(mMultiChannelSurfaceView_9 != null){
				int[] fromTo = mMultiChannelSurfaceView_9.screenOfChannels(
						rg_index_control_play.getChoseIndex(), channelsNum);
				mMultiChannelSurfaceView_9.showCurrProgress(fromTo[0],
						fromTo[1]);
			}

		}
	}

	@Override
	protected void isShowRefreshImg(){
		super.isShowRefreshImg();
		// After the base handling, and only while isRun, marks currChannel's pane on the active
		// grid with the refresh image for that layout size.
		if (isRun) {
			if (channelsNum == EMediaType.ONE_CHANNELS.getValue()) {
				mMultiChannelSurfaceView_1.vsf_play.get(currChannel)
						.setRefreshImg(EMediaType.ONE_CHANNELS.getValue());
			} else if (channelsNum == EMediaType.FOUR_CHANNELS.getValue()) {
				mMultiChannelSurfaceView_4.vsf_play.get(currChannel)
						.setRefreshImg(EMediaType.FOUR_CHANNELS.getValue());
			} else if (channelsNum == EMediaType.NINE_CHANNELS
					.getValue()) {
				mMultiChannelSurfaceView_9.vsf_play.get(currChannel)
						.setRefreshImg(EMediaType.NINE_CHANNELS.getValue());
			}
		}
	}
}
