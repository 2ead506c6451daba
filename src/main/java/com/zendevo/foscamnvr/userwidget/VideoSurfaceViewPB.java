/*
 * Plays back one recorded NVR channel on a SurfaceView by pulling frames through FosNVRJNI
 * playback calls and showing them in one of two ways: a software path, where DrawThread copies
 * ready pixels into a Bitmap drawn on a locked canvas, and a hardware path, where PlayerThread
 * feeds raw AVC data to a MediaCodec that renders straight onto the surface. init must store the
 * SDK handle, channel and Handler before startDraw, which picks the path from
 * SystemUtil.isSupportHardDecode and Global.isHardware. stopDraw clears isPlaying, joins the
 * threads and releases the codec and audio. The first shown frame posts a message and starts an
 * AudioThread, and getSleepTime paces every frame from pts gaps or against the audio position.
 * Repeated hardware errors past a limit fall back to the software path.
 */
package com.zendevo.foscamnvr.userwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioTrack;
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
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.fsinterface.OnFrameDataChangeListener;
import com.zendevo.foscamnvr.sdk.AudioThread;
import com.zendevo.foscamnvr.util.DateAndTimeUtils;
import com.zendevo.foscamnvr.util.SystemUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The surface callbacks only log and recompute the drawing rectangle; playback itself starts from
 * startDraw and ends in stopDraw, which surfaceDestroyed also calls.
 */
public class VideoSurfaceViewPB extends SurfaceView implements SurfaceHolder.Callback {
    static final String TAG = "VideoSurfaceViewPB";
    /**
     * Frames wider or taller than these bounds get no bitmap on the software path, so they are
     * fetched and paced but not drawn.
     */
    final int maxWidth = 2000;
    final int maxHeight = 2000;
    final int MAX_COUNT = 2000;
    /**
     * Set back to true at the start of every decode loop so that sendDrawFirstMsg posts the
     * first-frame message and starts audio once per loop start.
     */
    private boolean isFirstGetData = true;

    /**
     * Stays -1 until init stores the handle that every native fetch in this view uses.
     */
    public int nvrSDKHandler = -1;
    public int nvrChannel = 0;
    /**
     * One FrameData reused for every frame and filled in place by the native calls; created in
     * startDraw and set to null in stopDraw, which is why the decode paths check it for null.
     */
    private FrameData videoData = null;
    /**
     * pts of the last paced frame; getSleepTime subtracts it from the current pts to find the gap
     * the stream expects between frames.
     */
    private long preVideoPts = 0;
    /**
     * Wraps the current frame's byte array so copyPixelsFromBuffer can read it; cleared and
     * dropped in stopDraw.
     */
    private ByteBuffer buffer = null;
    public Lock mLock = new ReentrantLock();

    private DrawThread mDrawThread = null;
    private AudioThread mAudioThread = null;
    /**
     * Loop flag read by every decode loop and codec callback; stopDraw clears it before joining so
     * those loops can end.
     */
    private boolean isPlaying = false;
    public Handler _currHandler;

    /**
     * Last software-decoded frame, reused while the picture size stays the same and redrawn by
     * refreshPosition; stopDraw(true) keeps it, stopDraw(false) recycles it.
     */
    private Bitmap mBit = null;
    private Bitmap mDrawBit = null;
    private SurfaceHolder sfh;
    private Canvas mCanvas;
    /**
     * calcImgSize fills both; the draw calls shown pass null as the source rectangle, so the whole
     * bitmap is scaled into dst.
     */
    private Rect src, dst; // Surfaceview显示方式
    public int surfaceWidth = 0, surfaceHeight = 0;
    private int imgWidth = 0, imgHeight = 0;
    private int NoDataCount = 0;


    private Context context = null;

    /**
     * Wall-clock stamps around the work between two paced frames; getSleepTime subtracts their
     * difference from the pts gap.
     */
    private long startFrameTime;
    private long endFrameTime;
    /**
     * delayTime carries how late the previous frame was into the next sleep calculation, capped at
     * one frame interval (40 ms at 25 fps).
     */
    private long sleepTime = 0;
    private long delayTime = 0;

    /**
     * Start and end of the current fetch or decode, used only to update averageDecodeTime and for
     * logging.
     */
    private long startDecodeTime = -1;
    private long endDecodeTime = -1;
    private long decodeTime = 0;

    private PlayerThread mPlayerThread = null;

    /**
     * Set by the synchronous hardware loop once its error count passes SURCAE_VIEW_LIMIT_TIMES;
     * after the loop it triggers doSoftwareDecode.
     */
    boolean chgSoftDecode = false;
    /**
     * Set when the stream reports a new picture size; after the loop it makes doHardwareDecode_1
     * run again so the codec is configured with that size.
     */
    boolean isDoDecode_1 = false;
    /**
     * Upper size in bytes (2 * 1024 * 1024 = 2,097,152) passed to GetPBRawVideoData2 for one raw
     * frame.
     */
    private int iFrameSize = 1024 * 1024 * 2;

    private MediaFormat mediaFormat;

    /**
     * -1 means no sample yet; after that each new sample is averaged with the running value, so
     * samples of 40 and then 20 ms give 30.
     */
    private long averageDecodeTime = -1;

    /**
     * Replaced by each frame's own rate; the hardware loop resets 0 to 25 before using it as a
     * divisor for the output timeout.
     */
    private int frameRate = 25;
    private MediaCodec codec;
    /**
     * PlayerThread holds this lock while it runs a hardware decode method, and stopDraw takes it
     * to release the codec, so release waits for that method to return.
     */
    private Object playObject = new Object();
    /**
     * Audio position in the same units the pacing compares with videoFramePts; written by the
     * AudioTrack marker callback and the dirty-data callback, read in getSleepTime.
     */
    private long currAudioTime = 0;
    /**
     * Audio position that getSleepTime last synced against; only moves when an audio-based branch
     * is taken.
     */
    private long preAudioTime = 0;
    /**
     * Guards currAudioTime between the AudioTrack marker callback and the pacing code in
     * getSleepTime.
     */
    private Object currAudioObject = new Object();
    /**
     * pts of the frame just fetched, narrowed through an int cast before being stored in this
     * long.
     */
    private long videoFramePts = 0;

