/*
 * Nine-split version: each page holds nine tiles, and play_cover_nine_channels exposes every tile,
 * indexed by channel.
 */
package com.zendevo.foscamnvr.view.videoliverecode;

import android.content.Context;

import com.zendevo.foscamnvr.fsenum.EMediaType;
import com.zendevo.foscamnvr.userwidget.VideoSurfaceRelativeLayout;

/**
 * Nine-split view of the merged stream; play_cover_nine_channels[channel] is that channel's tile.
 */
public class MultiRecodeSurfaceView_9 extends MultiRecodeSurfaceView {
	public VideoSurfaceRelativeLayout[] play_cover_nine_channels;

	public MultiRecodeSurfaceView_9(Context context) {
		super(context);
		// covers is filled by initControl during the super constructor, so it is already set here.
		play_cover_nine_channels = covers;
	}

	@Override
	protected int tilesPerScreen() {
		return EMediaType.NINE_CHANNELS.getValue();
	}
}
