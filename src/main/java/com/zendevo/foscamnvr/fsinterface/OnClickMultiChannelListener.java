package com.zendevo.foscamnvr.fsinterface;

import android.view.View;

/**
 * Taps on a channel tile of a grid view.
 */
public interface OnClickMultiChannelListener {
	public void onClickMultiChannel(View v, int currChannel);

	public void onDoubleClickMultiChannel(View v, int currChannel);

	public void onClickRefresh(View v, int currChannel);
}