    /**
     * Size the MediaCodec is configured with; starts at 1920x1080 and is replaced when a fetched
     * frame reports a different size.
     */
    private int decode1PicWidth = 1920;
    private int decode1PicHeight = 1080;

    /**
     * Byte count queued into the codec input; 0 means an empty input buffer is queued.
     */
    private Integer outLen = new Integer(0);

    private OnFrameDataChangeListener mOnFrameDataChangeListener;
    /**
     * Counts consecutive codec setup failures; PlayerThread resets it, a successful setup resets
     * it, and reaching 5 switches to software decoding.
     */
    private int mInitExceptoinTime = 0;
    /**
     * True after the AudioThread reports dirty data; while set, pacing uses video pts only and
     * marker updates of currAudioTime are ignored.
     */
    private boolean isPauseAudio = false;

    /**
     * Each of the three constructors ends in initVideoSurfaceView, so the holder callback is
     * registered however the view is built.
     */
    public VideoSurfaceViewPB(Context context) {
        super(context);
        initVideoSurfaceView(context);
    }

    public VideoSurfaceViewPB(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoSurfaceView(context);
    }

    public VideoSurfaceViewPB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVideoSurfaceView(context);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Nothing starts here; decoding waits for startDraw, and the loops themselves wait until
        // the surface is valid.
        Logs.i(TAG, "UID:" + Global.currentNVRInfo.uid + " channels===" + nvrChannel + "  surfaceCreated");
    }

    /**
     * Requires init first: the fetches use the stored handle and channel, and sendDrawFirstMsg
     * posts to _currHandler without a null check.
     */
    public void startDraw() {
        Logs.i(TAG, "UID:" + Global.currentNVRInfo.uid + " channels===" + nvrChannel + "  startDraw");
        isPlaying = true;
        videoData = new FrameData();
        // surface初始化完成，发送线程
        if (SystemUtil.isSupportHardDecode() && Global.isHardware) {
            // Hardware path: PlayerThread chooses the codec API by Android version and decodes
            // into the surface.
            mPlayerThread = new PlayerThread();
            mPlayerThread.start();
        } else {
            // Software path, also the fallback target when either hardware path gives up.
            doSoftwareDecode();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logs.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  surfaceChanged");
        // getWidth and getHeight now return the laid-out size, so dst is rebuilt from the current
        // bitmap, or from the codec size when no bitmap exists yet.
        initVideoSurfaceViewWH();
        if (mBit != null) {
            calcImgSize(mBit.getWidth(), mBit.getHeight());
        } else {
            calcImgSize(decode1PicWidth, decode1PicHeight);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logs.e(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  surfaceDestroyed");
        // Passes false so the bitmap is recycled as well, since the surface it drew on is gone.
        stopDraw(false);
    }

    /**
     * isPause true keeps mBit so refreshPosition can redraw the last frame; false also recycles
     * it. Steps run in order: stop loops, join threads, release codec, stop audio, drop frame
     * data.
     */
    public void stopDraw(boolean isPause) {
        Logs.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  stopDraw begin");
        // Clearing the flag first is what lets DrawThread and the hardware loops leave their while
        // loops, so the joins below can return.
        isPlaying = false;
        if (mDrawThread != null) {
            // The join is repeated after an interrupt, so this method only goes on once the draw
            // thread has really ended.
            while (true) {
                try {
                    Logs.i(TAG, "mDrawThread.join() before channel==" + nvrChannel);
                    mDrawThread.join();
                    Logs.i(TAG, "mDrawThread.join() after channel==" + nvrChannel);
                    break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        mDrawThread = null;
        if (mPlayerThread != null) {
            while (true) {
                try {
                    Logs.i(TAG, "mPlayerThread.join() before channel==" + nvrChannel);
                    mPlayerThread.join();
                    Logs.i(TAG, "mPlayerThread.join() after channel==" + nvrChannel);
                    // Under playObject so release cannot overlap a running doHardwareDecode call;
                    // with the callback decoder, PlayerThread ends right after codec.start, so the
                    // codec is released here.
                    synchronized (playObject) {
                        stopAndReleaseCodec();
                    }
                    break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        mPlayerThread = null;
        if (mAudioThread != null) {
            // Tells the audio thread to stop; the next startDraw creates a fresh one through
            // starAudio.
            mAudioThread.stopRun();
        }
        mAudioThread = null;
        // Dropping the array and the object lets any codec callback still running see null and
        // skip its frame work.
        if (videoData != null) {
            videoData.data = null;
            videoData = null;
        }
        Logs.i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  stopDraw end");
        if (buffer != null) {
            buffer.clear();
        }
        buffer = null;
        // Only a full stop recycles the bitmap; System.gc is just a hint to free its pixel memory
        // sooner.
        if (!isPause) {
            if (mBit != null && !mBit.isRecycled()) {
                mBit.recycle();
                System.gc();
            }
            mBit = null;
        }
        // The canvas was unlocked after each frame; only the reference is dropped here.
        mCanvas = null;
    }

    /**
     * Software decode loop: fetch a decoded frame, pace it, copy its pixels into mBit and draw it
     * scaled to dst, until isPlaying is cleared.
     */
    class DrawThread extends Thread {

        @Override
        public void run() {
            // The flag is checked before the loop so a thread started after stopDraw exits at
            // once.
            if (isPlaying) {
                isFirstGetData = true;
                while (isPlaying) {
                    // While the surface is not valid the thread polls every 10 ms and fetches
                    // nothing, so no frames are lost before drawing is possible.
                    if (!sfh.getSurface().isValid()) {
                        Logs.video_i(TAG,
                                "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  surface不可用");
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    try {
                        // A fetch only happens when the global handle is positive and frame data
                        // exists; the call itself uses this view's own nvrSDKHandler.
                        if (Global.currentNVRInfo.nvrSDKHandler > 0 && videoData != null) {
                            NoDataCount = 0;

                            //记录开始时间
                            startDecodeTime = System.currentTimeMillis();
                            Logs.i(TAG, "GetPBVideoData start.handler="+nvrSDKHandler+";nvrChannel="+nvrChannel);
                            // Fills videoData in place; a result of 0 together with non-null data
                            // means a frame was read.
                            int result = FosNVRJNI.GetPBVideoData(nvrSDKHandler, nvrChannel, videoData, 2);
                            Logs.i(TAG, "GetPBVideoData end.result=" + result + ";\naudiobitRate=" + videoData.audiobitRate
                                    + ";audiochannel=" + videoData.audiochannel + ";channel=" + videoData.channel
                                    + ";decfmt=" + videoData.decfmt + ";frameRate=" + videoData.frameRate
                                    + ";\nframeTag=" + videoData.frameTag + ";index=" + videoData.index
                                    + ";isKey=" + videoData.isKey + ";len=" + videoData.len
                                    + ";mediatype=" + videoData.mediatype + ";picHeight=" + videoData.picHeight
                                    + ";\npicWidth=" + videoData.picWidth + ";pts=" + videoData.pts
                                    + ";sampale=" + videoData.sampale + ";time=" + videoData.time
                                    + ";videobitRate=" + videoData.videobitRate);
                            if (videoData.data != null && result == 0) {
                                //记录结束时间
                                endDecodeTime = System.currentTimeMillis();

                                // First sample is taken as is; later ones are halved with the
                                // running value, so 30 ms then 50 ms gives 40.
                                if (averageDecodeTime == -1) {
                                    averageDecodeTime = (endDecodeTime - startDecodeTime);
                                } else {
                                    averageDecodeTime = (averageDecodeTime + (endDecodeTime - startDecodeTime)) / 2;
                                }

                                // Stored before pacing because getSleepTime compares it with the
                                // audio position.
                                videoFramePts = (int) videoData.pts;
                                frameRate = videoData.frameRate;

                                if (mOnFrameDataChangeListener != null && videoData.data.length > 0) {
                                    mOnFrameDataChangeListener.onFrameDataChange(videoData);
                                }

                                // A frame tagged 'E' also tells the listener the data has
                                // finished, after it has received that frame itself.
                                if (mOnFrameDataChangeListener != null && (char) videoData.frameTag == 'E') {
                                    mOnFrameDataChangeListener.onFrameDataFinish();
                                }

                                if (Logs.isVideoSurfaceViewLog) {
                                    Logs.video_i(TAG, "UID:" + Global.currentNVRInfo.uid + ",channels===" + nvrChannel + "FosNVRJNI.GetPBVideoData end data length==" + videoData.data.length + ",videoData.frameRate==" + videoData.frameRate + ",videoData.pts==" + videoData.pts + ",videoData.time==" + DateAndTimeUtils.getDateTimeHHMMssSS(videoData.time) + ",startDecodeTime==" + DateAndTimeUtils.getDateTimeHHMMssSS(startDecodeTime) + ",endDecodeTime==" + DateAndTimeUtils.getDateTimeHHMMssSS(endDecodeTime) + ",decodeTime==" + (endDecodeTime - startDecodeTime) + ",averageDecodeTime==" + averageDecodeTime);
                                }

                                // Pacing runs before the canvas is locked, so any sleep delays
                                // when this frame appears, not the next one.
                                getSleepTime();

                                try {
                                    // Any exception in this block, including one from a null
                                    // canvas, recycles the bitmap, so the next frame allocates a
                                    // fresh one.
                                    mCanvas = sfh.lockCanvas();
                                    buffer = ByteBuffer.wrap(videoData.data);
                                    if (buffer != null && buffer.capacity() > 0) {
                                        // A new bitmap is made only when the size changes; a
                                        // stream moving from 1280x720 to 1920x1080 recycles the
                                        // old bitmap and creates a 1920x1080 one.
                                        if (mBit == null || mBit.getWidth() != videoData.picWidth || mBit.getHeight() != videoData.picHeight) {
                                            if (mBit != null && !mBit.isRecycled()) {
                                                mBit.recycle();
                                            }
                                            mBit = null;
                                            // Over 2000 in either dimension leaves mBit null, so
                                            // the draw block below is skipped for that frame.
                                            if (videoData.picWidth <= maxWidth && videoData.picHeight <= maxHeight) {
                                                mBit = createBitmap(videoData.picWidth, videoData.picHeight);
                                            } else {
                                                mBit = null;
                                            }
                                        }
                                        if (mBit != null) {
                                            // The first-frame message and audio start happen only
                                            // once a bitmap exists to draw into.
                                            sendDrawFirstMsg();
                                            // For ARGB_8888 the buffer must hold width*height*4
                                            // bytes, e.g. 8,294,400 for 1920x1080; a shorter
                                            // buffer throws and is handled by the catch below.
                                            mBit.copyPixelsFromBuffer(buffer);
                                            // Rewinding puts the position back at 0 after the copy
                                            // has moved it.
                                            buffer.rewind();
                                            calcImgSize(mBit.getWidth(), mBit.getHeight());
                                            mCanvas.drawColor(Color.BLACK);
                                            // Black first so no earlier content shows at the edges
                                            // of dst when it does not fill the surface.
                                            mCanvas.drawBitmap(mBit, null, dst, null);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (mBit != null && !mBit.isRecycled()) {
                                        mBit.recycle();
                                        System.gc();
                                    }
                                    mBit = null;
                                } finally {
                                    // Posting only when lockCanvas returned a canvas; posting is
                                    // what makes the drawn frame visible.
                                    if (mCanvas != null) {
                                        sfh.unlockCanvasAndPost(mCanvas);
                                    }
                                }
                            } else {
                                Logs.video_i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + ",FosNVRJNI.GetVideoDataPB end==videoData.data is null");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Registers this view for its own surface callbacks; width and height read here may still be 0
     * before layout, and surfaceChanged reads them again.
     */
    private void initVideoSurfaceView(Context context) {
        sfh = getHolder();
        sfh.addCallback(this);
        this.context = context;
        src = new Rect();
        dst = new Rect();
        initVideoSurfaceViewWH();
    }

    private void initVideoSurfaceViewWH() {
        surfaceWidth = this.getWidth();
        surfaceHeight = this.getHeight();
    }

    // The picture is always stretched over the whole surface
    private void calcImgSize(int srcPicWidth, int srcPicHeight) {
        // Since imgWidth equals surfaceWidth, dst always starts at 0,0; a 1080x608 surface gives
        // dst (0, 0, 1080, 608) whatever the picture size.
        imgWidth = surfaceWidth;
        imgHeight = surfaceHeight;
        src.left = 0;
        src.top = 0;
        src.right = srcPicWidth;
        src.bottom = srcPicHeight;
        dst.left = (surfaceWidth - imgWidth) / 2;
        dst.top = (surfaceHeight - imgHeight) / 2;
        dst.right = imgWidth + dst.left;
        dst.bottom = imgHeight + dst.top;
    }

    /**
     * Stores the handle, channel and Handler that later fetches and the first-frame message use;
     * it starts nothing.
     */
    public void init(int nvrSDKHandler, long pbPlayTime, int nvrChannel, Handler currHandler) {
        this.nvrSDKHandler = nvrSDKHandler;
        this.nvrChannel = nvrChannel;
        _currHandler = currHandler;
    }

    public boolean getPlayingState() {
        return isPlaying;
    }

    /**
     * Starts nothing once isPlaying is false, so a fallback arriving after stopDraw does not
     * restart drawing.
     */
    private void doSoftwareDecode() {
        if (isPlaying) {
            mDrawThread = new DrawThread();
            mDrawThread.setPriority(Thread.MAX_PRIORITY);
            mDrawThread.start();
        }
    }

    /**
     * Runs only while isFirstGetData is true: posts what 2021 with the channel in arg1 to the
     * handler given to init, then starts audio at the current frame's pts.
     */
    private void sendDrawFirstMsg() {
        if (isFirstGetData) {
            Message msg = new Message();
            msg.what = 2021;
            msg.arg1 = nvrChannel;
            _currHandler.sendMessage(msg);
            isFirstGetData = false;
            starAudio(videoData.pts);
        }
    }

    private void starAudio(long time) {
        if (mAudioThread == null) {
            // Creates the audio thread only if none exists, so each startDraw session has at most
            // one; it starts at the current videoData.pts.
            mAudioThread = new AudioThread(videoData.pts, nvrSDKHandler, nvrChannel, null, AudioThread.EAudio.PLAYBACK);
            mAudioThread.isPlayAudio = true;
            mAudioThread.init(Global.mAudioTrack);
            // Dirty audio data pauses audio-based sync and moves the audio clock to offTime, so
            // getSleepTime paces by video pts until the two are close again.
            mAudioThread.setIOnGetDirtyData(new AudioThread.IOnGetDirtyData() {
                @Override
                public void onGetData(long offTime) {
                    Logs.i("test", "onGetData pts==" + offTime);
                    isPauseAudio = true;
                    currAudioTime = offTime;
                }
            });
            // The marker position drives currAudioTime for getSleepTime; periodic notifications
            // are ignored.
            mAudioThread.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                @Override
                public void onMarkerReached(final AudioTrack track) {
                    try {
                        synchronized (currAudioObject) {
                            if (!isPauseAudio) {
                                // Scaled by 100 and kept only if it moves forward and is positive;
                                // a marker of 50 gives 5000, which replaces a stored 4800 but not
                                // 5200.
                                long tmpAudioTime = (track.getNotificationMarkerPosition() * 100);
                                if (tmpAudioTime > currAudioTime && tmpAudioTime > 0) {
                                    currAudioTime = tmpAudioTime;
                                    Logs.video_i(TAG, "currAudioTime==" + currAudioTime);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPeriodicNotification(final AudioTrack track) {
                }
            });
            mAudioThread.start();
            mAudioThread.setAudioPlay(true);
        }
    }

    /**
     * Returns null for zero or negative sizes or when allocation runs out of memory; callers then
     * skip drawing that frame.
     */
    private Bitmap createBitmap(int width, int height) {
        Bitmap bitmap = null;
        if (width > 0 && height > 0) {
            try {
                Logs.video_i(TAG, "UID:" + Global.currentNVRInfo.uid + "  createBitmap begin , width = " + width + " ,  height = " + height);
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Logs.video_i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  createBitmap end ");
            } catch (OutOfMemoryError e) {
                Logs.video_i(TAG, "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  createBitmap OutOfMemoryError , run System.gc() ");
                System.gc();
                System.runFinalization();
            }
        }
        return bitmap;
    }

    /**
     * Refresh the position of the surface and redraw the current picture
     *
     * @param isFullScreen
     */
    public void refreshPosition(boolean isFullScreen) {
        // Nothing happens without a bitmap, and only the software path sets mBit, so a view
        // showing hardware output is not repositioned here.
        if (mBit != null) {
            if (isFullScreen) {
                dst.left = src.left = 0;
                dst.top = src.top = 0;
                // In full screen both rectangles take their right edge from Global.screenHeight
                // and their bottom from Global.screenWidth.
                dst.right = src.right = Global.screenHeight;
                dst.bottom = src.bottom = Global.screenWidth;
            } else {
                if (mBit != null) {
                    calcImgSize(mBit.getWidth(), mBit.getHeight());
                }
            }
            // A separate canvas is locked because this runs outside the draw thread.
            Canvas tmpCanvas = null;
            try {
                if (sfh.getSurface().isValid()) {
                    tmpCanvas = sfh.lockCanvas();
                    if (mBit != null && tmpCanvas != null) {
                        tmpCanvas.drawBitmap(mBit, null, dst, null);
                    }
                    // Sizing the view to dst makes it match the rectangle the frame was just drawn
                    // into.
                    layout(0, 0, dst.right, dst.bottom);
                    invalidate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (tmpCanvas != null) {
                    try {
                        sfh.unlockCanvasAndPost(tmpCanvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void setOnFrameDataChangeListener(OnFrameDataChangeListener onFrameDataChange) {
        this.mOnFrameDataChangeListener = onFrameDataChange;
    }

    /**
     * Sets sleepTime for the current frame and sleeps, syncing video either to audio or to the pts
     * gap; it also resumes audio once video and audio are close.
     */
    private void getSleepTime() {
        try {
            endFrameTime = System.currentTimeMillis();

            // Audio resumes when it is less than 500 ahead of video or video has reached it; audio
            // 10400 and video 10000 give a gap of 400, so audio is unpaused and told the video
            // pts.
            if((currAudioTime-videoFramePts) < 500 ||videoFramePts >= currAudioTime) {
                isPauseAudio = false;
                if (mAudioThread != null) {
                    mAudioThread.setPause(false);
                    mAudioThread.setVideoPts(videoFramePts);
                }
            }
            synchronized (currAudioObject) {
                if (isPauseAudio) {
                    // Pts pacing: sleep equals the pts gap less the time spent since the last
                    // frame less the carried delay; gap 40, elapsed 15, delay 0 gives 25.
                    sleepTime = videoData.pts - preVideoPts - (endFrameTime - startFrameTime) - delayTime;
                    if (sleepTime < 0) {
                        delayTime = 0 - sleepTime;
                        // A negative result becomes the next delay, capped at one frame interval;
                        // gap 40 with elapsed 60 gives -20, so delayTime becomes 20 (cap 40 at 25
                        // fps).
                        if ((delayTime) > (1000 / frameRate)) {
                            delayTime = (1000 / frameRate);
                        }
                    } else {
                        delayTime = 0;
                    }
                } else {
                    // Audio behind video: video waits for the difference, e.g. video 10000 and
                    // audio 9900 give a sleep of 100.
                    if (currAudioTime >= preAudioTime && preAudioTime > 0 && currAudioTime < videoFramePts) {
                        sleepTime = videoFramePts - currAudioTime;
                        preAudioTime = currAudioTime;
                        Logs.video_i(TAG, "sleepTime_audio_0==" + sleepTime);
                    } else if (currAudioTime > preAudioTime && currAudioTime >= videoFramePts) {
                        Logs.video_i(TAG, "sleepTime_audio_1==" + 0);
                        preAudioTime = currAudioTime;
                        sleepTime = 0;
                    } else {
                        // No usable audio progress, so pacing falls back to the pts gap as in the
                        // paused branch.
                        sleepTime = videoData.pts - preVideoPts - (endFrameTime - startFrameTime) - delayTime;
                        if (sleepTime < 0) {
                            delayTime = 0 - sleepTime;
                            if ((delayTime) > (1000 / frameRate)) {
                                delayTime = (1000 / frameRate);
                            }
                        } else {
                            delayTime = 0;
                        }
                    }
                }
            }

            Logs.video_i(TAG, "sleepTime_audio_3==" + sleepTime);


            // Only sleeps between 1 and 499 ms; larger or negative values show right away, which
            // keeps a pts jump from stalling the picture.
            if (sleepTime > 0 && sleepTime < 500) {
                SystemClock.sleep(sleepTime);
            }
            // Updated after sleeping so the next gap is measured from this frame.
            preVideoPts = videoData.pts;
            startFrameTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one hardware decode method while holding playObject; the older synchronous method loops
     * here, the newer one returns once the codec is started.
     */
    private class PlayerThread extends Thread {

        public PlayerThread() {
        }

        @Override
        public void run() {
            // Resets the setup-failure count so each playback start gets five setup attempts.
            mInitExceptoinTime = 0;
            synchronized (playObject) {
                // Before Lollipop the synchronous buffer-array API is used; from Lollipop on the
                // callback API with findDecoderForFormat.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    doHardwareDecode_1();
                } else {
                    doHardwareDecode_2();
                }
            }
        }
    }


    /**
     * Synchronous decode loop: configure the codec for the current size, then alternately fill one
     * input buffer and render one output buffer until stop, a size change or too many errors.
     */
    @SuppressLint("InlinedApi")
    private synchronized void doHardwareDecode_1() {
        if (isPlaying) {
            // Spins, fetching the holder again, until the surface is valid or playback stops; the
            // codec needs a valid surface to render to.
            while (isPlaying && !sfh.getSurface().isValid()) {
                sfh = getHolder();
                Logs.video_i(TAG,
                        "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  surface不可用");
            }
            isDoDecode_1 = false;
            chgSoftDecode = false;

            isFirstGetData = true;
            MediaCodec.BufferInfo info;

            String key_mime = MediaFormat.MIMETYPE_VIDEO_AVC;

            // Built fresh on each call, so a run after a size change configures the codec with the
            // new decode1 size.
            mediaFormat = MediaFormat.createVideoFormat(key_mime, decode1PicWidth, decode1PicHeight);

            ByteBuffer[] inputBuffers = null;

            try {
                codec = MediaCodec.createDecoderByType(key_mime);
                mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
                // Output goes straight to the surface, so this path never fills mBit.
                codec.configure(mediaFormat, sfh.getSurface(), null, 0);
                codec.start();
                inputBuffers = codec.getInputBuffers();
                @SuppressWarnings("unused")
                ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            } catch (Throwable e) {
                e.printStackTrace();
                Logs.e(TAG, "doHardwareDecode_1 init Throwable");
                stopAndReleaseCodec();
                mInitExceptoinTime++;
                // Retries by calling itself; four failures retry, the fifth falls back to software
                // decoding.
                if (mInitExceptoinTime < 5) {
                    doHardwareDecode_1();
                } else {
                    mInitExceptoinTime = 0;
                    doSoftwareDecode();
                }
                return;
            }
            outputBufferIndexIllegalityTimes = 0;
            mInitExceptoinTime = 0;

            while (isPlaying) {
                try {
                    // Timeout 0 makes this non-blocking; with no free input buffer the loop goes
                    // on to drain output.
                    int inputBuffIndex = codec.dequeueInputBuffer(0);
                    if (inputBuffIndex >= 0) {
                        //记录开始时间
                        setDecodeStartTime();

                        Logs.i(TAG, "GetPBRawVideoData2 start.nvrSDKHandler="+nvrSDKHandler+";nvrChannel="+nvrChannel);
                        // Reads one raw frame of at most iFrameSize bytes into videoData.
                        int re_un = FosNVRJNI.GetPBRawVideoData2(nvrSDKHandler, nvrChannel, videoData, iFrameSize);
                        Logs.i(TAG, "GetPBRawVideoData2 end.result=" + re_un + ";iFrameSize=" + iFrameSize
                                + ";\naudiobitRate=" + videoData.audiobitRate + ";audiochannel=" + videoData.audiochannel
                                + ";channel=" + videoData.channel + ";decfmt=" + videoData.decfmt
                                + ";frameRate=" + videoData.frameRate + ";\nframeTag=" + videoData.frameTag
                                + ";index=" + videoData.index + ";isKey=" + videoData.isKey + ";len=" + videoData.len
                                + ";mediatype=" + videoData.mediatype + ";picHeight=" + videoData.picHeight
                                + ";\npicWidth=" + videoData.picWidth + ";pts=" + videoData.pts
                                + ";sampale=" + videoData.sampale + ";time=" + videoData.time
                                + ";videobitRate=" + videoData.videobitRate);
                        if (re_un == 0 && videoData != null && videoData.data != null && videoData.data.length > 0) {

                            //记录结束时间
                            setDecodeEndTime();

                            //打印视频裸流数据日志
                            printVideoDataLog("doHardwareDecode_1 " + "FosNVRJNI.GetRawVideoData2");

                            videoFramePts = (int) videoData.pts;

                            //视频数据回调
                            if (mOnFrameDataChangeListener != null && videoData.data.length > 0) {
                                mOnFrameDataChangeListener.onFrameDataChange(videoData);
                            }

                            //视频数据回调完成
                            if (mOnFrameDataChangeListener != null && (char) videoData.frameTag == 'E') {
                                mOnFrameDataChangeListener.onFrameDataFinish();
                            }

                            outLen = videoData.data.length;
                            frameRate = videoData.frameRate;

                            // On a new reported size the stored size is updated and the loop ends
                            // before this frame is queued; the codec is then released and this
                            // method runs again with that size.
                            if ((videoData.picWidth > 0 && videoData.picHeight > 0) && (decode1PicWidth != videoData.picWidth || decode1PicHeight != videoData.picHeight)) {
                                Logs.i(TAG, "onOutputFormatChanged videoData.picWidth==" + videoData.picWidth + ",videoData.picHeight==" + videoData.picHeight);
                                decode1PicWidth = videoData.picWidth;
                                decode1PicHeight = videoData.picHeight;
                                mediaFormat.setInteger(MediaFormat.KEY_WIDTH, videoData.picWidth);
                                mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, videoData.picHeight);

                                isDoDecode_1 = true;

                                ByteBuffer buffer = inputBuffers[inputBuffIndex];
                                buffer.clear();
                                buffer.put(videoData.data, 0, 0);
                                break;
                            }

                            ByteBuffer buffer = inputBuffers[inputBuffIndex];
                            buffer.clear();
                            // Copies the whole frame into the codec's input buffer for
                            // queueInputBuffer below.
                            buffer.put(videoData.data, 0, outLen);
                        } else {
                            printVideoDataLog("doHardwareDecode_1 " + "FosNVRJNI.GetRawVideoData2");

                            // A failed read still queues the input buffer, with length 0.
                            outLen = 0;
                        }

                        //根据帧率调整视频的延迟
                        if (re_un == 0 && videoData != null && videoData.data != null && videoData.data.length > 0) {
                            // Pacing happens before queueing, so the sleep delays when this frame
                            // reaches the decoder.
                            getSleepTime();
                        }

                        // Every input is queued with presentation time 0 and no flags.
                        codec.queueInputBuffer(inputBuffIndex, 0, outLen, 0, 0);
                    } else {
                        Logs.video_e(TAG, "codec.dequeueInputBuffer==" + inputBuffIndex);
                    }

                    info = new MediaCodec.BufferInfo();

                    // Keeps the timeout below from dividing by zero when the stream reports no
                    // rate.
                    if (frameRate == 0) {
                        frameRate = 25;
                    }

                    // Waits up to one frame interval in microseconds, 1,000,000 / 25 = 40,000 at
                    // 25 fps.
                    int outputBufferIndex = codec.dequeueOutputBuffer(info, 1000000 / frameRate);

                    if (outputBufferIndex >= 0) {
                        //记录结束时间
                        endDecodeTime = System.currentTimeMillis();
                        if (averageDecodeTime == -1) {
                            averageDecodeTime = (endDecodeTime - startDecodeTime);
                        } else {
                            averageDecodeTime = (averageDecodeTime + (endDecodeTime - startDecodeTime)) / 2;
                        }

                        // true renders the buffer to the surface; the first rendered output also
                        // posts the first-frame message and starts audio.
                        codec.releaseOutputBuffer(outputBufferIndex, true);
                        sendDrawFirstMsg();
                        outputBufferIndexIllegalityTimes = 0;
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        @SuppressWarnings("unused")
                        MediaFormat outputFormat = codec.getOutputFormat();
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        @SuppressWarnings("unused")
                        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
                    } else {
                        // With nothing queued, an empty output is expected and is not counted as
                        // an error.
                        if (outLen <= 0) {
                            continue;
                        }
                        // Counts consecutive missing outputs; any rendered output resets the
                        // count, and more than SURCAE_VIEW_LIMIT_TIMES ends the loop for software
                        // decoding.
                        outputBufferIndexIllegalityTimes++;
                        if (outputBufferIndexIllegalityTimes > SURCAE_VIEW_LIMIT_TIMES) {
                            chgSoftDecode = true;
                            break;
                        }
                    }
                } catch (Throwable e) {
                    // Exceptions in the loop count toward the same limit as missing outputs.
                    e.printStackTrace();
                    Logs.e(TAG, "doHardwareDecode_1 do queueInputBuffer Throwable");
                    outputBufferIndexIllegalityTimes++;
                    if (outputBufferIndexIllegalityTimes > SURCAE_VIEW_LIMIT_TIMES) {
                        chgSoftDecode = true;
                        break;
                    } else {
                        continue;
                    }
                }
            }
            // The codec is always released first; then software decoding, a restart for a new
            // size, or nothing when playback simply stopped.
            stopAndReleaseCodec();
            if (chgSoftDecode) {
                Logs.i(TAG, "change to doSoftwareDecode");
                doSoftwareDecode();
            } else if (isDoDecode_1) {
                Logs.i(TAG, "contine doHardwareDecode_1");
                doHardwareDecode_1();
            }
        }
    }


    /**
     * Both hardware paths switch to software once the error count goes past this, i.e. on the 41st
     * consecutive error.
     */
    private static final int SURCAE_VIEW_LIMIT_TIMES = 40;
    /**
     * Decoding failures of this view, kept per channel.
     */
    private int outputBufferIndexIllegalityTimes = 0;

    /**
     * Callback decode: sets up the codec and returns after codec.start; the callbacks then fetch,
     * pace and render frames until stop or errors.
     */
    private synchronized void doHardwareDecode_2() {
        if (isPlaying) {
            while (isPlaying && !sfh.getSurface().isValid()) {
                sfh = getHolder();
                Logs.video_i(TAG,
                        "UID:" + Global.currentNVRInfo.uid + "  channels===" + nvrChannel + "  surface不可用");
            }
            try {
                isFirstGetData = true;
                String key_mime = MediaFormat.MIMETYPE_VIDEO_AVC;

                mediaFormat = MediaFormat.createVideoFormat(key_mime, decode1PicWidth, decode1PicHeight);

                // When no decoder on the device supports AVC at the current size, software
                // decoding is used at once.
                MediaCodecList list = new MediaCodecList(MediaCodecList.ALL_CODECS);
                String codecName = list.findDecoderForFormat(mediaFormat);
                if (codecName == null) {
                    stopAndReleaseCodec();
                    doSoftwareDecode();
                    return;
                }
                // Created by type, not by the name found above; that name is only used as a check.
                codec = MediaCodec.createDecoderByType(key_mime);
            } catch (Throwable e) {
                e.printStackTrace();
                stopAndReleaseCodec();
                mInitExceptoinTime++;
                // Same five-attempt retry as the synchronous path before falling back to software.
                if (mInitExceptoinTime < 5) {
                    doHardwareDecode_2();
                } else {
                    mInitExceptoinTime = 0;
                    doSoftwareDecode();
                }
                return;
            }

            // The callback is set before configure, which the callback-mode MediaCodec API
            // requires.
            codec.setCallback(new MediaCodec.Callback() {
                @Override
                public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                    Logs.i(TAG, "onOutputFormatChanged==" + format.toString());
                    // Writes the stream's size into the reported format whenever the current frame
                    // carries one.
                    if (videoData != null && videoData.picHeight > 0 && videoData.picWidth > 0) {
                        format.setInteger(MediaFormat.KEY_WIDTH, videoData.picWidth);
                        format.setInteger(MediaFormat.KEY_HEIGHT, videoData.picHeight);
                    }
                }

                @Override
                public void onInputBufferAvailable(MediaCodec codec, int index) {
                    try {
                        if (isPlaying) {
                            ByteBuffer inputBuffer;

                            byte[] rtpData = new byte[iFrameSize];
                            //记录开始时间
                            setDecodeStartTime();
                            // Runs on the codec's callback thread, so a slow fetch holds back the
                            // next input buffer.
                            int re_un = FosNVRJNI.GetPBRawVideoData2(nvrSDKHandler, nvrChannel, videoData, iFrameSize);
                            //记录结束时间
                            setDecodeEndTime();

                            //打印视频裸流数据日志
                            printVideoDataLog("doHardwareDecode_2 " + "FosNVRJNI.GetRawVideoData2");

                            if (re_un == 0 && videoData != null && videoData.data != null && videoData.data.length > 0) {
                                // Here the first-frame message is sent when input arrives, before
                                // any output has been rendered.
                                sendDrawFirstMsg();
                                videoFramePts = (int) videoData.pts;

                                //视频数据回调
                                if (mOnFrameDataChangeListener != null && videoData.data.length > 0) {
                                    mOnFrameDataChangeListener.onFrameDataChange(videoData);
                                }

                                //视频数据回调完成
                                if (mOnFrameDataChangeListener != null && (char) videoData.frameTag == 'E') {
                                    mOnFrameDataChangeListener.onFrameDataFinish();
                                }

                                outLen = videoData.data.length;
                                frameRate = videoData.frameRate;
                                inputBuffer = codec.getInputBuffer(index);
                                inputBuffer.clear();
                                inputBuffer.put(videoData.data, 0, outLen);
                            } else {
                                outLen = 0;
                            }

                            // Queued even when empty so the buffer goes back to the codec and a
                            // later onInputBufferAvailable can offer it again.
                            codec.queueInputBuffer(index, 0, outLen, 5000, 0);

                            // Pacing after queueing delays the next callback, and with it the next
                            // fetch.
                            if (outLen > 0 && re_un == 0 && videoData != null && videoData.data != null && videoData.data.length > 0) {
                                getSleepTime();
                            }

                            if (!isPlaying) {
                                return;
                            }
                        }
                        // Any callback that finishes without an exception resets the shared error
                        // count.
                        outputBufferIndexIllegalityTimes = 0;
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Logs.i(TAG, "onInputBufferAvailable==" + e.getMessage());
                        outputBufferIndexIllegalityTimes++;
                        // Past the limit the codec is released and software decoding takes over;
                        // the count is reset for a later hardware run.
                        if (outputBufferIndexIllegalityTimes > SURCAE_VIEW_LIMIT_TIMES) {
                            outputBufferIndexIllegalityTimes = 0;
                            stopAndReleaseCodec();
                            doSoftwareDecode();
                        }
                    }
                }

                @Override
                public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                    try {
                        @SuppressWarnings("unused")
                        ByteBuffer outputBuffer = codec.getOutputBuffer(index);
                        @SuppressWarnings("unused")
                        MediaFormat bufferFormat = codec.getOutputFormat(index);
                        //记录结束时间
                        endDecodeTime = System.currentTimeMillis();
                        if (averageDecodeTime == -1) {
                            averageDecodeTime = (endDecodeTime - startDecodeTime);
                        } else {
                            averageDecodeTime = (averageDecodeTime + (endDecodeTime - startDecodeTime)) / 2;
                        }
                        startDecodeTime = System.currentTimeMillis();
                        // true renders this output to the surface.
                        codec.releaseOutputBuffer(index, true);

                        // Output arriving after stop releases the codec from the callback thread.
                        if (!isPlaying) {
                            stopAndReleaseCodec();
                        } else {
                            outputBufferIndexIllegalityTimes = 0;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Logs.i(TAG, "onOutputBufferAvailable==" + e.getMessage());
                        outputBufferIndexIllegalityTimes++;
                        if (outputBufferIndexIllegalityTimes > SURCAE_VIEW_LIMIT_TIMES) {
                            outputBufferIndexIllegalityTimes = 0;
                            stopAndReleaseCodec();
                            doSoftwareDecode();
                        }
                    }
                }


                @Override
                public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                    // Every codec error releases the codec and counts toward the limit.
                    e.printStackTrace();
                    Logs.e(TAG, "onError " + e.getMessage());
                    stopAndReleaseCodec();
                    outputBufferIndexIllegalityTimes++;
                    // After a 15 ms pause the callback decoder is set up again, or software
                    // decoding takes over once the count passes the limit.
                    SystemClock.sleep(15);
                    if (outputBufferIndexIllegalityTimes > SURCAE_VIEW_LIMIT_TIMES) {
                        doSoftwareDecode();
                    } else {
                        doHardwareDecode_2();
                    }
                }

            });
            try {
                // A failure here releases the codec and falls back to software decoding.
                codec.configure(mediaFormat, sfh.getSurface(), null, 0);
                Logs.i(TAG, "codec.start() " + codec.getOutputFormat());
                // mediaFormat now holds the codec's output format instead of the input format
                // built above.
                mediaFormat = codec.getOutputFormat();
                codec.start();
                // Baseline for the decode time measured in the first onOutputBufferAvailable.
                startDecodeTime = System.currentTimeMillis();
            } catch (Throwable e) {
                e.printStackTrace();
                stopAndReleaseCodec();
                doSoftwareDecode();
            }
        }
    }

    /**
     * Stop and release are tried separately so a failing stop still leads to release; codec ends
     * null either way, and calling again then does nothing.
     */
    private synchronized void stopAndReleaseCodec() {
        try {
            if (null != codec) {
                codec.stop();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (null != codec) {
                codec.release();
            }
            codec = null;
        } catch (Throwable e) {
            e.printStackTrace();
            codec = null;
        }

    }


    /**
     * 设置视频解码初始时间
     */
    private void setDecodeStartTime() {
        //记录解码初始时间
        startDecodeTime = System.currentTimeMillis();
    }

    /**
     * 设置视频解码结束时间
     */
    private void setDecodeEndTime() {
        //记录解码结束时间
        endDecodeTime = System.currentTimeMillis();
    }

    /**
     * 打印视频裸流数据日志信息
     *
     * @param sdkName 调用FosNVRSDK接口的方法名称
     */
    private void printVideoDataLog(String sdkName) {
        // Logs only when video logging is enabled; any exception while building the message is
        // printed and ignored, so logging never breaks decoding.
        try {
            if (Logs.isVideoSurfaceViewLog) {
                if (videoData != null && videoData.data != null) {
                    Logs.video_i(TAG, "UID==" + Global.currentNVRInfo.uid + ",channels==" + nvrChannel + "," + sdkName + " end data length==" + videoData.data.length + ",videoData.frameRate==" + videoData.frameRate
                            + ",videoData.frameType==" + (char) videoData.frameTag + ",videoData.channel==" + videoData.channel
                            + ",videoData.pts==" + videoData.pts + ",videoData.time==" + DateAndTimeUtils.getDateTimeHHMMssSS(videoData.time)
                            + ",averageDecodeTime==" + averageDecodeTime
                    );
                } else {
                    Logs.video_i(TAG, "UID==" + Global.currentNVRInfo.uid + ",channels==" + nvrChannel + "," + sdkName + ",is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
