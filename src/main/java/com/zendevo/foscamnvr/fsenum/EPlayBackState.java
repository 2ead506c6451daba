/*
 * Playback states, each paired with a fixed int code from 0 to 7 that getValue returns.
 */
package com.zendevo.foscamnvr.fsenum;

/**
 * Playback state of the playback view.
 */
public enum EPlayBackState {
	NO_START_PLAY(0), START_PLAY_SUCC(1), IS_PLAYING(2), PAUSE_PLAY_SUCC(3), RESUME_PLAY_SUCC(4), RESUME_PLAY_FAIL(5), CLOSE_PLAY_SUCC(6), CLOSE_PLAY_FAIL(7);

	private int value;

	private EPlayBackState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
