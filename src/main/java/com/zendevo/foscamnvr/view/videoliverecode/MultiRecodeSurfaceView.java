/*
 * Shows several NVR channels as one merged video drawn on vsrl_recode, with a ViewPager of tile
 * covers on top for touches and per-channel state. initControl runs from the base constructor and
 * builds one page per screen of holdChannels tiles. openMultiVideo needs at least one online
 * channel on the page; it then sets up the merged surface with the page's channel bitmask and asks
 * the NVR to open it. recodeHandler takes the surface's messages: the first frame hides the
 * spinners of the opened page, and layout reports are stored and relayed to the activity's
 * currHandler. Closing always stops drawing and closes every channel at once.
 */
package com.zendevo.foscamnvr.view.videoliverecode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daltavia.nvr.sdk.ScreenSplitInfo;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.common.Logs;
import com.zendevo.foscamnvr.fsenum.EMainSubStream;
import com.zendevo.foscamnvr.fsenum.EMediaType;
import com.zendevo.foscamnvr.fsenum.EOnLine;
import com.zendevo.foscamnvr.fsenum.EResolution;
import com.zendevo.foscamnvr.fsenum.ESnapType;
import com.zendevo.foscamnvr.userwidget.VideoSurfaceRelativeLayout;
import com.zendevo.foscamnvr.userwidget.VideoSurfaceView;
import com.zendevo.foscamnvr.util.NVRMath;
import com.zendevo.foscamnvr.util.ScreenSplitInfoFactory;
import com.zendevo.foscamnvr.util.SystemUtil;

/**
 * Split view of the re-encoding NVR: one merged stream (the mediaType channel, videoMode 1) drawn by
 * vsrl_recode under a pager of tile covers. Each page has n tiles (row by row) that only show the
 * channel state (loading / refresh), the selection frame and the record dot; a tile's own surface is
 * not used.
 */
public abstract class MultiRecodeSurfaceView extends com.zendevo.foscamnvr.view.videolive.BaseMultiChannelSurfaceView {
	private static final String TAG = "MultiRecodeSurfaceView";
	// Set from initControl, which runs inside the super constructor: no field initialisers here.
	protected int holdChannels;
	/**
	 * The single surface for the merged stream, added first so the pager and its tiles lie above
	 * it.
	 */
	protected VideoSurfaceRelativeLayout vsrl_recode;
	protected VideoSurfaceRelativeLayout[] covers;
	/**
	 * Page whose stream was last opened; recodeHandler uses it to find the tiles to clear on the
	 * first frame.
	 */
	private int openedPage;
	/**
	 * Cleared on each open, so getScreenChannels falls back to holdChannels until the NVR reports
	 * a layout.
	 */
	private ScreenSplitInfo mScreenSplitInfo;

	public MultiRecodeSurfaceView(Context context) {
		super(context);
	}

	/** Tiles per page: 4 or 9. */
	protected abstract int tilesPerScreen();

	@Override
	protected void initControl() {
		// Read from the subclass before any tile is built, since it sizes every page below.
		holdChannels = tilesPerScreen();
		Context ctx = getContext();
		vsrl_recode = new VideoSurfaceRelativeLayout(ctx);
		addView(vsrl_recode, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The surface's own overlay views are hidden; the tiles above it show the channel state
		// instead.
		vsrl_recode.setAllViewGONE();
		ui_scroll_layout = new ViewPager(ctx);
		ui_scroll_layout.setId(View.generateViewId());
		addView(ui_scroll_layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ui_scroll_layout.setOnPageChangeListener(this);
		super.initControl();

		OnTouchListener tileTouch = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int index = (Integer) v.getTag();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showRect(index);
					if (mOnClickMultiChannelListener != null) {
						mOnClickMultiChannelListener.onClickMultiChannel(MultiRecodeSurfaceView.this, index);
					}
					mBaseVideoLiveActivity.controlViewShowHide();
				}
				// Every event also goes to the gesture detector, and returning true keeps the
				// whole gesture on the tile.
				gestureDetector.onTouchEvent(event);
				return true;
			}
		};
		// Rows per page equal tiles per row: 3 for a nine-split and 2 otherwise, so n is expected
		// to be 4 or 9.
		int n = holdChannels, cols = n == EMediaType.NINE_CHANNELS.getValue() ? 3 : 2;
		// Pages needed for mediaType channels at n per page, as computed by
		// SystemUtil.calcAllScreen.
		int screens = SystemUtil.calcAllScreen(Global.currentNVRInfo.mediaType, n);
		// covers holds a tile for every slot on every page, so slots past the last channel exist
		// too.
		covers = new VideoSurfaceRelativeLayout[screens * n];
		for (int p = 0; p < screens; p++) {
			LinearLayout page = new LinearLayout(ctx);
			page.setOrientation(LinearLayout.VERTICAL);
			for (int r = 0; r < cols; r++) {
				LinearLayout row = new LinearLayout(ctx);
				page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
				for (int c = 0; c < cols; c++) {
					// Channel of a tile, counted row by row within its page; e.g. n 4, page 1, row
					// 1, column 0 gives 4 + 2 + 0 = 6.
					int ch = p * n + r * cols + c;
					VideoSurfaceRelativeLayout tile = new VideoSurfaceRelativeLayout(ctx);
					// The tile's own surface is hidden; the picture comes only from vsrl_recode
					// below.
					tile.getVideoSurfaceView().setVisibility(View.GONE);
					tile.setTag(Integer.valueOf(ch));
					row.addView(tile, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
					covers[ch] = tile;
					// Added in channel order, so vsf_play.get(ch) is the tile of channel ch.
					vsf_play.add(tile);
					// Only real channels get the touch listener; spare slots on the last page are
					// blanked.
					if (ch < Global.currentNVRInfo.mediaType) {
						tile.setOnTouchListener(tileTouch);
					} else {
						tile.setAllViewGONE();
					}
				}
			}
			screenView.add(page);
		}
		// The adapter is set only after screenView holds every page.
		ui_scroll_layout.setAdapter(vpAdapter);
	}

