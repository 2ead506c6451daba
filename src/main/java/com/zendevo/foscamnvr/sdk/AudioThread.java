/*
 * Pulls audio frames for one channel from the native NVR SDK on its own thread and writes them to
 * an AudioTrack handed in through init. In PREVIEW mode it reads live frames with GetAudioData and
 * writes them only while isPlayAudio is set; in PLAYBACK mode it reads with GetPBAudioData, checks
 * each frame's PTS against the latest video PTS from setVideoPts and sets a marker on the track.
 * The expected order is construct, init, start, then setAudioPlay to pause or resume, and stopRun
 * from another thread to end the loop and stop the track.
 */
package com.zendevo.foscamnvr.sdk;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.daltavia.nvr.sdk.FrameData;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.util.DateAndTimeUtils;

public class AudioThread extends Thread {

	private static final String TAG = "AudioThread";
	final int sampleRateInHz = 8000;
	final int defalutBufSize = 960;
	/**
	 * Loop condition for both modes; volatile so stopRun's write from another thread is seen by
	 * run.
	 */
	public volatile boolean isGetAudio = true;
	private int nvrSDKHandler = 0;
	private AudioTrack mAudioTrack;
	private FrameData audioData = new FrameData(); // 音频数据
	private int nvrChannel = 0;
	private Handler currHandler;
	private EAudio mEAudio = EAudio.PREVIEW;
	private boolean isGetFirstAudio = false;
	private boolean isPause = false;
	/**
	 * Stays -1 unless set; any value of 0 or less turns off the PTS check in playback mode.
	 */
	private long video_pts = -1;
	public boolean isPlayAudio = false;
	private IOnGetDirtyData mIOnGetDirtyData;

	public enum EAudio {
		PREVIEW, PLAYBACK
	}

	public AudioThread(int nvrSDKHandler, int nvrChannel,
			final Handler currHandler) {
		this.nvrSDKHandler = nvrSDKHandler;
		this.nvrChannel = nvrChannel;
		this.currHandler = currHandler;
		mEAudio = EAudio.PREVIEW;
		isGetFirstAudio = false;
		isPlayAudio = false;
	}

	public AudioThread(int nvrSDKHandler, int nvrChannel,
			final Handler currHandler, final EAudio mEAudio) {
		this.nvrSDKHandler = nvrSDKHandler;
		this.nvrChannel = nvrChannel;
		this.currHandler = currHandler;
		this.mEAudio = mEAudio;
		isGetFirstAudio = false;
		isPlayAudio = false;
	}

	/**
	 * @param video_pts
	 *            PTS of the latest video frame. While it is greater than 0,
	 *            a playback audio frame whose PTS exceeds it by more than
	 *            60000 pauses the audio and is reported through
	 *            {@link IOnGetDirtyData}.
	 * @param nvrSDKHandler
	 * @param nvrChannel
	 * @param currHandler
	 * @param mEAudio
	 */
	public AudioThread(long video_pts, int nvrSDKHandler, int nvrChannel,
			final Handler currHandler, final EAudio mEAudio) {
		this.video_pts = video_pts;
		this.nvrSDKHandler = nvrSDKHandler;
		this.nvrChannel = nvrChannel;
		this.currHandler = currHandler;
		this.mEAudio = mEAudio;
		isGetFirstAudio = false;
		isPlayAudio = false;
	}

