package com.zendevo.foscamnvr.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.zendevo.foscamnvr.fsenum.ESkip;
import com.zendevo.foscamnvr.model.AppVersionInfo;
import com.zendevo.foscamnvr.model.NVRInfo;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App-wide state shared by the screens and the SDK threads.
 */
public class Global {
	/** Size of every per-channel array. */
	public static final int MAX_CHANNELS = 9;

	/** Cached pool: the SDK command thread keeps one thread for the app's lifetime. */
	public static ExecutorService es = Executors.newCachedThreadPool();
	/** Main-thread handler for CGI replies and other posts from worker threads. */
	public static Handler currHandler = new Handler(Looper.getMainLooper());

	public static NVRInfo currentNVRInfo = null;
	public static ArrayList<NVRInfo> mNVRInfoList = new ArrayList<NVRInfo>();
	public static ArrayList<NVRInfo> dbNVRInfoList = new ArrayList<NVRInfo>();
	public static ArrayList<Activity> mActivityTask = new ArrayList<Activity>();

	public static ESkip isSkip = null;
	public static boolean isPreLogin = true;
	public static boolean isNeedLog = false;
	public static String sysLanguage = null;
	public static boolean isHardware = false;
	public static boolean sp_isWifiOnly = false;
	public static int screenWidth;
	public static int screenHeight;

	public static Bitmap snapBitmap = null;
	public static Object snapLock = new Object();
	public static AudioTrack mAudioTrack = null;

	public static Token mToken = new Token();
	public static AppVersionInfo mAppVersionInfo = null;

	/** Cloud host, set per zone at login (CloudURL.HOST_CN / HOST_FOREIGN). */
	public static String cloudPlatformDomainName = null;
	public static String cloudPlatLanguage = "ENU";
}
