/*
 * Plain holder of one channel's video stream parameters, with no behaviour.
 */
package com.zendevo.foscamnvr.model;

/**
 * getVideoStreamParam reply.
 */
public class VideoStreamParamModel {
	public int chnnl;
	public int bitRate;
	public int frameRate;
	public int gop;
	public int isVbr;
	public int resWidth;
	public int resHeight;
	public int streamType;
}
