/*
 * Connects a VideoSurfacePBRelativeLayout playback view to its PlaybackSearchFragment. The
 * constructor registers this proxy as the view's listener for play and pause clicks, state
 * changes, position changes and the end of a record. playStatue mirrors the view's state through
 * onPlayBackStateChange and decides whether pause, resume and seek requests go through.
 * isManualPause records a pause the user chose, so automatic resume does not override it. Seek-bar
 * releases and position updates are turned into timeline positions in the fragment, using shared
 * static fields of PlaybackSearchFragment.
 */
package com.zendevo.foscamnvr.view.proxy;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;

import com.daltavia.nvr.sdk.RecordNode;
import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Tip;
import com.zendevo.foscamnvr.fsenum.EPlayBackState;
import com.zendevo.foscamnvr.userwidget.VideoSurfacePBRelativeLayout;
import com.zendevo.foscamnvr.util.DateAndTimeUtils;
import com.zendevo.foscamnvr.view.videolive.PlaybackSearchFragment;

public class VideoPlayBackProxy implements VideoSurfacePBRelativeLayout.OnClickPlayListener,
		VideoSurfacePBRelativeLayout.OnClickPauseListener, VideoSurfacePBRelativeLayout.OnPlayBackStateChange,
		VideoSurfacePBRelativeLayout.OnPlayerPositionChange, SeekBar.OnSeekBarChangeListener,
		VideoSurfacePBRelativeLayout.OnPlayerCurrentRecodeOver {

	private VideoSurfacePBRelativeLayout vsrl_play_back = null;
	private PlaybackSearchFragment mPlaybackSearchFragment = null;
	/**
	 * Set by the view's pause click and cleared by its play click or when the playback screen is
	 * reopened.
	 */
	public boolean isManualPause = false;// 是否手动暂停
	/**
	 * Starts as NO_START_PLAY and holds whatever value the view last reported.
	 */
	protected int playStatue = EPlayBackState.NO_START_PLAY.getValue();
	private Activity mActivity = null;
	protected int mSeekStartTime;

	public VideoPlayBackProxy(Activity mActivity,
			VideoSurfacePBRelativeLayout mvrl_play_back,
			PlaybackSearchFragment mPlaybackSearchFragment) {
		this.mActivity = mActivity;
		this.vsrl_play_back = mvrl_play_back;
		this.mPlaybackSearchFragment = mPlaybackSearchFragment;
		// The view must already be non-null here, because registration dereferences it without a
		// check.
		vsrl_play_back.setOnClickPlayListener(this);
		vsrl_play_back.setOnClickPauseListener(this);
		vsrl_play_back.setOnPlayBackStateChange(this);
		vsrl_play_back.setOnPlayerPositionChange(this);
		vsrl_play_back.setOnPlayCurrentRecodeOver(this);
	}

	/**
	 * 暂停播放录像,根据ui状态判断是否需要暂停录像
	 */
	public void pausePlayBack() {
		// Pausing is forwarded only in the three playing states, so a stopped or already paused
		// player is not paused again.
		if (playStatue == EPlayBackState.IS_PLAYING.getValue()
				|| playStatue == EPlayBackState.RESUME_PLAY_SUCC.getValue()
				|| playStatue == EPlayBackState.START_PLAY_SUCC.getValue()) {
			vsrl_play_back.pausePlayBack();
		}
	}

	// 关闭录像回放
	public void closePlayBack() {
		if (vsrl_play_back != null)
			vsrl_play_back.closePlayBack();

	}

	/**
	 * 返回恢复播放录像
	 */
	public void resumePlayBack() {
		// Resumes only a paused, online playback that is not in the middle of a search and has
		// loaded records; a pause chosen by the user is kept.
		if (!Global.currentNVRInfo.mSearchRecord.isPlayBackOffLine
				&& !Global.currentNVRInfo.mSearchRecord.isSearch
				&& PlaybackSearchFragment.RECOED_MAP != null
				&& PlaybackSearchFragment.RECOED_MAP.size() > 0
				&& playStatue == EPlayBackState.PAUSE_PLAY_SUCC.getValue()) {
			if (!isManualPause) {
				vsrl_play_back.resumePlayBack();
			}
		}
	}

	/**
	 * 跳转到选定录像界面展示
	 */
	public void resumeOpenPlayBack() {
		if (Global.currentNVRInfo.mSearchRecord != null
				&& Global.currentNVRInfo.mSearchRecord.search_record_date != null
				&& PlaybackSearchFragment.RECOED_MAP != null
				&& PlaybackSearchFragment.RECOED_MAP.size() > 0) {

			// Hiding and then showing makes sure the progress indicator is freshly shown for the
			// new open.
			vsrl_play_back.hideProgress();
			vsrl_play_back.showProgress();
			// 如果等于0的话，就使用上一次记录下来的播放时间
			// 大于0 使用当前记录时间
			long playTime = PlaybackSearchFragment.PLAYEXACTLYVALUE;

			// playTime keeps PLAYEXACTLYVALUE unless CURRENTPLAYTIME is positive and
			// PLAYEXACTLYVALUE is not; for example, CURRENTPLAYTIME 5000 with PLAYEXACTLYVALUE 0
			// opens at 5000.
			if (PlaybackSearchFragment.CURRENTPLAYTIME > 0L) {
				if (PlaybackSearchFragment.PLAYEXACTLYVALUE > 0L) {
					playTime = PlaybackSearchFragment.PLAYEXACTLYVALUE;
				} else {
					playTime = PlaybackSearchFragment.CURRENTPLAYTIME;
				}

			}
			// A positive frameTime overrides both values above; in either branch the timeline is
			// moved to the same time, turned into text and back into whole seconds.
			if (PlaybackSearchFragment.frameTime > 0L) {
				vsrl_play_back
						.openPlayBack(PlaybackSearchFragment.frameTime);
				// 更新上次时间
				String time = DateAndTimeUtils
						.stringForTime(PlaybackSearchFragment.frameTime);
				mPlaybackSearchFragment.timeline
						.updatePosition((int) DateAndTimeUtils
								.timeToSecond(time));
			} else {
				vsrl_play_back.openPlayBack(playTime);
				// 更新上次时间
				String time = DateAndTimeUtils
						.stringForTime(playTime);
				mPlaybackSearchFragment.timeline
						.updatePosition((int) DateAndTimeUtils
								.timeToSecond(time));

			}

			// 返回设置手动恢复播放
			if (isManualPause) {
				isManualPause = false;
				if (vsrl_play_back.iv_playback_playpause != null) {
					vsrl_play_back.iv_playback_playpause
							.setImageResource(R.drawable.playback_play);
					vsrl_play_back.iv_playback_playpause
							.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * 开始播放录像
	 */
	public void openPlayBack(long intervalTime) {
		if (vsrl_play_back != null)
			vsrl_play_back.openPlayBack(intervalTime);
	}

	/**
	 * 设置播放-暂停控件显示
	 */
	public void setPlayPauseUIVisible() {
		// The button appears only after playback has started at least once.
		if (playStatue != EPlayBackState.NO_START_PLAY.getValue()) {
			vsrl_play_back.iv_playback_playpause.setVisibility(View.VISIBLE);
			vsrl_play_back
					.animShowPlayPause(vsrl_play_back.iv_playback_playpause);
		}
	}

	/**
	 * 重置手动暂停状态并隐藏播放-暂停控件
	 */
	public void setPlayPauseUIGONE() {
		// Nothing changes unless the user had paused manually.
		if (isManualPause) {
			isManualPause = false;
			if (vsrl_play_back.iv_playback_playpause != null) {
				vsrl_play_back.iv_playback_playpause
						.setImageResource(R.drawable.playback_play);
				vsrl_play_back.iv_playback_playpause.setVisibility(View.GONE);

			}
		}
	}

	@Override
	public void onClickPlayListener() {
		isManualPause = false;

	}

	@Override
	public void onClickPauseListener() {
		isManualPause = true;

	}

	@Override
	public void onPlayBackStateChange(int statue) {
		// Only stores the view's state; no action is taken here.
		playStatue = statue;
	}

	@Override
	public void onPositionChange(boolean isMustRefreash, long second) {
		// update playback time
		mPlaybackSearchFragment.updateTimeLine(isMustRefreash, second);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// seek progress percent
		int progress = seekBar.getProgress();

		// seeking needs a running playback; otherwise ask to select a record
		if (Global.currentNVRInfo.mSearchRecord.search_record_date == null
				&& playStatue != EPlayBackState.IS_PLAYING.getValue()
				&& playStatue != EPlayBackState.RESUME_PLAY_SUCC
						.getValue()
				&& playStatue != EPlayBackState.START_PLAY_SUCC.getValue()) {
			// Both branches show the same tip and return whenever playStatue is not one of the
			// three playing states, so a seek goes ahead only while playing.
			Tip.showBottom(mActivity, R.string.select_record,
					396);
			return;
		} else if (playStatue != EPlayBackState.IS_PLAYING.getValue()
				&& playStatue != EPlayBackState.RESUME_PLAY_SUCC
						.getValue()
				&& playStatue != EPlayBackState.START_PLAY_SUCC.getValue()) {
			Tip.showBottom(mActivity, R.string.select_record,
					396);
			return;
		}

		// The seek range runs from the current play time to the end of the current record node,
		// with the time narrowed from long to int.
		int mStartTime = (int) PlaybackSearchFragment.CURRENTPLAYTIME;
		int mEndTime = PlaybackSearchFragment.CURRENTPLAYNODE.tmEnd;
		if (mStartTime > 0) {
			// Integer arithmetic truncates: start 1000, end 1600, progress 25 gives 600 * 25 / 100
			// + 1000 = 1150. Nothing is done when the start is not positive.
			mSeekStartTime = ((mEndTime - mStartTime) * progress) / 100
					+ mStartTime;
			mPlaybackSearchFragment.updateTimeLine(true, mSeekStartTime);
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	/**
	 * When the view reports that the current record has finished, the fragment is asked for the
	 * node that follows it.
	 */
	@Override
	public void onPlayNextRecode(RecordNode currentNode) {
		// auto playback next time record;
		mPlaybackSearchFragment.getNextNode(currentNode);

	}
}
