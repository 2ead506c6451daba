package com.zendevo.foscamnvr.fsinterface;

import android.view.View;

/**
 * A grid view moved to another page; currChannel is the first channel of that page.
 */
public interface OnMoveMultiChannelListener {
	public void onMoveMultiChannel(View v, int currChannel);
}