	/** Opens the merged stream of page `page` (channels page*n .. page*n+n-1). */
	public void openMultiVideo(int page, int channelsPerScreen, EResolution res) {
		// holdChannels is replaced by the caller's count, which later tile indexing and page
		// arithmetic rely on.
		holdChannels = channelsPerScreen;
		// Drawing stops first, so the previous page's frames do not stay on screen.
		if (vsrl_recode.getPlayingState()) {
			vsrl_recode.stopDraw();
		}
		// Tiles are reset even when nothing is opened, so offline channels still get their refresh
		// picture.
		showCurrProgress(page, channelsPerScreen);
		final int from = page * channelsPerScreen;
		boolean isOnLine = false;
		// The page's channel range is clipped at mediaType; e.g. page 2 at 4 per page with 10
		// channels checks only 8 and 9.
		for (int i = from; i < from + channelsPerScreen && i < Global.currentNVRInfo.mediaType; i++) {
			isOnLine |= isOnLine(i);
		}
		Logs.i(TAG, "openMultiVideo page==" + page + ",n==" + channelsPerScreen + ",isOnLine==" + isOnLine);
		// A page with no online channel opens nothing, and openedPage keeps its previous value.
		if (!isOnLine) {
			return;
		}
		openedPage = page;
		mScreenSplitInfo = null;
		// Channel bitmask of the page, built by NVRMath.multiBinary from its first and last
		// channel; the same value goes to the surface and to the open message.
		int chBit = NVRMath.multiBinary(from, from + channelsPerScreen - 1);
		final int n = channelsPerScreen;
		// On failure, drawing stops and each online tile of the page gets the refresh picture and
		// its click handler, so the user can retry channel by channel.
		vsrl_recode.setOnOpenFail(Integer.valueOf(Global.currentNVRInfo.mediaType), new VideoSurfaceView.OnOpenFail() {
			@Override
			public void onOpenFail(Integer num) {
				vsrl_recode.stopDraw();
				for (int i = from; i < from + n && i < Global.currentNVRInfo.mediaType; i++) {
					if (isOnLine(i)) {
						vsf_play.get(i).setRefreshImg(n);
						refreshOnClick(i);
					}
				}
			}
		});
		vsrl_recode.getVideoSurfaceView().init(Global.currentNVRInfo.nvrSDKHandler, Global.currentNVRInfo.mediaType,
				recodeHandler, chBit, n == EMediaType.NINE_CHANNELS.getValue() ? 2 : 1);
		vsrl_recode.startDraw();
		// FLUENT opens the sub stream; any other value, null included, opens the main stream.
		int stream = res == EResolution.FLUENT ? EMainSubStream.SUB_STREAM.getValue() : EMainSubStream.MAIN_STREAM.getValue();
		// A null resolution is sent as -1.
		Global.currentNVRInfo.sendOpenVideoMsg(chBit, stream, 1, res != null ? res.getValue() : -1, n, null);
	}

	/** Page swipes of the base view reopen by channel range: here that is the page's merged stream. */
	@Override
	public void openMultiVideo(int fromChannels, int toChannels) {
		// The range is mapped to a page by integer division; e.g. fromChannels 8 at 4 per page
		// opens page 2. toChannels is not used.
		openMultiVideo(fromChannels / holdChannels, holdChannels, Global.currentNVRInfo.mEResolution);
	}

	@Override
	public void closeMultiVideo(int fromChannels, int toChannels) {
		// Any range closes everything, because one merged stream carries all the channels.
		closeAllVideo();
	}

	public void closeAllVideo() {
		vsrl_recode.stopDraw();
		// The close message carries NVRMath.powerMethod of mediaType, covering all channels at
		// once.
		Global.currentNVRInfo.sendCloseVideoMsg(NVRMath.powerMethod(Global.currentNVRInfo.mediaType), null);
	}

