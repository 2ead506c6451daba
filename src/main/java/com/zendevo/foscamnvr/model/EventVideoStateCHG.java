package com.zendevo.foscamnvr.model;

import com.zendevo.foscamnvr.common.Global;

/**
 * Video-state event: per-channel enable and state.
 */
public class EventVideoStateCHG {
	public int buzzer;
	public int[] enCh = new int[Global.MAX_CHANNELS];
	public int[] state = new int[Global.MAX_CHANNELS];
}
