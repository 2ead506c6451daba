/*
 * Plain holder of one channel's mirror and flip settings.
 */
package com.zendevo.foscamnvr.model;

/**
 * getMirrorConfig reply.
 */
public class MirrorConfigModel {
	public int chnnl;
	public int isMirror;
	public int isFlipped;
}
