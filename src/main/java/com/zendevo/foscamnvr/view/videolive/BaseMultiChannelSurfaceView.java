/*
 * A pager-based view for live NVR video that lays channel surfaces out in pages and opens and
 * closes their streams as the user pages. Each channel has a VideoSurfaceRelativeLayout in
 * vsf_play, indexed by channel number, and the pages in screenView are served to a ViewPager
 * through vpAdapter. When a page is selected, onPageSelected works out that page's channel range
 * with screenOfChannels, closes every channel, then opens only that range with openMultiVideo.
 * State is shared with the owning BaseVideoLiveActivity (channelsNum, currChannel, control
 * widgets) and with Global.currentNVRInfo (channel status, media type, login, send calls).
 * Surfaces report back through currHandler, which hides progress itself or relays messages to the
 * activity's handler.
 */
package com.zendevo.foscamnvr.view.videolive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zendevo.foscamnvr.base.BaseVideoLiveActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.fsenum.EMainSubStream;
import com.zendevo.foscamnvr.fsenum.EMediaType;
import com.zendevo.foscamnvr.fsenum.EOnLine;
import com.zendevo.foscamnvr.fsenum.EResolution;
import com.zendevo.foscamnvr.fsenum.ESnapType;
import com.zendevo.foscamnvr.fsinterface.OnClickMultiChannelListener;
import com.zendevo.foscamnvr.fsinterface.OnMoveMultiChannelListener;
import com.zendevo.foscamnvr.sdk.sync.ISyncNVRSDKAll;
import com.zendevo.foscamnvr.userwidget.VideoSurfaceRelativeLayout;
import com.zendevo.foscamnvr.userwidget.VideoSurfaceView;
import com.zendevo.foscamnvr.util.NVRMath;

import java.util.ArrayList;