	public void init(final AudioTrack mAudioTrack) {
		try {
			this.mAudioTrack = mAudioTrack;
			this.mAudioTrack.flush();
			// Playing then pausing leaves a ready track in the paused state, so nothing is heard
			// until setAudioPlay(true) or the preview loop resumes it.
			if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				mAudioTrack.play();
				mAudioTrack.pause();
			} else {
				Logs.e(
						TAG,
						"new AudioTrack fail, mAudioTrack.getState()=="
								+ mAudioTrack.getState());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAudioPlay(boolean isPlayAudio) {
		this.isPlayAudio = isPlayAudio;
		if (isPlayAudio) {
			resumePlay();
		} else {
			pausePlay();
		}
	}

	/**
	 * Uses mAudioTrack directly, so it needs init to have been called first.
	 */
	public void setPlaybackPositionUpdateListener(
			AudioTrack.OnPlaybackPositionUpdateListener mOnPlaybackPositionUpdateListener) {
		if (mOnPlaybackPositionUpdateListener != null) {
			mAudioTrack
					.setPlaybackPositionUpdateListener(mOnPlaybackPositionUpdateListener);
		}
	}

	public void setIOnGetDirtyData(IOnGetDirtyData mIOnGetDirtyData) {
		this.mIOnGetDirtyData = mIOnGetDirtyData;
	}

	public interface IOnGetDirtyData {
		void onGetData(long pts);
	}

	public void setVideoPts(long video_pts) {
		this.video_pts = video_pts;

	}

	@Override
	public void run() {
		super.run();
		try {

			if (mEAudio == EAudio.PREVIEW) {
				while (isGetAudio) {
					audioData = new FrameData();
					Logs.audio_i(TAG, "FosNVRJNI.GetAudioData before");
					int re = FosNVRJNI.GetAudioData(nvrSDKHandler, nvrChannel,
							audioData);
					if (re == 0 && audioData != null) {
						// 2285 goes out once, on the first frame received, with the channel in
						// arg1. stopRun() clears the flag.
						if (!isGetFirstAudio) {
							isGetFirstAudio = true;
							if (currHandler != null) {
								Message msg = new Message();
								msg.what = 2285;
								msg.arg1 = nvrChannel;
								currHandler.sendMessage(msg);
							}
						}
						// In preview mode a paused track is resumed here and the frame just read
						// is not written, so the first frame after init is dropped.
						if (mAudioTrack != null
								&& mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
							Logs.audio_i(
									TAG,
									"FosNVRJNI.GetAudioData after result=="
											+ re
											+ ",nvrChannel=="
											+ nvrChannel
											+ ",dataLen=="
											+ audioData.data.length
											+ ",audioData.pts=="
											+ audioData.pts
											+ ",audioData.time=="
											+ DateAndTimeUtils
													.getDateTimeHHMMssSS(audioData.time));
							// Frames keep being fetched while isPlayAudio is false; they are
							// simply not written.
							if (mAudioTrack != null && audioData.data != null
									&& isPlayAudio) {
								mAudioTrack.write(audioData.data, 0,
										audioData.data.length);
							}
						} else {
							resumePlay();
							Logs.i(TAG,
									"mAudioTrack==null or mAudioTrack== AudioTrack.PLAYSTATE_PAUSED");
						}
					} else {
						// A failed read backs off 15 ms before retrying.
						sleep(15);
						Logs.audio_i(TAG, "FosNVRJNI.GetAudioData after result=="
								+ re + ",nvrChannel==" + nvrChannel
								+ " is null");
					}
				}
			} else {
				// Playback mode reads nothing while the track is null or paused, so reading
				// resumes only after the track is played again.
				while (isGetAudio) {
					if (mAudioTrack != null
							&& mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {

						// Set by setPause, by the PTS check below and by stopRun; while set, the
						// thread sleeps in 15 ms steps without reading.
						if (isPause) {
							sleep(15);
							Logs.audio_i(TAG, "AudioThread is paused");
							continue;
						}

						int re;
						synchronized (audioData) {
							audioData = new FrameData();
							Logs.audio_i(TAG, "FosNVRJNI.GetPBAudioData before");
							re = FosNVRJNI.GetPBAudioData(nvrSDKHandler,
									nvrChannel, audioData);
						}
						if (re == 0 && audioData != null) {
							Logs.audio_i(
									TAG,
									"FosNVRJNI.GetAudioData after result=="
											+ re
											+ ",nvrChannel=="
											+ nvrChannel
											+ ",audioData.index=="
											+ audioData.index
											+ ",dataLen=="
											+ audioData.len
											+ ",audioData.pts=="
											+ audioData.pts
											+ ",audioData.time=="
											+ DateAndTimeUtils
													.getDateTimeHHMMssSS(audioData.time));

							// With video_pts 100000, a frame with PTS 170000 exceeds 160000, so
							// audio pauses, 170000 is passed to IOnGetDirtyData and the frame is
							// not written; a frame with PTS 150000 is written.
							if (audioData.pts > video_pts + 60 * 1000
									&& video_pts > 0) {
								setPause(true);

								if (mIOnGetDirtyData != null) {
									mIOnGetDirtyData.onGetData(audioData.pts);
								}
							} else {

								Logs.i("test", "mAudioTrack.write");
								if (mAudioTrack != null
										&& audioData.data != null) {
									mAudioTrack.write(audioData.data, 0,
											audioData.len);
									// The marker is the frame's PTS divided by 100, e.g. PTS
									// 170000 gives marker 1700; the listener's onMarkerReached
									// fires when playback reaches it.
									mAudioTrack
											.setNotificationMarkerPosition((int) (audioData.pts / 100));
								}
							}
						} else {
							sleep(15);
							Logs.audio_i(TAG,
									"FosNVRJNI.GetPBAudioData after result=="
											+ re + ",nvrChannel=="
											+ nvrChannel + " is null");
						}
					} else {
						Logs.i(TAG,
								"mAudioTrack==null or mAudioTrack== AudioTrack.PLAYSTATE_PAUSED");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	private void pausePlay() {
		if (null != mAudioTrack
				&& mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
			mAudioTrack.pause();
		}
	}

	private void resumePlay() {
		if (null != mAudioTrack
				&& mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
			mAudioTrack.play();
		}
	}

	/**
	 * Clears the flags so either loop exits on its next check, then waits for run to end. It must
	 * be called from another thread, since joining the current thread would never return.
	 */
	public void stopRun() {
		
		try {
			isPlayAudio = false;
			isGetAudio = false;
			isGetFirstAudio = false;
			isPause = true;

			// Join is retried after each interruption until the thread has actually finished.
			while (true) {
				try {
					Logs.i(TAG, "AudioThread.join() before channel=="
							+ nvrChannel + ",instance=="
							+ Thread.currentThread().getName());
					this.join();
					Logs.i(TAG, "AudioThread.join() after channel==" + nvrChannel
							+ ",instance==" + Thread.currentThread().getName());
					break;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The track is stopped only after run has exited, so no write from run can overlap
			// with stop.
			if (null != mAudioTrack
					&& mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				mAudioTrack.stop();
				if (audioData != null) {
					audioData.data = null;
					audioData = null;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
