/*
 * Shows an NVR channel's video on a SurfaceView, mainly by running a DrawThread that pulls frames
 * from FosNVRJNI, copies their bytes into a cached ARGB_8888 Bitmap and draws it centred on the
 * surface. Channels at or above Global.currentNVRInfo.mediaType are read as one combined stream
 * with a ScreenSplitInfo: frames are dropped until a Z frame with the expected layout arrives, and
 * later layout, resolution and playback changes go to the UI Handler as messages. The MediaCodec
 * decode methods feed raw frames to a decoder that renders straight to the surface, and move to
 * the software draw thread after repeated failures. The caller, the worker threads and the codec
 * callbacks share isPlaying, videoData, spinfo and the Z-frame flags. stopDraw must run before the
 * view's resources are reused.
 */
package com.zendevo.foscamnvr.userwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.daltavia.nvr.sdk.FosNVRJNI;
import com.daltavia.nvr.sdk.FrameData;
import com.daltavia.nvr.sdk.ScreenSplitInfo;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.fsenum.EFrameType;
import com.zendevo.foscamnvr.fsenum.EResolution;
import com.zendevo.foscamnvr.fsenum.ESnapType;
import com.zendevo.foscamnvr.sdk.AudioThread;
import com.zendevo.foscamnvr.util.DateAndTimeUtils;
import com.zendevo.foscamnvr.util.ScreenSplitInfoFactory;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	static final String TAG = "VideoSurfaceView";
	// A frame wider or taller than 2000 gets no bitmap and is not drawn.
	final int maxWidth = 2000;
	final int maxHeight = 2000;
	// Consecutive empty reads before onOpenFail fires. Each empty read sleeps 5 ms, so 4000 of
	// them take at least 4000 × 5 ms = 20 s.
	final int MAX_COUNT = 4000;
	// Reset to 0 by a successful read and each time it reaches MAX_COUNT, so a stream that stays
	// empty fires onOpenFail once per 4000 empty reads.
	private int NoDataCount = 0;
	// Lets sendDrawFirstMsg send its message once per start. startDraw and DrawThread.run set it
	// back to true.
	private boolean isFirstGetData = true;
	// Handle that every FosNVRJNI read in this view is given. init sets it.
	public int nvrSDKHandler = -1;
	// A value at or above Global.currentNVRInfo.mediaType selects the combined split-screen path,
	// which reads from channel mediaType and not from this number.
	public int nvrChannel = 0;
	// One reusable frame that each native read fills and the draw code reads back. stopDraw nulls
	// it, so a later start must build a new one.
	private FrameData videoData = null;
	private Rect dst;
	private Rect src;
	private SurfaceHolder sfh;
	private ByteBuffer buffer = null;
	public Lock mLock = new ReentrantLock();
	private DrawThread mDrawThread = null;
	private PlayerThread mPlayerThread = null;
	private OnOpenFail mOnOpenFail;
	// Number handed back unchanged to OnOpenFail.onOpenFail.
	private Integer iNum;
	private volatile boolean isPlaying = false; // read by the draw thread while it spins
	private Bitmap mBit = null;
	private Canvas mCanvas;
	public int surfaceWidth = 0;
	public int surfaceHeight = 0;
	private int imgWidth = 0;
	private int imgHeight = 0;
	// Set from outside. The next frame that is drawn or read takes one snapshot, and snapBitmap
	// clears the flag.
	public boolean isNeedSnap = false;
	public ESnapType mESnapType = ESnapType.SNAP;
	public Handler _currHandler;
	private int screenType;
	private long startDecodeTime = 0;
	private long endDecodeTime = 0;
	// Only created for split-screen channels, by the draw thread or a decoder setup. The native
	// reads fill it alongside each frame.
	private ScreenSplitInfo spinfo = null;
	// Expected ch_bit of the split layout. The three-argument init sets it to -1.
	private int multiChannels = -1;
	private AudioThread mAudioThread;
	// Layout last announced with message 2280. Later Z frames are compared with it.
	private ScreenSplitInfo reportedSplitInfo = null;
	// Stays false until a Z frame matches multiChannels and screenType. Until then, split-screen
	// frames are read but thrown away.
	private boolean isGetZFrame = false;
	private boolean isGetChangeScreenZFrame = false;
	// Largest frame the raw reads may return: 2 × 1024 × 1024 = 2,097,152 bytes.
	private int iFrameSize = 2 * 1024 * 1024;
	private MediaCodec codec;
	private MediaFormat mediaFormat;
	private int frameRate = 25;
	private Object playObject = new Object();
	private boolean isPlayBackData = false;
	// Number of bytes queued to the codec for the current frame. Zero queues an empty input
	// buffer.
	private Integer outLen = new Integer(0);
	boolean chgSoftDecode = false;
	// Last known frame size, 640×480 until a frame reports its own. It sizes the codec format and
	// the aspect-ratio calculation in surfaceChanged.
	private int decode1PicWidth = 640;
	private int decode1PicHeight = 480;
	int muNVRChannel;
	// Set when a frame's size differs from the codec's. doHardwareDecode_1 then ends its loop and
	// builds a new codec at the new size.
	private boolean isDoDecode_1 = false;

	// Counts consecutive codec setup failures. The fifth failure resets it and starts software
	// decoding.
	private int mInitExceptoinTime = 0;
	private static final int INDEX_ILLEGATLITY_TIMES = 400;
	// Static, so a single count is shared by every instance. It is reset when a codec starts or a
	// frame renders.
	private static int outputBufferIndexIllegalityTimes = 0;

	public VideoSurfaceView(Context context) {
		super(context);
		initVideoSurfaceView(context);
	}

	public VideoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoSurfaceView(context);
	}

	public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoSurfaceView(context);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logs.i(TAG, "UID:" + Global.currentNVRInfo.uid + " channels===" + nvrChannel + "  surfaceCreated");
	}

	public void startDraw() {
		Logs.i(TAG, "UID:" + Global.currentNVRInfo.uid + " channels===" + nvrChannel + "  startDraw");
		isPlaying = true;
		Logs.i(TAG, "startDraw===VideoSurfaceView");
		// a second start on a playing view replaces its draw thread instead of adding one
		if (mDrawThread != null && mDrawThread.isAlive()) {
			isPlaying = false;
			try {
				mDrawThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isPlaying = true;
		}
		// Clearing the Z-frame flags makes a restarted split-screen view drop frames again until a
		// new matching Z frame arrives.
		videoData = new FrameData();
		isGetZFrame = false;
		isGetChangeScreenZFrame = false;
		isFirstGetData = true;
		doSoftwareDecode();
	}

	public void startAudioThread() {
		try {
			// Created once and reused. stopAudioThread clears it, so the next call builds a new
			// one. A thread already running is replaced, so a reopened stream (new handle or
			// channel after init) is heard.
			if (mAudioThread != null && mAudioThread.isAlive()) {
				stopAudioThread();
			}
			if (mAudioThread == null) {
				// Takes the SDK handle from Global.currentNVRInfo, not from this view's
				// nvrSDKHandler.
				mAudioThread = new AudioThread(Global.currentNVRInfo.nvrSDKHandler, nvrChannel, _currHandler);
				mAudioThread.isPlayAudio = true;
				mAudioThread.init(Global.mAudioTrack);
			}
			mAudioThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAudioPlay(boolean isPlayAudio) {
		if (null != mAudioThread) {
			mAudioThread.setAudioPlay(isPlayAudio);
		}
	}

	public void stopAudioThread() {
		if (mAudioThread != null) {
			mAudioThread.isPlayAudio = false;
			mAudioThread.stopRun();
		}
		// Cleared even when no thread existed, so the next startAudioThread always builds a new
		// AudioThread.
		mAudioThread = null;
	}

	private void doSoftwareDecode() {

		// Does nothing once stopped. This matters because the decoder fallbacks call it from
		// worker threads and codec callbacks.
		if (isPlaying) {
			if (videoData == null) {
				videoData = new FrameData();
			}

			// Split-screen path. Each read goes to GetVideoData2 on channel mediaType, and
			// identifyingVideoData then classifies the frame. Returning -1 makes DrawThread skip
			// the frame without counting it as an empty read.
			if (nvrChannel >= Global.currentNVRInfo.mediaType) {
				mDrawThread = new DrawThread() {
					@Override
					public int getVideoData() {
						int re;
						re = FosNVRJNI.GetVideoData2(nvrSDKHandler, Global.currentNVRInfo.mediaType, videoData, 2, spinfo);
						identifyingVideoData(videoData, re);
						if (!isGetZFrame && videoData != null && videoData.data != null) {
							Logs.i(TAG, "the data is dirty and throw away it ,UID:" + Global.currentNVRInfo.uid
									+ "  channels===" + Global.currentNVRInfo.mediaType + "  GetVideoData end data length=="
									+ videoData.data.length + ",videoData.frameTag==" + (char) videoData.frameTag
									+ ",videoData.channel==" + videoData.channel + ",videoData.pts=="
									+ DateAndTimeUtils.getDateTimeHHMMssSS(videoData.pts) + ",videoData.time=="
									+ DateAndTimeUtils.getDateTimeHHMMssSS(videoData.pts) + ",startDecodeTime=="
									+ DateAndTimeUtils.getDateTimeHHMMssSS(startDecodeTime) + ",endDecodeTime=="
									+ DateAndTimeUtils.getDateTimeHHMMssSS(endDecodeTime) + ",decodeTime=="
									+ (endDecodeTime - startDecodeTime));
							// Frames that arrive before the matching Z frame are rejected rather
							// than drawn.
							re = -1;
						} else if (spinfo != null && spinfo.liveORpb == 1) {
							if (!isPlayBackData) {
								_currHandler.sendEmptyMessage(2282);
							}
							isPlayBackData = true;
							re = -1;
						} else if (spinfo != null && spinfo.liveORpb == 0) {
							isPlayBackData = false;
						}
						return re;
					}
				};
				mDrawThread.start();
			} else {
				// Plain channel: reads its own channel directly, with no layout or playback
				// filtering.
				mDrawThread = new DrawThread() {
					@Override
					public int getVideoData() {
						return FosNVRJNI.GetVideoData(nvrSDKHandler, nvrChannel, videoData, 2);
					}
				};
				mDrawThread.start();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Logs.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  surfaceChanged");
		// Reads the view's current size instead of the callback's width and height, then
		// recomputes the image size from the last known frame size.
		initVideoSurfaceViewWH();
		Logs.i(TAG, "channels===" + nvrChannel + "  surfaceChanged decode1PicWidth==" + decode1PicWidth
				+ ",decode1PicHeight=" + decode1PicHeight);
		calcImgSize(decode1PicWidth, decode1PicHeight);
		Logs.i(TAG, "channels===" + nvrChannel + "  surfaceChanged imgWidth==" + imgWidth + ",imgHeight=" + imgHeight);
		if (null != sfh) {
			sfh.setFixedSize(surfaceWidth, surfaceHeight);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logs.e(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  surfaceDestroyed");
		// Drawing needs a valid surface, so every thread and resource is stopped here.
		stopDraw();
	}

	public void stopDraw() {
		Logs.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  stopDraw begin");
		// Must be cleared before the joins, because the draw loop and decode loop only end when
		// they see isPlaying false.
		isPlaying = false;
		isNeedSnap = false;

		if (mDrawThread != null) {
			boolean isFial = true;
			// The join is retried after an interrupt, so stopDraw does not go on while the draw
			// thread may still be touching videoData or the bitmap.
			while (isFial) {
				try {
					Logs.i(TAG, "mDrawThread.join() before channel==" + nvrChannel);
					mDrawThread.join();
					Logs.i(TAG, "mDrawThread.join() after channel==" + nvrChannel);
					isFial = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		if (mPlayerThread != null) {
			boolean isFial = true;
			while (isFial) {
				try {
					Logs.i(TAG, "mPlayerThread.join() before channel==" + nvrChannel);
					mPlayerThread.join();
					Logs.i(TAG, "mPlayerThread.join() after channel==" + nvrChannel);
					isFial = false;

					// Holds the same monitor that PlayerThread.run holds during codec setup, so
					// the codec is never released halfway through a setup.
					synchronized (playObject) {
						stopAndReleaseCodec();
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		stopAudioThread();
		// With the handler gone, a later onOpenFail posts through Global.currHandler instead.
		_currHandler = null;
		mDrawThread = null;
		mPlayerThread = null;
		if (videoData != null) {
			videoData.data = null;
			videoData = null;
		}
		Logs.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  stopDraw end");
		if (buffer != null) {
			buffer.clear();
		}
		buffer = null;
		// The bitmap is recycled only after the draw thread has been joined, so it is never freed
		// in the middle of a copy or draw.
		recycleBit();
		mCanvas = null;
	}

	private void initVideoSurfaceView(Context context) {
		sfh = this.getHolder();
		sfh.addCallback(this);
		this.src = new Rect();
		this.dst = new Rect();
		// Before layout, getWidth and getHeight return 0, so surfaceChanged takes the real size
		// later.
		initVideoSurfaceViewWH();
	}

	private void initVideoSurfaceViewWH() {
		surfaceWidth = this.getWidth();
		surfaceHeight = this.getHeight();
	}

	/**
	 * 按图片宽高比计算在surface中的显示大小
	 */
	private void calcImgSize(int srcPicWidth, int srcPicHeight) {
		// A non-positive frame size falls back to the surface size, which stretches the image.
		if (srcPicWidth <= 0 || srcPicHeight <= 0) {
			imgWidth = surfaceWidth;
			imgHeight = surfaceHeight;
			return;
		}
		// Scales the image to cover the whole surface while keeping its aspect ratio, and
		// initDrawRang centres the overflow. Example: a 1000×500 surface and a 640×480 frame give
		// 500×640 = 320000 < 1000×480 = 480000, so the else branch sets width 1000 and height
		// 1000×480/640 = 750.
		if (surfaceHeight * srcPicWidth >= surfaceWidth * srcPicHeight) {
			imgHeight = surfaceHeight;
			imgWidth = surfaceHeight * srcPicWidth / srcPicHeight;
		} else {
			imgWidth = surfaceWidth;
			imgHeight = surfaceWidth * srcPicHeight / srcPicWidth;
		}
	}

	public void init(int nvrSDKHandler, int nvrChannel, Handler currHandler) {
		this.nvrSDKHandler = nvrSDKHandler;
		this.nvrChannel = nvrChannel;
		// A null handler leaves the previously set handler in place.
		if (currHandler != null) {
			_currHandler = currHandler;
		}
		// -1 turns off both layout checks in identifyingVideoData.
		multiChannels = -1;
	}

	public void init(int nvrSDKHandler, int nvrChannel, Handler currHandler, int multiChannels, int screenType) {
		this.nvrSDKHandler = nvrSDKHandler;
		this.nvrChannel = nvrChannel;
		if (currHandler != null) {
			_currHandler = currHandler;
		}
		this.multiChannels = multiChannels;
		this.screenType = screenType;
	}

	public boolean getPlayingState() {
		return isPlaying;
	}

	public void setOnOpenFail(Integer num, OnOpenFail mOnOpenFail) {
		this.iNum = num;
		this.mOnOpenFail = mOnOpenFail;
	}

	private void onOpenFail() {
		// The callback runs on this view's handler. After stopDraw clears it, the callback runs on
		// Global.currHandler. With no callback, or neither handler, nothing happens.
		if (_currHandler != null) {
			if (mOnOpenFail != null) {
				_currHandler.post(new Runnable() {
					@Override
					public void run() {
						mOnOpenFail.onOpenFail(iNum);
					}
				});
			}
		} else {
			if (mOnOpenFail != null) {
				if (Global.currHandler != null) {
					Global.currHandler.post(new Runnable() {
						@Override
						public void run() {
							mOnOpenFail.onOpenFail(iNum);
						}
					});
				}
			}
		}
	}

	/**
	 * 根据视频数据的标志进行条目
	 * 
	 * @param mVideoData
	 *            视频数据
	 * @param re
	 *            读出视频数据的返回码
	 */
	private void identifyingVideoData(FrameData mVideoData, int re) {
		// Only Z frames are examined for layout, resolution and playback state. Other frames are
		// only logged when they arrive before the first matching Z frame.
		char frameType = (char) mVideoData.frameTag;
		if (frameType == EFrameType.FRAME_TYPE_Z.getValues()) {
			// The first Z frame whose ch_bit and screen_type both match the values from init opens
			// the gate for drawing.
			if (!isGetZFrame && spinfo.ch_bit == multiChannels && spinfo.screen_type == screenType) {
				Logs.i(TAG, "isFirstGetZFrame " + "spinfo.version==" + spinfo.version + ",spinfo.screen_type=="
						+ spinfo.screen_type + ",spinfo.resolution==" + spinfo.resolution + ",spinfo.ch_bit==" + spinfo.ch_bit);
				isGetZFrame = true;
			}
			if (spinfo != null) {
				Logs.video_i(TAG, "spinfo.version==" + spinfo.version + ",spinfo.screen_type==" + spinfo.screen_type
						+ ",spinfo.resolution==" + spinfo.resolution + ",spinfo.ch_bit==" + spinfo.ch_bit);
			}
			// The first layout mismatch after that Z frame sends 2280 once and records the
			// reported layout in reportedSplitInfo. A multiChannels of -1, as set by the
			// three-argument init, disables both layout checks.
			if (multiChannels != -1 && (spinfo.ch_bit != multiChannels || spinfo.screen_type != screenType)
					&& isGetZFrame && !isGetChangeScreenZFrame) {

				// Example with multiChannels 15 and screenType 4. A Z frame with ch_bit 15 opens
				// the gate. A later Z frame with ch_bit 3 enters this block, sends 2280 and
				// records ch_bit 3. The next block then sees no difference, so only one message
				// goes out per Z frame.
				isGetChangeScreenZFrame = true;
				reportedSplitInfo = ScreenSplitInfoFactory.create(spinfo);

				Message msg = new Message();

				Logs.i(TAG, "change screen , " + "spinfo.screen_type==" + spinfo.screen_type + ",spinfo.resolution=="
						+ spinfo.resolution + ",spinfo.ch_bit==" + spinfo.ch_bit);
				msg.what = 2280; // 该设备非单画面!准备切换宫格
				msg.obj = spinfo;
				_currHandler.sendMessage(msg);
			}

			// Later 2280 messages are sent only when the layout changes again relative to
			// reportedSplitInfo, not on every Z frame.
			if (multiChannels != -1 && isGetZFrame && reportedSplitInfo != null && spinfo != null
					&& (spinfo.ch_bit != reportedSplitInfo.ch_bit || spinfo.screen_type != reportedSplitInfo.screen_type)) {
				reportedSplitInfo = ScreenSplitInfoFactory.create(spinfo);
				Message msg = new Message();
				msg.what = 2280; // 该设备非单画面!准备切换宫格
				msg.obj = spinfo;
				_currHandler.sendMessage(msg);
			}
			// 告诉界面层当前流的分辨率
			if (spinfo.pqmode >= 0 && spinfo.pqmode != Global.currentNVRInfo.mEResolution.getValue()) {
				Message msg = new Message();
				msg.what = 2281;
				msg.arg1 = spinfo.pqmode;
				Logs.e("test", "VideoSurfaceView==" + EResolution.getEValue(spinfo.pqmode)
						+ ",Global.currentNVRInfo.mEResolution==" + Global.currentNVRInfo.mEResolution);
				_currHandler.sendMessage(msg);
			}
			// Resetting to -1 means a value is reported again only if a later read sets these
			// fields again.
			spinfo.resolution = -1;
			spinfo.pqmode = -1;
		} else {
			if (!isGetZFrame && videoData != null && videoData.data != null) {
				Logs.i(TAG, "the data is dirty and throw away it ," + "UID:" + Global.currentNVRInfo.uid + "  channels==="
						+ nvrChannel + "  GetVideoData end data length==" + videoData.data.length
						+ ",videoData.frameType==" + (char) videoData.frameTag + ",videoData.channel=="
						+ videoData.channel + ",videoData.pts==" + DateAndTimeUtils.getDateTimeHHMMssSS(videoData.pts)
						+ ",videoData.time==" + DateAndTimeUtils.getDateTimeHHMMssSS(videoData.pts));
			}
		}
	}

	/**
	 * 停止播放后画黑屏
	 */
	private void drawCanvasBlack() {
		// Paints the surface black, but only after playback has stopped and while a bitmap is
		// still held.
		if (!isPlaying && mBit != null) {
			try {
				try {
					mCanvas = sfh.lockCanvas();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} finally {
				try {
					if (mCanvas != null) {
						mCanvas.drawColor(Color.BLACK);
						sfh.unlockCanvasAndPost(mCanvas);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 判断是否获取到数据
	 */
	private boolean isGetVideoData(int re) {
		// A read counts as successful only with return code 0 and a non-null data array. Anything
		// else is treated by DrawThread as an empty read.
		return (videoData.data != null) && re == 0;
	}

	private void drawBit() {
		// Copies the bytes as they are into the bitmap's pixels, so the frame data must already be
		// in ARGB_8888 memory layout. A buffer shorter than width × height × 4 throws, and
		// drawBitCanvas catches that.
		mBit.copyPixelsFromBuffer(buffer);
		buffer.position(0);
		// Rewinding lets the next copy start again at byte 0.
		buffer.rewind();
		calcImgSize(mBit.getWidth(), mBit.getHeight());
		initDrawRang();
		// The canvas is cleared before the frame is drawn into dst, so no part of an earlier frame
		// remains outside it.
		mCanvas.drawColor(Color.BLACK);
		mCanvas.drawBitmap(mBit, null, dst, null);
	}

	/**
	 * 负责将bitmap绘制在canvas上
	 */
	private void drawBitCanvas() {
		try {
			// The canvas is locked before any work, and finally unlocks and posts it even when no
			// bitmap could be made.
			mCanvas = sfh.lockCanvas();
			// Wraps the frame array in place, so the buffer reads the same array that the next
			// native read fills.
			buffer = ByteBuffer.wrap(videoData.data);
			if ((buffer != null) && (buffer.capacity() > 0)) {
				// The bitmap is rebuilt only when the frame size changes. Example: a 1280×720
				// frame needs 1280 × 720 × 4 = 3,686,400 bytes. Storing the size also lets
				// surfaceChanged recompute the image size.
				if (mBit == null || mBit.getWidth() != videoData.picWidth || mBit.getHeight() != videoData.picHeight) {
					decode1PicWidth = videoData.picWidth;
					decode1PicHeight = videoData.picHeight;

					recycleBit();
					if (videoData.picWidth <= maxWidth && videoData.picHeight <= maxHeight) {
						mBit = createBitmap(videoData.picWidth, videoData.picHeight);
					} else {
						// A bitmap over the limit is left null, so these frames are skipped until
						// a smaller one arrives.
						mBit = null;
					}
				}
				if (mBit != null) {
					// 在曾通知ui主线程已经调用draw进行画屏
					sendDrawFirstMsg();
					drawBit();
					// 判断是否需要截图
					if (isNeedSnap) {
						snapBitmap(true);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// After any failure, the next frame rebuilds the bitmap from scratch.
			recycleBit();
		} finally {
			if (mCanvas != null)
				sfh.unlockCanvasAndPost(mCanvas);
		}
	}

	private void printVideoDataLog(String sdkName) {
		try {
			// Logs only while video logging is enabled. Any exception is swallowed so that logging
			// can never end a decode or draw loop.
			if (Logs.isVideoSurfaceViewLog) {
				if (videoData != null && videoData.data != null) {
					Logs.video_i(TAG, "UID==" + Global.currentNVRInfo.uid + ",channels==" + nvrChannel + "," + sdkName
							+ " end data length==" + videoData.data.length + ",videoData.frameType=="
							+ (char) videoData.frameTag + ",videoData.channel==" + videoData.channel + ",videoData.pts=="
							+ DateAndTimeUtils.getDateTimeHHMMssSS(videoData.pts) + ",videoData.time=="
							+ DateAndTimeUtils.getDateTimeHHMMssSS(videoData.time) + ",videoData.frameRate=="
							+ videoData.frameRate);
				} else {
					Logs.video_i(TAG, "UID==" + Global.currentNVRInfo.uid + ",channels==" + nvrChannel + "," + sdkName + ",is null");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 释放bitmap内存
	 */
	private void recycleBit() {
		if (mBit != null && !mBit.isRecycled()) {
			mBit.recycle();
		}
		mBit = null;
	}

	/**
	 * surface绘制后的第一个数据发送到页面显示层
	 */
	private void sendDrawFirstMsg() {
		// isPlaying is also checked, so no message is sent once stopDraw has begun and may have
		// cleared the handler.
		if (isFirstGetData && isPlaying) {
			Message msg = new Message();
			msg.what = 2004; // 告诉ui主页等已渲染地一帧图片
			msg.arg1 = nvrChannel; // 告诉宫格上的通道号
			_currHandler.sendMessage(msg);
			isFirstGetData = false;
		}
	}

	/**
	 * 截图
	 */
	private void snapBitmap(boolean isSoftware) {
		// The flag is cleared before any work, so each request yields at most one snapshot
		// attempt, even if it fails.
		isNeedSnap = false;
		try {
			if (Global.snapLock == null) {
				Global.snapLock = new Object();
			}
			if (isSoftware) {
				// Copies the bitmap on screen under Global.snapLock, then sends 2283 with the snap
				// type in arg1.
				synchronized (Global.snapLock) {
					Global.snapBitmap = mBit.copy(Bitmap.Config.ARGB_8888, true);
				}
				Message msg = new Message();
				msg.arg1 = mESnapType.getValue();
				msg.what = 2283;
				_currHandler.sendMessage(msg);
			} else {
				synchronized (Global.snapLock) {
					// The hardware path has no bitmap, so it asks the SDK for picture bytes (up to
					// 1 MiB) and decodes them with BitmapFactory. 2283 is sent only when the call
					// returns 0.
					byte[] mData = new byte[1024 * 1024];
					Integer mLen = new Integer(0);
					int tmpChannel;
					// As with reading, a split-screen channel is snapped on channel mediaType.
					if (nvrChannel > Global.currentNVRInfo.mediaType) {
						tmpChannel = Global.currentNVRInfo.mediaType;
					} else {
						tmpChannel = nvrChannel;
					}
					Logs.i("SyncAssignThread", "FosNVRJNI.SnapPicRawdataBuffer before tmpChannel==" + tmpChannel);
					int re = FosNVRJNI.SnapPicRawdataBuffer(nvrSDKHandler, tmpChannel, mData, mLen);
					Logs.i("SyncAssignThread", "FosNVRJNI.SnapPicRawdataBuffer after re==" + re);
					if (re == 0) {
						Global.snapBitmap = BitmapFactory.decodeByteArray(mData, 0, mLen);
						Message msg = new Message();
						msg.arg1 = mESnapType.getValue();
						msg.what = 2283;
						_currHandler.sendMessage(msg);
					}
				}
			}
		} catch (OutOfMemoryError e) {
			// Out of memory is swallowed after a GC request, and no 2283 message is sent for this
			// snapshot.
			e.printStackTrace();
			System.gc();
			System.runFinalization();
		}
	}

	/**
	 * 生成一张bitmap
	 * 
	 * @param width
	 *            图片的宽
	 * @param height
	 *            图片的高
	 */
	private Bitmap createBitmap(int width, int height) {
		Bitmap bitmap = null;
		// Returns null for a non-positive size or when memory runs out. drawBitCanvas then draws
		// nothing for that frame.
		if (width > 0 && height > 0) {
			try {
				Logs.video_i(TAG, "UID:" + Global.currentNVRInfo.uid + "  createBitmap begin , width = " + width + " ,  height = "
						+ height);
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Logs.video_i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  createBitmap end ");
			} catch (OutOfMemoryError e) {
				Logs.video_i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel
						+ "  createBitmap OutOfMemoryError , run System.gc() ");
				System.gc();
				System.runFinalization();
			}
		}
		return bitmap;
	}

	/**
	 * 调整图片绘制位置
	 */
	private void initDrawRang() {
		src.left = 0;
		src.top = 0;
		src.right = this.imgWidth;
		src.bottom = this.imgHeight;
		// Centres the scaled image on the surface. With a 1000×500 surface and a 1000×750 image,
		// dst is (0, -125, 1000, 625), so 125 px are cut off at the top and bottom.
		dst.left = (surfaceWidth / 2) - (imgWidth / 2);
		dst.top = (surfaceHeight / 2) - (imgHeight / 2);
		dst.right = this.imgWidth + dst.left;
		dst.bottom = this.imgHeight + dst.top;
	}

	/**
	 * 硬解解码 如果硬解出现异常,切换到软解
	 */
	private synchronized void doHardwareDecode_1() {
		// Synchronous MediaCodec loop, used below Lollipop. It holds this object's monitor for as
		// long as it decodes, and it exits when isPlaying turns false.
		if (isPlaying) {
			// 等待surface就绪
			while (isPlaying && !sfh.getSurface().isValid()) {
				sfh = getHolder();
				Logs.video_e(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  surface不可用");
			}

			isDoDecode_1 = false;
			chgSoftDecode = false;
			String key_mime = MediaFormat.MIMETYPE_VIDEO_AVC;
			mediaFormat = MediaFormat.createVideoFormat(key_mime, decode1PicWidth, decode1PicHeight);
			ByteBuffer[] inputBuffers;
			try {
				codec = MediaCodec.createDecoderByType(key_mime);
				mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
				codec.configure(mediaFormat, sfh.getSurface(), null, 0);
				codec.start();
				inputBuffers = codec.getInputBuffers();
				codec.getOutputBuffers();
			} catch (Throwable e) {
				// 创建硬件解码失败时重试,多次失败后切换到软件解码
				e.printStackTrace();
				Logs.e(TAG, "doHardwareDecode_1 init Throwable");
				stopAndReleaseCodec();
				mInitExceptoinTime++;
				// A setup failure releases the partial codec and retries by recursion. The fifth
				// consecutive failure switches to software drawing.
				if (mInitExceptoinTime < 5) {
					doHardwareDecode_1();
					return;
				} else {
					mInitExceptoinTime = 0;
					doSoftwareDecode();
					return;
				}
			}

			outputBufferIndexIllegalityTimes = 0;
			mInitExceptoinTime = 0;

			// Split-screen channels read channel mediaType and get a fresh ScreenSplitInfo for
			// this decoding run.
			int tmpNVRChannel = nvrChannel;
			if (nvrChannel >= Global.currentNVRInfo.mediaType) {
				tmpNVRChannel = Global.currentNVRInfo.mediaType;
				spinfo = new ScreenSplitInfo();
			}

			if (videoData == null) {
				videoData = new FrameData();
			}

			while (isPlaying) {
				try {
					// A timeout of 0 makes this non-blocking. With no free input buffer, the loop
					// still drains output below.
					int inputBuffIndex = codec.dequeueInputBuffer(0);
					if (inputBuffIndex >= 0) {
						int re = FosNVRJNI.GetRawVideoData2(nvrSDKHandler, tmpNVRChannel, videoData, iFrameSize, spinfo);
						printVideoDataLog("doHardwareDecode_1 FosNVRJNI.GetRawVideoData2");
						if (re == 0 && videoData != null && videoData.data != null && videoData.data.length > 0) {
							char frameType = (char) videoData.frameTag;
							if (frameType == 'I' || frameType == 'P') {
								outLen = videoData.data.length;
								frameRate = videoData.frameRate;
							} else {
								outLen = 0;
							}
							if (nvrChannel >= Global.currentNVRInfo.mediaType) {
								// 判断是否需要截图
								if (isNeedSnap && isGetZFrame) {
									snapBitmap(false);
								}
								identifyingVideoData(videoData, re);
								if (!isGetZFrame && videoData != null && videoData.data != null) {
									Logs.i(TAG, "the data is dirty and throw away it ," + "UID:" + Global.currentNVRInfo.uid
											+ "  channels===" + Global.currentNVRInfo.mediaType + "  GetVideoData end data length=="
											+ videoData.data.length + ",videoData.frameTag==" + (char) videoData.frameTag
											+ ",videoData.channel==" + videoData.channel + ",videoData.pts=="
											+ DateAndTimeUtils.getDateTimeHHMMssSS(videoData.pts) + ",videoData.time=="
											+ DateAndTimeUtils.getDateTimeHHMMssSS(videoData.pts) + ",startDecodeTime=="
											+ DateAndTimeUtils.getDateTimeHHMMssSS(startDecodeTime) + ",endDecodeTime=="
											+ DateAndTimeUtils.getDateTimeHHMMssSS(endDecodeTime) + ",decodeTime=="
											+ (endDecodeTime - startDecodeTime));
									// Split-screen frames before the matching Z frame, or during
									// playback state, are kept from the decoder by queuing zero
									// bytes.
									outLen = 0;
								}
								if (spinfo != null && spinfo.liveORpb == 1) {
									if (!isPlayBackData) {
										_currHandler.sendEmptyMessage(2282);
									}
									isPlayBackData = true;
									outLen = 0;
								} else if (spinfo != null && spinfo.liveORpb == 0) {
									isPlayBackData = false;
								}
							} else {
								// 判断是否需要截图
								if (isNeedSnap) {
									snapBitmap(false);
								}
							}
							// A changed frame size ends the loop with isDoDecode_1 set. The method
							// then releases this codec and calls itself to build one at the new
							// size.
							if ((videoData.picWidth > 0) && (videoData.picHeight > 0)
									&& ((decode1PicWidth != videoData.picWidth) || (decode1PicHeight != videoData.picHeight))) {
								Logs.i(TAG, "onOutputFormatChanged videoData.picWidth==" + videoData.picWidth + ",videoData.picHeight=="
										+ videoData.picHeight);
								decode1PicWidth = videoData.picWidth;
								decode1PicHeight = videoData.picHeight;
								// 宽高改变后重新创建解码器
								mediaFormat.setInteger(MediaFormat.KEY_WIDTH, videoData.picWidth);
								mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, videoData.picHeight);
								isDoDecode_1 = true;
								ByteBuffer buffer = inputBuffers[inputBuffIndex];
								buffer.clear();
								buffer.put(videoData.data, 0, 0);
								break;
							} else {
								ByteBuffer buffer = inputBuffers[inputBuffIndex];
								buffer.clear();
								buffer.put(videoData.data, 0, outLen);
							}
						} else {
							outLen = 0;
						}
						// Queued even when empty, so every dequeued input buffer goes back to the
						// codec. The presentation time is always 0.
						codec.queueInputBuffer(inputBuffIndex, 0, outLen, 0, 0);
					} else {
						Logs.video_e(TAG, "codec.dequeueInputBuffer==" + inputBuffIndex);
					}

					// 获取输出缓冲区的索引
					MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
					int outputBufferIndex = codec.dequeueOutputBuffer(info, 0);

					// 输出方式有以下三种
					if (outputBufferIndex >= 0) {
						// Rendering is set to true, so the decoded frame goes straight to the
						// surface and this view never touches its pixels.
						codec.releaseOutputBuffer(outputBufferIndex, true);
						sendDrawFirstMsg();
						outputBufferIndexIllegalityTimes = 0;
					} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) { // 输出格式发生改变
						codec.getOutputFormat();
					} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) { // 输出缓冲区已经改变，需要获得新的缓冲区句柄
						codec.getOutputBuffers();
					} else if (outLen > 0) {
						// 送入数据后仍取不到输出,计数过多则切换到软件解码
						outputBufferIndexIllegalityTimes++;
						Logs.video_e(TAG, "outputBufferIndexIllegalityTimes==" + outputBufferIndexIllegalityTimes);
						if (outputBufferIndexIllegalityTimes > INDEX_ILLEGATLITY_TIMES) {
							chgSoftDecode = true;
							break;
						}
					}

					// Sleeps only when nothing was fed, so frames with data are read back to back.
					if (outLen == 0) {
						SystemClock.sleep(5);
					}
				} catch (Throwable e) {
					e.printStackTrace();
					Logs.e(TAG, "doHardwareDecode_1 do queueInputBuffer Throwable");
					outputBufferIndexIllegalityTimes++;
					// Exceptions count toward the same limit as missing output, and the loop keeps
					// going until that limit is passed.
					if (outputBufferIndexIllegalityTimes > INDEX_ILLEGATLITY_TIMES) {
						chgSoftDecode = true;
						break;
					} else {
						continue;
					}
				}
			}
			// The codec is always released first. After that, either software drawing starts, a
			// new codec is built for a new size, or the method simply returns after a stop.
			stopAndReleaseCodec();
			if (chgSoftDecode) {
				Logs.i(TAG, "change to doSoftwareDecode");
				doSoftwareDecode();
			} else {
				if (isDoDecode_1) {
					Logs.i(TAG, "contine doHardwareDecode_1");
					doHardwareDecode_1();
				} else {
					return;
				}
			}
		}
	}

	/**
	 * 硬解解码 如果硬解出现异常,切换到软解
	 */
	private synchronized void doHardwareDecode_2() {
		// Asynchronous MediaCodec path for Lollipop and later. Setup happens here, and the
		// decoding itself then runs in the codec callbacks after this method returns.
		if (isPlaying) {
			// 等待surface就绪
			while (isPlaying && !sfh.getSurface().isValid()) {
				sfh = getHolder();
				Logs.video_e(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  surface不可用");
			}

			try {
				String key_mime = MediaFormat.MIMETYPE_VIDEO_AVC;
				mediaFormat = MediaFormat.createVideoFormat(key_mime, decode1PicWidth, decode1PicHeight);
				codec = MediaCodec.createDecoderByType(key_mime);
			} catch (Throwable e) {
				// 创建硬件解码失败时重试,多次失败后切换到软件解码
				e.printStackTrace();
				Logs.e(TAG, "doHardwareDecode_2 Exception mInitExceptoinTime==" + mInitExceptoinTime);
				stopAndReleaseCodec();
				mInitExceptoinTime++;
				// Creation failures retry by recursion in the same way as doHardwareDecode_1: the
				// fifth in a row switches to software drawing.
				if (mInitExceptoinTime < 5) {
					doHardwareDecode_2();
					return;
				} else {
					mInitExceptoinTime = 0;
					doSoftwareDecode();
					return;
				}
			}

			if (videoData == null) {
				videoData = new FrameData();
			}

			// In async mode the callback must be set before configure. Each input buffer the codec
			// offers triggers one native read.
			codec.setCallback(new MediaCodec.Callback() {
				@Override
				public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
					Logs.i(TAG, "codec onOutputFormatChanged==" + format.toString());
					if (videoData != null && videoData.picHeight > 0 && videoData.picWidth > 0) {
						format.setInteger(MediaFormat.KEY_WIDTH, videoData.picWidth);
						format.setInteger(MediaFormat.KEY_HEIGHT, videoData.picHeight);
					}
				}

				@Override
				public void onInputBufferAvailable(MediaCodec codec, int index) {
					try {
						if (isPlaying) {
							byte[] bs = new byte[iFrameSize];
							// Reads muNVRChannel, which is set before start, because the codec
							// offers no buffers until it has started.
							int re = FosNVRJNI.GetRawVideoData2(nvrSDKHandler, muNVRChannel, videoData, iFrameSize, spinfo);
							printVideoDataLog("doHardwareDecode_2 FosNVRJNI.GetRawVideoData2");
							if (re == 0 && videoData != null && videoData.data != null && videoData.data.length > 0) {
								char frameType = (char) videoData.frameTag;
								if (frameType == 'I' || frameType == 'P') {
									outLen = videoData.data.length;
									frameRate = videoData.frameRate;
								} else {
									outLen = 0;
								}
								if (nvrChannel >= Global.currentNVRInfo.mediaType) {
									// 判断是否需要截图
									if (isNeedSnap && isGetZFrame) {
										snapBitmap(false);
									}
									identifyingVideoData(videoData, re);
									if (!isGetZFrame && videoData != null && videoData.data != null) {
										Logs.i(TAG, "the data is dirty and throw away it ," + "UID:" + Global.currentNVRInfo.uid
												+ "  channels===" + Global.currentNVRInfo.mediaType + "  GetVideoData end data length=="
												+ videoData.data.length + ",videoData.frameTag==" + (char) videoData.frameTag
												+ ",videoData.channel==" + videoData.channel + ",videoData.pts=="
												+ DateAndTimeUtils.getDateTimeHHMMssSS(videoData.pts) + ",videoData.time=="
												+ DateAndTimeUtils.getDateTimeHHMMssSS(videoData.pts) + ",startDecodeTime=="
												+ DateAndTimeUtils.getDateTimeHHMMssSS(startDecodeTime) + ",endDecodeTime=="
												+ DateAndTimeUtils.getDateTimeHHMMssSS(endDecodeTime) + ",decodeTime=="
												+ (endDecodeTime - startDecodeTime));
										outLen = 0;
									}
									if (spinfo != null && spinfo.liveORpb == 1) {
										if (!isPlayBackData) {
											_currHandler.sendEmptyMessage(2282);
										}
										isPlayBackData = true;
										outLen = 0;
									} else if (spinfo != null && spinfo.liveORpb == 0) {
										isPlayBackData = false;
									}
								} else {
									// 判断是否需要截图
									if (isNeedSnap) {
										snapBitmap(false);
									}
								}
								ByteBuffer inputBuffer = codec.getInputBuffer(index);
								inputBuffer.clear();
								inputBuffer.put(videoData.data, 0, outLen);
							} else {
								outLen = 0;
							}
							// Queued even with zero bytes, so the codec always gets its buffer
							// back.
							codec.queueInputBuffer(index, 0, outLen, 0, 0);
						} else {
							Logs.i(TAG, "codec.queueInputBuffer before MediaCodec.BUFFER_FLAG_END_OF_STREAM");
							// Once stopped, each offered buffer is returned flagged as end of
							// stream instead of being filled.
							codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							Logs.i(TAG, "codec.queueInputBuffer after MediaCodec.BUFFER_FLAG_END_OF_STREAM");
						}
						// Any input buffer that is handled without an exception resets the shared
						// failure count.
						outputBufferIndexIllegalityTimes = 0;
					} catch (Throwable e) {
						e.printStackTrace();
						Logs.e(TAG, "doHardwareDecode_2 onInputBufferAvailable Excrption");
						outputBufferIndexIllegalityTimes++;
						// After more than 400 consecutive failures, the callback itself releases
						// the codec and starts software drawing.
						if (outputBufferIndexIllegalityTimes > INDEX_ILLEGATLITY_TIMES) {
							outputBufferIndexIllegalityTimes = 0;
							stopAndReleaseCodec();
							doSoftwareDecode();
						}
					}
				}

				@Override
				public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo bufferInfo) {
					try {
						if ((bufferInfo != null && bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) || !isPlaying) {
							Logs.i(TAG, "codec onOutputBufferAvailable MediaCodec.BUFFER_FLAG_END_OF_STREAM");
						}
						codec.getOutputBuffer(index);
						codec.getOutputFormat(index);
						// Renders each decoded buffer to the surface, including after a stop or at
						// end of stream; those cases are only logged.
						codec.releaseOutputBuffer(index, true);
						sendDrawFirstMsg();
						outputBufferIndexIllegalityTimes = 0;
					} catch (Throwable e) {
						e.printStackTrace();
						Logs.e(TAG, "doHardwareDecode_2 onInputBufferAvailable Excrption");
						outputBufferIndexIllegalityTimes++;
						if (outputBufferIndexIllegalityTimes > INDEX_ILLEGATLITY_TIMES) {
							outputBufferIndexIllegalityTimes = 0;
							stopAndReleaseCodec();
							doSoftwareDecode();
						}
					}
				}

				@Override
				public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
					e.printStackTrace();
					Logs.e(TAG, "onError " + e.getMessage());
					// On a codec error the codec is released and this path is rebuilt after 5 ms,
					// or software drawing starts once the count passes 400.
					stopAndReleaseCodec();
					outputBufferIndexIllegalityTimes++;
					SystemClock.sleep(5);
					if (outputBufferIndexIllegalityTimes > INDEX_ILLEGATLITY_TIMES) {
						doSoftwareDecode();
					} else {
						doHardwareDecode_2();
					}
				}
			});

			try {
				Logs.i(TAG, "codec.configure before");
				codec.configure(mediaFormat, sfh.getSurface(), null, 0);
				Logs.i(TAG, "codec.configure after");

				// Looks for a decoder that can handle the configured format. With none found,
				// software drawing starts at once.
				MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
				String decoderName = mediaCodecList.findDecoderForFormat(mediaFormat);
				if (decoderName == null) {
					stopAndReleaseCodec();
					doSoftwareDecode();
					return;
				}

				muNVRChannel = nvrChannel;
				// Split-screen channels read channel mediaType with a fresh ScreenSplitInfo, as in
				// the other paths.
				if (nvrChannel >= Global.currentNVRInfo.mediaType) {
					muNVRChannel = Global.currentNVRInfo.mediaType;
					spinfo = new ScreenSplitInfo();
				}

				Logs.i(TAG, "codec.getOutputFormat before");
				// Replaces mediaFormat with the codec's output format, read before start.
				mediaFormat = codec.getOutputFormat();
				Logs.i(TAG, "codec.getOutputFormat after mediaFormat==" + mediaFormat);

				Logs.i(TAG, "codec.start before mediaFormat");
				codec.start();
				Logs.i(TAG, "codec.start after");
			} catch (Throwable e) {
				// 创建硬件解码失败时重试,多次失败后切换到软件解码
				e.printStackTrace();
				Logs.e(TAG, "doHardwareDecode_2 Exception mInitExceptoinTime==" + mInitExceptoinTime);
				stopAndReleaseCodec();
				mInitExceptoinTime++;
				if (mInitExceptoinTime < 5) {
					doHardwareDecode_2();
					return;
				} else {
					mInitExceptoinTime = 0;
					doSoftwareDecode();
					return;
				}
			}
		}
	}

	private synchronized void stopAndReleaseCodec() {
		// stop may throw in some codec states. release still runs in finally, and codec becomes
		// null, so calling this again does nothing.
		try {
			if (codec != null) {
				Logs.i(TAG, "codec.stop before");
				codec.stop();
				Logs.i(TAG, "codec.stop end");
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// 如要在stop的后再调用一次release
		} finally {
			if (codec != null) {
				Logs.i(TAG, "codec.release before");
				codec.release();
				Logs.i(TAG, "codec.release after");
			}
			codec = null;
		}
	}

	private class PlayerThread extends Thread {
		public PlayerThread() {

		}

		public void run() {
			// Holds playObject for the whole setup so stopDraw's release waits for it. Below
			// Lollipop that means the whole decode, as the synchronous loop runs inside this call.
			synchronized (playObject) {
				if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
					doHardwareDecode_1();
				} else {
					doHardwareDecode_2();
				}
			}
		}

	}

	private class DrawThread extends Thread {
		public void run() {
			// Resets the first-frame and Z-frame flags at the start of each run, so a new thread
			// behaves like a fresh start.
			isFirstGetData = true;
			isGetZFrame = false;
			isGetChangeScreenZFrame = false;
			Logs.i(TAG, "isGetZFrame = false");
			int re;

			// Only split-screen channels get a ScreenSplitInfo. Plain channels read with spinfo
			// left as it is.
			if (nvrChannel >= Global.currentNVRInfo.mediaType) {
				spinfo = new ScreenSplitInfo();
			}

			while (isPlaying) {
				// While the surface is invalid, the loop fetches the holder again and retries
				// without reading any data.
				if (!sfh.getSurface().isValid()) {
					sfh = getHolder();
					Logs.video_e(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  surface不可用");
					continue;
				}
				try {
					// No read happens until the global SDK handle is positive and a frame object
					// exists.
					if (Global.currentNVRInfo.nvrSDKHandler > 0 && videoData != null) {
						re = getVideoData();
						// -1 comes from the split-screen classifier and marks a rejected frame. It
						// is neither drawn nor counted as empty.
						if (re != -1) {
							// 获取数据成功
							if (isGetVideoData(re)) {
								NoDataCount = 0;
								frameRate = videoData.frameRate;
								printVideoDataLog("FosNVRJNI.GetVideoData");
								drawBitCanvas();
							} else {
								NoDataCount++;
								// Example: after 4000 empty reads in a row, onOpenFail fires and
								// the count starts again from 0.
								if (NoDataCount == MAX_COUNT) {
									NoDataCount = 0;
									onOpenFail();
								}
								Logs.video_i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel
										+ "  GetVideoData end videoData.data is null");
								// 睡眠5ms防止cpu使用率过高
								SystemClock.sleep(5);
							}
						}
					}
				} catch (Exception e) {
					// Dropping the data means the next iteration cannot draw an old frame if the
					// read fails.
					if (videoData != null)
						videoData.data = null;
					e.printStackTrace();
				}
			}
		}

		/**
		 * Overridden in both branches of doSoftwareDecode. The base value 0 counts as success, so
		 * success would then depend only on videoData.data.
		 */
		public int getVideoData() {
			return 0;
		}
	}

	// Called on a handler thread with the number given to setOnOpenFail, after a long run of empty
	// reads.
	public interface OnOpenFail {
		public void onOpenFail(Integer num);
	}
}