public class BaseMultiChannelSurfaceView extends FrameLayout implements
		GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,ViewPager.OnPageChangeListener {
	private static final String TAG = "BaseMultiChannelSurfaceView";
	/**
	 * Stream type chosen by isMainORSubStream at the start of each openMultiVideo call, then
	 * passed to sendOpenVideoMsg.
	 */
	private int isMainStream;
	protected BaseVideoLiveActivity mBaseVideoLiveActivity = null;

	protected ViewPager ui_scroll_layout = null;
	/**
	 * Index of the selected pager page, written only by onPageSelected.
	 */
	protected int mCurScreen;
	protected GestureDetector gestureDetector = null;	

	/**
	 * Channel surfaces indexed by channel number, so vsf_play.get(i) is channel i across all
	 * pages.
	 */
	public ArrayList<VideoSurfaceRelativeLayout> vsf_play = new ArrayList<VideoSurfaceRelativeLayout>();
	public ArrayList<View> screenView = new ArrayList<View>();
	public ArrayList<View> cacheView = new ArrayList<View>();
	protected OnClickMultiChannelListener mOnClickMultiChannelListener;
	private OnMoveMultiChannelListener mMoveMultiChannelListener;
	private ISyncNVRSDKAll mISyncNVRSDKAll=new ISyncNVRSDKAll(){		
		@Override
		public void onOpenVideo(int re,int channels) {			
			if(mBaseVideoLiveActivity.isRun){			
     			
     		}
		}
	};

	/**
	 * Serves the views in screenView as pages; instantiateItem returns the view itself, which is
	 * why isViewFromObject can compare by identity.
	 */
	protected PagerAdapter vpAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return screenView.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(screenView.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(screenView.get(position));
			return screenView.get(position);
		}
	};
	
	public BaseMultiChannelSurfaceView(Context context) {
		super(context);
		initControl();
	}

	public BaseMultiChannelSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl();
	}

	protected void initControl() {
		// The cast requires the view to be created with a BaseVideoLiveActivity as its context;
		// any other context throws ClassCastException here.
		mBaseVideoLiveActivity = (BaseVideoLiveActivity) this.getContext();
		gestureDetector = new GestureDetector(getContext(), this);
		gestureDetector.setOnDoubleTapListener(this);		
	}
	
	/**
	 * show rect select
	 * @param currChannel
	 */
	protected void showRect(int currChannel) {
		// All selection rectangles are hidden first, so at most one channel shows its rectangle
		// afterwards.
		noShowAllRect();
		// Channels at or above mediaType get no rectangle, but the PTZ, zoom and cruise controls
		// below are still updated for currChannel.
		if (currChannel < Global.currentNVRInfo.mediaType
				&& vsf_play.get(currChannel) != null) {
			vsf_play.get(currChannel).setRectVisiable(true);
		}
		if (null != mBaseVideoLiveActivity.mVideo_play_control) {
			mBaseVideoLiveActivity.mVideo_play_control
					.setPtzIsAble(currChannel);
		}
		if (mBaseVideoLiveActivity.mPTZFragment != null) {
			mBaseVideoLiveActivity.mPTZFragment.isSupportPTZUI(currChannel);
			mBaseVideoLiveActivity.mPTZFragment.isSupportZoomUI(currChannel);
		}
		if (mBaseVideoLiveActivity.mCruiseFragment != null) {
			mBaseVideoLiveActivity.mCruiseFragment
					.isSupportCruiseUI(currChannel);
		}
	}

	/**
	 * no show rect
	 */
	protected void noShowAllRect() {
		for (int i = 0; i < vsf_play.size(); i++) {
			if (vsf_play.get(i) != null) {
				vsf_play.get(i).setRectVisiable(false);
			}
		}
	}
	/**
	 * For each channel in the inclusive range, an offline or absent device gets a refresh image
	 * with a click handler, and an online one gets a progress indicator; a channel with null
	 * status is left unchanged.
	 */
	public void showCurrProgress(int fromChannels,int toChannels) {		
		// Show current device status
		for (int i = fromChannels; i <=toChannels; i++) {
			if (mBaseVideoLiveActivity != null && Global.currentNVRInfo.mNVRChannelsStatus[i] != null
					&& (Global.currentNVRInfo.mNVRChannelsStatus[i].isOnLine  == EOnLine.OFF_LINE.getValue()
					|| Global.currentNVRInfo.mNVRChannelsStatus[i].isOnLine == EOnLine.NO_DEVICE.getValue())) {// the device off line						
				Logs.i(TAG, "vsf_play==channels==" + i + "===isoffLine");
				vsf_play.get(i).setRefreshImg(mBaseVideoLiveActivity.channelsNum);
				setImgOnClick(i);
			}else if(Global.currentNVRInfo.mNVRChannelsStatus[i] != null && Global.currentNVRInfo.mNVRChannelsStatus[i].isOnLine == EOnLine.ON_LINE.getValue()){
				Logs.i(TAG, "vsf_play==channels==" + i + "===isonLine");
				vsf_play.get(i).showProgress(mBaseVideoLiveActivity.channelsNum);
			}
		}
	}
	
	/**
	 * open Multi video
	 * 
	 * @param fromChannels
	 * @param toChannels
	 */
	public void openMultiVideo(int fromChannels, int toChannels) {
		// Worked out again on each call, because the stream type depends on whether the activity
		// currently shows one channel or several.
		isMainStream=isMainORSubStream();
		Logs.i(TAG, "OpenMultiVideo(" + fromChannels + "," + toChannels + ")");

		// Show current device status
		for (int i = fromChannels; i <=toChannels; i++) {
			if (mBaseVideoLiveActivity != null && Global.currentNVRInfo.mNVRChannelsStatus[i] != null
					&& (Global.currentNVRInfo.mNVRChannelsStatus[i].isOnLine  == EOnLine.OFF_LINE.getValue()
					|| Global.currentNVRInfo.mNVRChannelsStatus[i].isOnLine == EOnLine.NO_DEVICE.getValue())) {// the device off line						
				Logs.i(TAG, "vsf_play==channels==" + i + "===isoffLine");
				vsf_play.get(i).setRefreshImg(mBaseVideoLiveActivity.channelsNum);
				setImgOnClick(i);
			}else if(Global.currentNVRInfo.mNVRChannelsStatus[i] != null && Global.currentNVRInfo.mNVRChannelsStatus[i].isOnLine == EOnLine.ON_LINE.getValue()){
				Logs.i(TAG, "vsf_play==channels==" + i + "===isonLine");
				vsf_play.get(i).showProgress(mBaseVideoLiveActivity.channelsNum);
			}
		}
		final int sendOk = 0;
		// init and start drawing the online channels		
		int multiChannel = 0;
		// Only online channels are drawn: each gets a failure callback, is bound to the SDK handle
		// and currHandler, starts drawing, and adds NVRMath.powerMethod(i) to multiChannel.
		for (int i = fromChannels; i <= toChannels; i++) {
			if (Global.currentNVRInfo.mNVRChannelsStatus[i] != null && Global.currentNVRInfo.mNVRChannelsStatus[i].isOnLine==EOnLine.ON_LINE.getValue()) {
				vsf_play.get(i).setOnOpenFail(new Integer(i),
						new VideoSurfaceView.OnOpenFail() {
							@Override
							public void onOpenFail(Integer iNum) {
								if(iNum!=null){
								vsf_play.get(iNum).stopDraw();
								vsf_play.get(iNum).setRefreshImg(mBaseVideoLiveActivity.channelsNum);;
								setImgOnClick(iNum);
								}
							}
						});							
				Logs.i(TAG, "OpenVideo channels "+i+" succ===");
				vsf_play.get(i).init( Global.currentNVRInfo.nvrSDKHandler,
						i,mBaseVideoLiveActivity.channelsNum, currHandler);
				Logs.i(TAG, "startDraw channels "+i);
				vsf_play.get(i).startDraw();	
				// multiChannels
				multiChannel += NVRMath.powerMethod(i);
			}
		}
		// A single open request covers every online channel in the range; if none is online, the
		// sum stays 0 and nothing is sent.
		if (multiChannel > sendOk) {//open video			
			Global.currentNVRInfo.sendOpenVideoMsg(multiChannel, isMainStream, 0, -1, -1, mISyncNVRSDKAll);
		}
		// The audio thread starts only when the range is one channel, while the audio-play flag
		// below is applied to the first channel of the range in every case.
		if (fromChannels == toChannels)
			vsf_play.get(fromChannels).startAudioThread();
		if(Global.currentNVRInfo.isOnAudio){
			vsf_play.get(fromChannels).setAudioPlay(true);
		}else{
			vsf_play.get(fromChannels).setAudioPlay(false);
		}
	}	

	/**
	 * set audio play or not
	 * 
	 * @param currChannel
	 * @param isAudioPlay
	 */
	public void setAudioPlay(int currChannel,
			boolean isAudioPlay) {
		vsf_play.get(currChannel).setAudioPlay(isAudioPlay);
	}
	
	/**
	 * stop run
	 */
	public void stopRun(int currChannel) {
		vsf_play.get(currChannel).stopRun();
	}
	
	/**
	 * close Multi video
	 * 
	 * @param fromChannels
	 * @param toChannels
	 */
	public void closeMultiVideo(int fromChannels, int toChannels) {		
		int multiChannel = 0;
		// Indexes past vsf_play are skipped, so onPageSelected can pass the whole range
		// 0..mediaType-1 safely; each surface stops drawing and audio before one combined close
		// request is sent.
		for (int i = fromChannels; i <= toChannels; i++) {
			if(i< vsf_play.size()){				
				Logs.i(TAG, "stopDraw channels "+i);
				vsf_play.get(i).stopDraw();
				vsf_play.get(i).stopAudioThread();
				multiChannel += NVRMath.powerMethod(i);
			}
		}
		
		if (multiChannel > 0)
			Global.currentNVRInfo.sendCloseVideoMsg(multiChannel,null);
		}
	/**
	 * The current video flow
	 * @return
	 */
	private int isMainORSubStream() {
		// With no activity the main stream is used; a single-channel view uses the sub stream only
		// when resolution is FLUENT; a multi-channel view always uses the sub stream.
		if (mBaseVideoLiveActivity != null) {
			if (mBaseVideoLiveActivity.channelsNum == EMediaType.ONE_CHANNELS.getValue()|| mBaseVideoLiveActivity.isOneChannel) {
				// The full screen display
				if (Global.currentNVRInfo.mEResolution != null
						&& Global.currentNVRInfo.mEResolution == EResolution.FLUENT) {
					Logs.i(TAG, "isSubStream");
					return EMainSubStream.SUB_STREAM.getValue();
				} else {
					Logs.i(TAG, "isMainStream");
					return EMainSubStream.MAIN_STREAM.getValue();
				}
			} else {
				// multi channels display
				Logs.i(TAG, "isSubStream");
				return EMainSubStream.SUB_STREAM.getValue();
			}
		} else {
			return EMainSubStream.MAIN_STREAM.getValue();
		}
	}
	
	/**
	 * The channel index is stored as the view tag so the click handler reads it back from the
	 * clicked view, not from the loop variable.
	 */
	private void setImgOnClick(int i) {
		vsf_play.get(i).img_loading.setTag(new Integer(i));
		vsf_play.get(i).img_loading.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Integer tempcurrChannel=(Integer) v.getTag();
				// Progress is shown at once on click, before the listener is asked to refresh that
				// channel.
				vsf_play.get(tempcurrChannel).showProgress(mBaseVideoLiveActivity.channelsNum);
				if(mOnClickMultiChannelListener!=null){
					mOnClickMultiChannelListener.onClickRefresh(BaseMultiChannelSurfaceView.this,tempcurrChannel);
				}
			}
		});			
	}

	/**
	 * Get the current screen
	 * 
	 * @return
	 */
	public int getCurScreenIndex() {
		return mCurScreen;
	}

	/**
	 * get current screen of channels
	 * 
	 * @param chIndex
	 * @param channelsNum
	 * @return
	 */
	public int[] screenOfChannels(int chIndex, int channelsNum) {
		// Example: page 1 with 4 channels per page and mediaType 6 gives from 4 and tempTo 7,
		// which is clamped to 5, so the last page can be short.
		int fromTo[] = new int[2];
		fromTo[0] = chIndex * channelsNum;
		int tempTo = (chIndex * channelsNum) + (channelsNum - 1);
		if (tempTo > Global.currentNVRInfo.mediaType - 1) {
			fromTo[1] = Global.currentNVRInfo.mediaType - 1;
		} else {
			fromTo[1] = tempTo;
		}
		Logs.i(TAG, "screenOfChannels:==from=" + fromTo[0] + "=to==" + fromTo[1]);
		return fromTo;
	}

	@Override
	public boolean onDown(MotionEvent e) {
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
	
	public void setOnMoveMultiChannelListener(OnMoveMultiChannelListener mOnListener) {
		this.mMoveMultiChannelListener= mOnListener;
	}
	public void setOnClickMultiChannelListener(OnClickMultiChannelListener mOnListener) {
		this.mOnClickMultiChannelListener= mOnListener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int mCurScreen) {
		// The parameter hides the field of the same name, so this.mCurScreen is needed to store
		// it.
		this.mCurScreen = mCurScreen;
		// Close record
		if (null != mBaseVideoLiveActivity.mVideo_play_control) {
			// Recordings are closed before the page switch changes which channels are playing.
			mBaseVideoLiveActivity.mVideo_play_control.closeAllRecode();
			mBaseVideoLiveActivity.mVideo_play_control.setPtzIsAble(mBaseVideoLiveActivity.currChannel);
		}
		mBaseVideoLiveActivity.rg_index_control_play.showAmount(
				mBaseVideoLiveActivity.channelsNum, Global.currentNVRInfo.mediaType);
		mBaseVideoLiveActivity.rg_index_control_play.choseIndex(ui_scroll_layout
				.getCurrentItem());
		int fromToChannels[] = BaseMultiChannelSurfaceView.this.screenOfChannels(
				ui_scroll_layout.getCurrentItem(),
				mBaseVideoLiveActivity.channelsNum);
		// The first channel of the new page becomes the current channel, e.g. page 2 with 4
		// channels per page gives channel 8.
		mBaseVideoLiveActivity.currChannel = fromToChannels[0];
		// While logged in, every channel is closed before the new range is opened, so streams from
		// the previous page stop. When not logged in, only a progress indicator is shown on the
		// new current channel.
		if(Global.currentNVRInfo.isLogined()){
		BaseMultiChannelSurfaceView.this.closeMultiVideo(0,Global.currentNVRInfo.mediaType - 1);
		BaseMultiChannelSurfaceView.this.openMultiVideo(fromToChannels[0],fromToChannels[1]);
		}else{
			vsf_play.get(mBaseVideoLiveActivity.currChannel).showProgress(mBaseVideoLiveActivity.channelsNum);
		}
		// The listener gets the first channel of the new page, not the page index.
		if (mMoveMultiChannelListener != null) {
			Logs.e("test", "ui_scroll_layout.getCurrentItem()=="+ui_scroll_layout.getCurrentItem()+"，fromToChannels[0]=="+fromToChannels[0]);
			mMoveMultiChannelListener.onMoveMultiChannel(this, fromToChannels[0]);
		}
	}
	/**
	 * scroll to screen
	 * 
	 * @param screenNum
	 */
	public void scrollToScreen(int screenNum) {
		// In multi-channel mode, currChannel and the selection rectangle move to the first channel
		// of the page chosen in rg_index_control_play, e.g. index 1 with 4 per page gives channel
		// 4.
		if (mBaseVideoLiveActivity.channelsNum != EMediaType.ONE_CHANNELS.getValue()) {
			mBaseVideoLiveActivity.currChannel = mBaseVideoLiveActivity.channelsNum
					* mBaseVideoLiveActivity.rg_index_control_play.getChoseIndex();
			showRect(mBaseVideoLiveActivity.channelsNum
					* mBaseVideoLiveActivity.rg_index_control_play.getChoseIndex());
		} else {
			// Full screen: update the PTZ availability for the current channel
			if (null != mBaseVideoLiveActivity.mVideo_play_control) {
				mBaseVideoLiveActivity.mVideo_play_control.setPtzIsAble(mBaseVideoLiveActivity.currChannel);
			}
		}
		// The page change comes last, after currChannel and the rectangle are set.
		ui_scroll_layout.setCurrentItem(screenNum);
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {		
		// Reports the activity's current channel, not a channel worked out from the tap position.
		if(mOnClickMultiChannelListener!=null){
			mOnClickMultiChannelListener.onDoubleClickMultiChannel(this,mBaseVideoLiveActivity.currChannel);
		}
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}	

	@Override
	public void setVisibility(int visibility) {		
		super.setVisibility(visibility);
		// Visibility is copied to the pager as well, so hiding this view also hides its pages.
		ui_scroll_layout.setVisibility(visibility);
	}
	/**
	 *  snap image
	 * @param currChannel
	 * @param needSnap
	 * @param mESnapType
	 */
	public void setSnapPicture(int currChannel,boolean needSnap,ESnapType mESnapType){		
		// No bounds check is made here, unlike setRecordDotVisibility, so currChannel must be a
		// valid index into vsf_play.
		if(vsf_play.get(currChannel) != null){
			vsf_play.get(currChannel).setSnapPicture(needSnap,mESnapType);
		}
	}
	
	public void setRecordDotVisibility(int currChannel,int visibility) {		
		// Out-of-range or null channels are ignored.
		if (currChannel < vsf_play.size()&& vsf_play.get(currChannel) != null) {
			vsf_play.get(currChannel).setRecordDotVisibility(visibility);
		}
	}
	
	/**
	 * Receives messages from the channel surfaces given to init in openMultiVideo; arg1 holds the
	 * channel index.
	 */
	public Handler currHandler=new Handler(){
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2004:
				// The only case handled here: it hides the progress indicator of the channel given
				// in arg1.
				vsf_play.get(msg.arg1).hideProgress();
				break;
			case 2000:
				// The other cases copy what and arg1 into a new Message and send it to the
				// activity's handler; a received Message is not resent, and only what and arg1 are
				// carried over.
				Message tmpMsg=new Message();
				tmpMsg.what=2000;
				tmpMsg.arg1=msg.arg1;				
				if (mBaseVideoLiveActivity.currHandler != null) {
					mBaseVideoLiveActivity.currHandler.sendMessage(tmpMsg);
				} else {
					Logs.e(TAG, "login can not send msg,beause mHandler is null");
				}
				break;
			case 2283:
				// When the activity has no handler, this message and the one below are dropped
				// without logging, unlike the case above.
				if(mBaseVideoLiveActivity.currHandler!=null){
					Message tmpSnapMsg=new Message();
					tmpSnapMsg.arg1=msg.arg1;
					tmpSnapMsg.what=2283;
					mBaseVideoLiveActivity.currHandler.sendMessage(tmpSnapMsg);
				}				
				break;
			case 2285:
				if(mBaseVideoLiveActivity.currHandler!=null){
					Message tmpAudioMsg=new Message();
					tmpAudioMsg.what=2285;
					tmpAudioMsg.arg1=msg.arg1;
					mBaseVideoLiveActivity.currHandler.sendMessage(tmpAudioMsg);
				}
				break;
			}
		}
	};	
}