	/** Tile states of page `page`: spinner for online channels, refresh picture for the others. */
	@Override
	public void showCurrProgress(int page, int channelsPerScreen) {
		// Clipped at mediaType, so the spare tiles of the last page keep the state they were built
		// with.
		for (int i = page * channelsPerScreen; i < (page + 1) * channelsPerScreen
				&& i < Global.currentNVRInfo.mediaType; i++) {
			// A channel without status is left as it is.
			if (Global.currentNVRInfo.mNVRChannelsStatus[i] == null) {
				continue;
			}
			if (isOnLine(i)) {
				vsf_play.get(i).showProgress(channelsPerScreen);
			} else {
				vsf_play.get(i).setRefreshImg(channelsPerScreen);
				refreshOnClick(i);
			}
		}
	}

	/**
	 * False while the channel has no status yet.
	 */
	private boolean isOnLine(int ch) {
		return Global.currentNVRInfo.mNVRChannelsStatus[ch] != null
				&& Global.currentNVRInfo.mNVRChannelsStatus[ch].isOnLine == EOnLine.ON_LINE.getValue();
	}

	private void refreshOnClick(final int ch) {
		vsf_play.get(ch).img_loading.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner is sized with holdChannels; the reopen itself is left to the
				// listener.
				vsf_play.get(ch).showProgress(holdChannels);
				if (mOnClickMultiChannelListener != null) {
					mOnClickMultiChannelListener.onClickRefresh(MultiRecodeSurfaceView.this, ch);
				}
			}
		});
	}

	/** Selecting a channel also sets the activity's tile location (used for the record dot and snapshot crop). */
	@Override
	protected void showRect(int currChannel) {
		super.showRect(currChannel);
		// Only this activity type keeps currLocation; with 4 per page, channel 6 gives location 2.
		if (mBaseVideoLiveActivity instanceof MyVideoLiveRecodeActivity) {
			((MyVideoLiveRecodeActivity) mBaseVideoLiveActivity).currLocation = currChannel % holdChannels;
		}
	}

	@Override
	public void onPageSelected(int screen) {
		super.onPageSelected(screen);
		// Selecting a page selects its first tile; e.g. page 2 of a nine-split selects channel 18.
		showRect(holdChannels * getCurrScreenIndex());
	}

	public void setCurrentViewHoldChannels(EMediaType type) {
		holdChannels = type.getValue();
	}

	/** location is the tile on the current page. */
	@Override
	public void setRecordDotVisibility(int location, int visibility) {
		// The page location is turned into a channel index; e.g. page 1, location 3 at 4 per page
		// gives channel 7.
		super.setRecordDotVisibility(getCurrScreenIndex() * holdChannels + location, visibility);
	}

	public void setSnapPicture(boolean needSnap, ESnapType type) {
		vsrl_recode.setSnapPicture(needSnap, type);
	}

	public int getCurrScreenIndex() {
		return ui_scroll_layout.getCurrentItem();
	}

	/** Last layout the NVR reported as different from the one asked for, or null. */
	public ScreenSplitInfo getScreenSplitInfo() {
		return mScreenSplitInfo;
	}

	/** Split actually shown: 4 or 9 (from the reported layout), else the one asked for. */
	public int getScreenChannels() {
		// screen_type 2 maps to nine, 1 to four, and any other value to one channel.
		if (mScreenSplitInfo != null) {
			return mScreenSplitInfo.screen_type == 2 ? EMediaType.NINE_CHANNELS.getValue()
					: (mScreenSplitInfo.screen_type == 1 ? EMediaType.FOUR_CHANNELS.getValue()
							: EMediaType.ONE_CHANNELS.getValue());
		}
		return holdChannels;
	}

	/**
	 * Bound to the main looper, so the tile updates below run on the UI thread.
	 */
	private final Handler recodeHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2004: // first frame of the merged stream
				// Uses openedPage rather than the page shown now, so a swipe before the first
				// frame still clears the opened page's tiles.
				for (int i = openedPage * holdChannels; i < (openedPage + 1) * holdChannels
						&& i < Global.currentNVRInfo.mediaType; i++) {
					if (isOnLine(i)) {
						vsf_play.get(i).hideProgress();
					}
				}
				break;
			case 2280: // the NVR shows another layout
				// Stored from ScreenSplitInfoFactory before relaying, so getScreenChannels reports
				// this layout from now on.
				mScreenSplitInfo = ScreenSplitInfoFactory.create((ScreenSplitInfo) msg.obj);
				relay(msg.what, msg.arg1, mScreenSplitInfo);
				break;
			case 2281:
			case 2283:
			case 2285:
				// These codes are passed on with arg1 only.
				relay(msg.what, msg.arg1, null);
				break;
			}
		}
	};

	private void relay(int what, int arg1, Object obj) {
		// Messages are dropped while the activity has no currHandler.
		if (mBaseVideoLiveActivity.currHandler != null) {
			Message m = new Message();
			m.what = what;
			m.arg1 = arg1;
			m.obj = obj;
			mBaseVideoLiveActivity.currHandler.sendMessage(m);
		}
	}
}
