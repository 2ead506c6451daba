package com.zendevo.foscamnvr.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioTrackUtil {

	/** A streaming track for the NVR's audio: 8000 Hz, mono, 16-bit PCM. */
	public static AudioTrack create() {
		int minBuf = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		return new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuf, 960) * 2, AudioTrack.MODE_STREAM);
	}
}
