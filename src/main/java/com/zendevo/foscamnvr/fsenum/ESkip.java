package com.zendevo.foscamnvr.fsenum;

/**
 * Screen a flow came from.
 */
public enum ESkip {
	MainActivityTo, BaseVideoLiveActivity, MyNVRSetActivity
}
