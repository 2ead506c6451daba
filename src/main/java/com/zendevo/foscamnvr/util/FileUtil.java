package com.zendevo.foscamnvr.util;

import android.os.Environment;

import com.zendevo.foscamnvr.model.NVRInfo;

import java.io.File;

/**
 * Where the live view keeps its files: &lt;external storage&gt;/ZendevoNVR/&lt;mac&gt;/Snapshot/ for
 * snapshots and &lt;external storage&gt;/ZendevoNVR/&lt;mac&gt;/Record/ for recordings (each with a
 * ".jpg" thumbnail beside it). The photo screen lists the same folders.
 */
public class FileUtil {

	private static String getNVRPath(NVRInfo nvr) {
		String mac = (nvr == null || nvr.mac == null) ? "" : nvr.mac.replaceAll("[^A-Za-z0-9]", "_");
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZendevoNVR"
				+ File.separator + mac + File.separator;
	}

	/** The snapshot folder of the NVR, ending in a separator. */
	public static String getSnapPath(NVRInfo nvr, int channel) {
		return getNVRPath(nvr) + "Snapshot" + File.separator;
	}

	/** A new recording file of the channel; its folder is created. */
	public static String getRecordPath(NVRInfo nvr, int channel) {
		File dir = new File(getNVRPath(nvr) + "Record");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator + DateAndTimeUtils.getCurrDateTime() + "_" + channel + ".mp4";
	}
}
