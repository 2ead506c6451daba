/*
 * Drives the live view of one NVR under Robolectric, reached the way a user reaches it: a
 * logged-in CN-zone account with the NVR stored on the phone, the splash, the device list, then a
 * tap on the row, whose started intent builds MyVideoLiveActivity. The SurfaceView shadow gives
 * every video pane a holder whose canvases draw into a bitmap, so tests can check the centre pixel
 * for a picture, and a ShadowAudioTrack listener counts sound bytes so tests can wait for sound or
 * prove silence. The static list and ctl fields carry the device list and the live view's
 * controller between helpers and tests, and tearDown winds the controller down. Helpers read pane
 * state (loading image, refresh image, decoded width) and wait on it, and the tests combine taps,
 * swipes, storage states and NVR settings to check each screen's answers.
 */
package com.zendevo.foscamnvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.daltavia.nvr.standin.ShadowFosNVRJNI;
import com.daltavia.nvr.standin.StandInNvr;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendevo.foscamnvr.cloudstub.CloudStub;
import com.zendevo.foscamnvr.common.AppInfo;
import com.zendevo.foscamnvr.common.Constant;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.fsenum.EFosCloudZone;
import com.zendevo.foscamnvr.fsenum.EOnLine;
import com.zendevo.foscamnvr.fsenum.EResolution;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.userwidget.PassWordInput;
import com.zendevo.foscamnvr.userwidget.VideoSurfaceRelativeLayout;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;
import com.zendevo.foscamnvr.view.LoadingActivity;
import com.zendevo.foscamnvr.view.videolive.BaseMultiChannelSurfaceView;
import com.zendevo.foscamnvr.view.videolive.MyVideoLiveActivity;
import com.zendevo.foscamnvr.view.subview.photo.PhotoActivity;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Live view of an NVR, opened from its row in the device list, against the stand-in NVR. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LiveViewTest.ShadowScreenSurface.class)
public class LiveViewTest {

	/** The phone's video surface (Robolectric's has none): draws into a bitmap of the view's size, shown in place of the hole. */
	@Implements(SurfaceView.class)
	public static class ShadowScreenSurface extends ShadowSurfaceView {
		/**
		 * The SurfaceView this shadow belongs to; lock() sizes the bitmap from its current width
		 * and height.
		 */
		@RealObject
		SurfaceView view;
		/**
		 * Read by dispatchDraw and showsFrame; volatile so that a bitmap replaced in lock() on
		 * another thread is seen by those readers.
		 */
		volatile Bitmap shown;
		/**
		 * Callbacks registered through the holder; the copy-on-write list lets lock() iterate
		 * while callbacks are added or removed, even by a callback reacting to surfaceChanged.
		 */
		final List<SurfaceHolder.Callback> cbs = new CopyOnWriteArrayList<SurfaceHolder.Callback>();
		/**
		 * Its isValid() returns true, so app code that checks the surface before drawing goes on
		 * to lockCanvas.
		 */
		final Surface surface = new Surface() {
			@Override
			public boolean isValid() {
				return true;
			}
		};
		/**
		 * Proxy answering four holder methods by name; every other call, unlockCanvasAndPost
		 * included, returns false when the method returns boolean and null otherwise, so posting a
		 * canvas changes nothing and the bitmap keeps what was drawn.
		 */
		final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[]{SurfaceHolder.class}, new InvocationHandler() {
					@Override
					public Object invoke(Object p, Method m, Object[] a) {
						String n = m.getName();
						if (n.equals("getSurface")) return surface;
						// addCallback and removeCallback fall through to the last line, which
						// gives null for these void methods.
						if (n.equals("addCallback")) cbs.add((SurfaceHolder.Callback) a[0]);
						if (n.equals("removeCallback")) cbs.remove(a[0]);
						if (n.equals("lockCanvas")) return lock();
						return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});

		/**
		 * The bitmap is at least 1x1, since a view not yet laid out reports 0 and createBitmap
		 * rejects 0; when the view later measures, e.g. 480x270, the sizes differ, so a new bitmap
		 * replaces the old and each callback gets surfaceChanged(holder, 0, 480, 270); at an
		 * unchanged size later locks draw over the same bitmap.
		 */
		Canvas lock() {
			int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
			// One read of the volatile field, so the size check and the canvas use the same
			// bitmap.
			Bitmap b = shown;
			if (b == null || b.getWidth() != w || b.getHeight() != h) {
				shown = b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				for (SurfaceHolder.Callback c : cbs) c.surfaceChanged(holder, 0, w, h);
			}
			return new Canvas(b);
		}

		/**
		 * App code reaches the proxy here, so its callbacks land in cbs and its lockCanvas calls
		 * draw into shown.
		 */
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		/**
		 * Copies the bitmap at the origin so screenshots show the picture in the pane; before the
		 * first lock nothing is drawn.
		 */
		@Implementation
		protected void dispatchDraw(Canvas c) {
			if (shown != null) c.drawBitmap(shown, 0, 0, null);
		}
	}

	/**
	 * Snapshot and record folders and per-NVR preference keys are built from this; the checks on
	 * them hold only if the Home NVR reports this mac.
	 */
	static final String MAC = "A0B1C2D3E401";
	/**
	 * Static so helpers such as tapRow and leaveAndReturn reach the device list and the controller
	 * without parameters.
	 */
	static Activity list;
	static ActivityController<MyVideoLiveActivity> ctl;
	/** Bytes of sound the phone's speaker got. */
	static final AtomicLong heard = new AtomicLong();
	/**
	 * Adds the length of each buffer written to any AudioTrack; heard is never reset, so checks
	 * compare with a value read just before (see hears and silent).
	 */
	final ShadowAudioTrack.OnAudioDataWrittenListener speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
		@Override
		public void onAudioDataWritten(AudioTrack t, byte[] d, AudioFormat f) {
			heard.addAndGet(d.length);
		}
	};

	@Before
	public void setUp() {
		// Registered per test and removed in tearDown, so the static listener list does not grow
		// from test to test.
		ShadowAudioTrack.addAudioDataListener(speaker);
	}

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(speaker);
		if (ctl != null) ctl.pause().stop(); // its video and sound threads end with the test
		// Cleared so a later test that fails before open does not pause and stop this test's
		// controller again.
		ctl = null;
	}

	/** A returning user (CN zone) has the named stand-in NVR stored with this password: splash, device list, tap on its row. */
	static MyVideoLiveActivity open(String name, String pwd) throws Exception {
		ShadowFosNVRJNI.nvr(name).o.put("splitStream", false); // an NVR without the split stream opens MyVideoLiveActivity
		list = deviceList(name, pwd, false);
		tapRow();
		// getNextStartedActivity hands over the intent the row tap started; setup() then runs
		// create, start and resume.
		ctl = Robolectric.buildActivity(MyVideoLiveActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		return ctl.get();
	}

	/** A returning CN-zone user with the named stand-in NVR stored on the phone: splash, then the device list. */
	static Activity deviceList(String name, String pwd, boolean recode) throws Exception {
		// Builds the NVRInfo from the NVR's own settings (mac, ip, port, user, product type,
		// channel count) with the password given, so a wrong password reaches the login check.
		Context ctx = RuntimeEnvironment.getApplication();
		CloudStub.start();
		StandInNvr s = ShadowFosNVRJNI.nvr(name);
		NVRInfo n = new NVRInfo();
		n.mac = s.o.getString("mac");
		n.ip = s.o.getString("ip");
		n.port = s.o.getInt("port");
		n.conType = 0;
		n.user = s.o.getString("user");
		n.pwd = pwd;
		n.devName = name;
		n.productType = s.o.getString("productType");
		n.mediaType = s.channels();
		// Stored as the string "1" or "0".
		n.isSupportRecode = recode ? "1" : "0";
		Account a = Account.getInstance();
		a.setUserId("live-user");
		a.setIsLogin(true);
		a.setZone(EFosCloudZone.CN);
		a.writeSharePreference(ctx);
		DBHelper.getInstance(ctx).deleteAccountNVR("tab_nvrinfo_cn", null); // the helper outlives a test
		DBHelper.getInstance(ctx).insertNVRInfo(n, "tab_nvrinfo_cn");
		// Preferences set to the current version code and a finished CN sync, as on a returning
		// start, so the splash goes on to the device list.
		SharedPreferenceUtils.save2preference(ctx, new String[]{"lastversion", "key_cn_db_sync"},
				new Object[]{AppInfo.getVersionCode(ctx), true});
		// The 1500 ms run lets the splash start its next screen, which Screens.next returns; the
		// 200 ms after gives the list time to fill.
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Screens.run(1500);
		Activity main = Screens.next(splash);
		Screens.run(200);
		return main;
	}

	static void tapRow() {
		// Child 0 is the one stored NVR's row.
		Screens.tap(((PullToRefreshListView) list.findViewById(R.id.lv_devices_list)).getRefreshableView().getChildAt(0));
	}

	/** Back to the device list, then a tap on the NVR's row again: the same live view comes to the front. */
	interface Away {
		void run() throws Exception;
	}

	/**
	 * The steps follow the system's order: back press, pause and stop, the action while away, then
	 * a new tap whose intent is not used, since restart().resume() brings the same activity back
	 * and it sees what whileAway changed.
	 */
	static void leaveAndReturn(MyVideoLiveActivity live, Away whileAway) throws Exception {
		live.onBackPressed();
		ctl.pause().stop();
		whileAway.run();
		tapRow();
		ctl.restart().resume();
	}

	/**
	 * Two down/up pairs at the same point, 120 ms apart with 40 ms presses, so a gesture detector
	 * counts them as one double tap; the 400 ms run lets the resulting layout change settle.
	 */
	static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		for (int k = 0; k < 2; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 120, MotionEvent.ACTION_DOWN, 20, 20, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 120 + 40, MotionEvent.ACTION_UP, 20, 20, 0));
		}
		Screens.run(400);
	}

	/** A swipe to the next page of the pager (once more if the first did not take, as a user would). */
	static void swipeLeft(View v) {
		ViewPager vp = (ViewPager) v;
		int page = vp.getCurrentItem();
		// At most two tries, ending as soon as the current item changes.
		for (int k = 0; k < 2 && vp.getCurrentItem() == page; k++) {
			long t = SystemClock.uptimeMillis();
			// From 10 px left of the right edge at mid height, five moves of 40 px every 10 ms and
			// an up 200 px to the left at 60 ms; for a 480 px pager the finger goes from 470 to
			// 270.
			int y = v.getHeight() / 2, x = v.getWidth() - 10;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 5; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 200, y, 0));
			Screens.run(500);
		}
	}

	static void click(Activity a, int id) {
		// performClick runs the listener at once; the 50 ms run lets posted work follow.
		a.findViewById(id).performClick();
		Screens.run(50);
	}

	static void waitTip(final Activity a, final int res) throws Exception {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so a toast shown after the expected one hides
				// it.
				return a.getString(res).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static void tapped(Activity a, int id, int tipRes) throws Exception {
		click(a, id);
		waitTip(a, tipRes);
	}

	/** The pane a user sees for the channel: the enlarged one, or the channel's pane in the grid shown. */
	static VideoSurfaceRelativeLayout pane(MyVideoLiveActivity a, int ch) {
		if (a.isOneChannel) return a.vsrl_play_one;
		// A count of 4 or 9 picks that grid; any other count uses the single-pane grid, and ch
		// indexes its list of panes.
		BaseMultiChannelSurfaceView g = a.channelsNum == 4 ? a.mMultiChannelSurfaceView_4
				: a.channelsNum == 9 ? a.mMultiChannelSurfaceView_9 : a.mMultiChannelSurfaceView_1;
		return g.vsf_play.get(ch);
	}

	/** The pane shows a picture: no spinner or refresh image over it, and the surface holds the camera's colour. */
	static boolean showsFrame(VideoSurfaceRelativeLayout p) {
		Bitmap b = ((ShadowScreenSurface) Shadow.extract(p.getVideoSurfaceView())).shown;
		// The alpha byte is masked off and a new ARGB bitmap is all zero, so a pane never drawn,
		// or black at its centre, counts as no picture; 0xFF000000 & 0xFFFFFF gives 0 and false.
		return p.img_loading.getVisibility() == View.GONE && b != null && (b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF) != 0;
	}

	static boolean showsRefresh(VideoSurfaceRelativeLayout p) {
		// A visible loading image with no animation is the still refresh image, not the spinning
		// loader.
		return p.img_loading.getVisibility() == View.VISIBLE && p.img_loading.getAnimation() == null;
	}

	/**
	 * True when every listed channel's pane shows a picture; with no channels listed it is true at
	 * once.
	 */
	static Callable<Boolean> frames(final MyVideoLiveActivity a, final int... chs) {
		return new Callable<Boolean>() {
			public Boolean call() {
				for (int ch : chs) if (!showsFrame(pane(a, ch))) return false;
				return true;
			}
		};
	}

	static int pictureWidth(VideoSurfaceRelativeLayout p) {
		// decode1PicWidth is read by reflection from the pane's surface view; the HD/SD test
		// expects 320 and 640 here.
		return (Integer) ReflectionHelpers.getField(p.getVideoSurfaceView(), "decode1PicWidth");
	}

	static void hears() throws Exception {
		// Taken before waiting, so only sound written from now on counts.
		final long before = heard.get();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return heard.get() > before;
			}
		});
	}

	/**
	 * The first 100 ms let sound already in flight arrive before the count is taken; then 400 ms
	 * of sleep and 400 ms of looper run must add no byte.
	 */
	static boolean silent() throws Exception {
		Thread.sleep(100);
		Screens.run(100);
		long before = heard.get();
		Thread.sleep(400);
		Screens.run(400);
		return heard.get() == before;
	}

	static void storage(long freeBytes) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// ShadowStatFs counts in 4096-byte blocks, so bytes are divided by 4096: 1 << 30 gives
		// 262144 free blocks, 100 << 20 gives 25600, of 1 << 20 in all.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, (int) (freeBytes / 4096), (int) (freeBytes / 4096));
	}

	@Test
	public void openShowsFramesAndRefreshesOfflineChannels() throws Exception {
		final MyVideoLiveActivity live = open("Home NVR", "home123");
		Screens.waitFor(frames(live, 0));
		Screens.shot(live, "live-1-open");
		View pager = live.findViewById(R.id.ui_scroll_layout_1);
		swipeLeft(pager);
		swipeLeft(pager);
		// Two swipes from channel 0 end on channel 2, which opens with its camera off line.
		assertEquals(2, live.currChannel);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return showsRefresh(pane(live, 2));
			}
		});
		Screens.shot(live, "live-1-offline");
		// The camera comes online before the refresh tap, so that tap reopens the stream and a
		// picture follows.
		ShadowFosNVRJNI.setCameraOnline(ShadowFosNVRJNI.nvr("Home NVR"), 2, true);
		pane(live, 2).img_loading.performClick();
		Screens.waitFor(frames(live, 2));
		swipeLeft(pager);
		assertEquals(3, live.currChannel);
		assertTrue(showsRefresh(pane(live, 3)));
		// Channel 3 has no camera, so a refresh tap gives the no-device tip and the refresh image
		// stays.
		pane(live, 3).img_loading.performClick();
		waitTip(live, R.string.no_device);
		assertTrue(showsRefresh(pane(live, 3)));
	}

	@Test
	public void splitPagesSelectAndEnlarge() throws Exception {
		// With defaultPwd false the NVR takes the empty password it is opened with.
		ShadowFosNVRJNI.nvr("Shop NVR").o.put("defaultPwd", false);
		final MyVideoLiveActivity live = open("Shop NVR", "");
		Screens.waitFor(frames(live, 0));
		click(live, R.id.rl_multi_channel);
		click(live, R.id.tv_four_screen);
		Screens.waitFor(frames(live, 0));
		// In the four-pane grid, channel 0 plays and channel 1 shows the refresh image.
		assertTrue(showsRefresh(pane(live, 1)));
		Screens.shot(live, "live-2-four");
		// One swipe in the four-pane pager moves to the next page, whose first channel, 4, becomes
		// current.
		swipeLeft(live.findViewById(R.id.ui_scroll_layout_4));
		assertEquals(4, live.currChannel);
		Screens.waitFor(frames(live, 4));
		assertTrue(showsRefresh(pane(live, 5)));
		click(live, R.id.tv_nine_screen);
		Screens.waitFor(frames(live, 0, 4));
		Screens.shot(live, "live-2-nine");
		// A single tap selects the pane: only the selected pane shows its top bar.
		Screens.tap(pane(live, 4));
		assertEquals(4, live.currChannel);
		assertEquals(View.VISIBLE, pane(live, 4).findViewById(R.id.ve_top).getVisibility());
		assertEquals(View.INVISIBLE, pane(live, 0).findViewById(R.id.ve_top).getVisibility());
		// A double tap enlarges the selected channel; a double tap on the enlarged pane returns to
		// the grid with both channels still playing.
		doubleTap(pane(live, 4));
		assertTrue(live.isOneChannel);
		Screens.waitFor(frames(live, 4));
		doubleTap(live.vsrl_play_one);
		assertTrue(!live.isOneChannel);
		Screens.waitFor(frames(live, 0, 4));
		click(live, R.id.tv_one_screen);
		Screens.waitFor(frames(live, 0));
	}

	@Test
	public void snapshotAndRecording() throws Exception {
		// A gigabyte free, enough for recording.
		storage(1L << 30);
		final MyVideoLiveActivity live = open("Home NVR", "home123");
		Screens.waitFor(frames(live, 0));
		tapped(live, R.id.rl_snap, R.string.snap_succ);
		final View dot = pane(live, 0).findViewById(R.id.tv_recording);
		click(live, R.id.rl_record);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dot.getVisibility() == View.VISIBLE;
			}
		});
		Screens.shot(live, "live-3-recording");
		// One second of recording, so the file gets data before it stops.
		Thread.sleep(1000);
		click(live, R.id.rl_record);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dot.getVisibility() != View.VISIBLE;
			}
		});
		File dir = new File(Environment.getExternalStorageDirectory(), "ZendevoNVR/" + MAC);
		// One snapshot, plus the recording and its thumbnail, are what the photo list shows as two
		// entries.
		assertEquals(1, new File(dir, "Snapshot").list().length);
		File[] recs = new File(dir, "Record").listFiles();
		assertEquals(2, recs.length); // the recording and its thumbnail
		for (File f : recs) assertTrue(f.length() > 0);
		Activity photos = Robolectric.buildActivity(PhotoActivity.class).create().get();
		assertEquals(2, ((ListView) photos.findViewById(R.id.lv_photo)).getAdapter().getCount());
	}

	@Test
	public void audioOnOffPerNvr() throws Exception {
		final MyVideoLiveActivity live = open("Home NVR", "home123");
		Screens.waitFor(frames(live, 0));
		hears();
		click(live, R.id.rl_talk_speak);
		assertTrue(silent());
		// The default given is the opposite of the expected value, so the assertion passes only if
		// a value is stored under the key for this mac; the same holds at the check after sound
		// resumes.
		assertTrue(!SharedPreferenceUtils.getBoolean(live, Constant.AUDIO + MAC, true));
		click(live, R.id.rl_talk_speak);
		hears();
		assertTrue(SharedPreferenceUtils.getBoolean(live, Constant.AUDIO + MAC, false));
		swipeLeft(live.findViewById(R.id.ui_scroll_layout_1));
		Screens.waitFor(frames(live, 1));
		// Channel 1 refuses sound with the no-support tip.
		tapped(live, R.id.rl_talk_speak, R.string.no_support_audio);
		click(live, R.id.rl_multi_channel);
		click(live, R.id.tv_four_screen);
		click(live, R.id.iv_screen_control_close);
		// In the four-pane grid sound is refused with its own tip.
		tapped(live, R.id.rl_talk_speak, R.string.no_support_4_9_audio);
	}

	@Test
	public void firstSoundHandledAfterASwipeMarksItsOwnChannel() throws Exception {
		StandInNvr home = ShadowFosNVRJNI.nvr("Home NVR");
		home.cam(0).put("audio", false); // channel 0's sound held back
		final MyVideoLiveActivity live = open("Home NVR", "home123");
		Screens.waitFor(frames(live, 0));
		long before = heard.get();
		home.cam(0).put("audio", true);
		for (int i = 0; i < 500 && heard.get() == before; i++) Thread.sleep(20); // the looper stays still: its message waits
		assertTrue(heard.get() > before); // its first sound came before the swipe
		// Channel 0's first sound is handled after this swipe; channel 1 must still refuse sound,
		// so that sound did not mark the channel now shown.
		swipeLeft(live.findViewById(R.id.ui_scroll_layout_1));
		Screens.waitFor(frames(live, 1));
		tapped(live, R.id.rl_talk_speak, R.string.no_support_audio);
	}

	@Test
	public void hdSdChoiceReopensStream() throws Exception {
		final MyVideoLiveActivity live = open("Home NVR", "home123");
		Screens.waitFor(frames(live, 0));
		// The stream opens in SD, decoded 320 wide.
		assertEquals(320, pictureWidth(pane(live, 0)));
		click(live, R.id.rl_hd);
		click(live, R.id.btn_hd_sd_hd);
		// The HD choice is stored per mac before the stream reopens; the default -1 makes the
		// check fail when nothing is stored.
		assertEquals(EResolution.HD.getValue(), SharedPreferenceUtils.getInt(live, Constant.ERESOLUTION + MAC, -1));
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return showsFrame(pane(live, 0)) && pictureWidth(pane(live, 0)) == 640;
			}
		});
		click(live, R.id.btn_hd_sd_sd);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return showsFrame(pane(live, 0)) && pictureWidth(pane(live, 0)) == 320;
			}
		});
	}

	@Test
	public void mirrorAndFlipOfSelectedCamera() throws Exception {
		final MyVideoLiveActivity live = open("Home NVR", "home123");
		final StandInNvr nvr = ShadowFosNVRJNI.nvr("Home NVR");
		// Camera 1 starts flipped, so its check boxes differ from camera 0's.
		nvr.cam(1).put("flip", 1);
		Screens.waitFor(frames(live, 0));
		click(live, R.id.rl_mirr_flip);
		final CheckBox mirror = (CheckBox) live.findViewById(R.id.cb_mirr_flip_mirror), flip = (CheckBox) live.findViewById(R.id.cb_mirr_flip_flip);
		Screens.run(300);
		assertTrue(!mirror.isChecked() && !flip.isChecked());
		mirror.performClick();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only camera 0, the one shown, changes: mirror on, flip still off.
				return nvr.cam(0).optInt("mirror") == 1 && nvr.cam(0).optInt("flip") == 0;
			}
		});
		Screens.shot(live, "live-6-mirror");
		swipeLeft(live.findViewById(R.id.ui_scroll_layout_1));
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After the swipe the check boxes show camera 1's state: flip on, mirror off.
				return live.currChannel == 1 && !mirror.isChecked() && flip.isChecked();
			}
		});
		flip.performClick();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Turning camera 1's flip off leaves camera 0's mirror as it was.
				return nvr.cam(1).optInt("flip") == 0 && nvr.cam(0).optInt("mirror") == 1;
			}
		});
	}

	@Test
	public void wrongPasswordAskedAgain() throws Exception {
		ShadowFosNVRJNI.nvr("Home NVR").o.put("lockAfter", 10);
		MyVideoLiveActivity live = open("Home NVR", "wrong");
		waitTip(live, R.string.user_pwd_is_error);
		// The 2100 ms run lets the password window appear after the tip.
		Screens.run(2100);
		PopupWindow pw = ReflectionHelpers.getField(live, "pwEdit");
		assertTrue(pw != null && pw.isShowing());
		// closed with the back key, then asked again on the next entry
		pw.getContentView().getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pw.getContentView().getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(!pw.isShowing());
		leaveAndReturn(live, new Away() {
			public void run() {
			}
		});
		waitTip(live, R.string.user_pwd_is_error);
		Screens.run(2100);
		// On the next entry the wrong stored password is refused again and the window shows once
		// more.
		assertTrue(pw.isShowing());
		View form = pw.getContentView();
		((EditText) form.findViewById(R.id.et_username_user)).setText("admin");
		((PassWordInput) form.findViewById(R.id.et_username_pwd)).et_password_input.setText("home123");
		form.findViewById(R.id.tv_username_ok).performClick();
		// A correct entry closes the window at once, then the stream plays and the new password is
		// saved in the phone database.
		assertTrue(!pw.isShowing());
		Screens.waitFor(frames(live, 0));
		hears();
		assertEquals("home123", DBHelper.getInstance(live).seletTable("tab_nvrinfo_cn", null, "live-user").get(0).pwd);
	}

	@Test
	public void rotationAndReturn() throws Exception {
		final MyVideoLiveActivity live = open("Home NVR", "home123");
		Screens.waitFor(frames(live, 0));
		// Landscape hides the navigation bar and sets the fullscreen flag while the picture stays.
		RuntimeEnvironment.setQualifiers("+land");
		ctl.configurationChange();
		Screens.run(200);
		assertEquals(View.GONE, live.findViewById(R.id.ic_navigation_bar).getVisibility());
		assertTrue((live.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(showsFrame(pane(live, 0)));
		RuntimeEnvironment.setQualifiers("+port");
		ctl.configurationChange();
		Screens.run(200);
		assertEquals(View.VISIBLE, live.findViewById(R.id.ic_navigation_bar).getVisibility());
		leaveAndReturn(live, new Away() {
			public void run() throws Exception {
				assertTrue(silent());
			}
		});
		Screens.waitFor(frames(live, 0));
		hears();
		// an event of the NVR while back on the live view: camera 1 went off line
		ShadowFosNVRJNI.setCameraOnline(ShadowFosNVRJNI.nvr("Home NVR"), 1, false);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Global.currentNVRInfo.mNVRChannelsStatus[1].isOnLine == EOnLine.OFF_LINE.getValue();
			}
		});
		swipeLeft(live.findViewById(R.id.ui_scroll_layout_1));
		// Swiping to channel 1 then shows the refresh image.
		assertTrue(showsRefresh(pane(live, 1)));
	}

	@Test
	public void recordSnapAndStreamRefusals() throws Exception {
		storage(100L << 20);
		MyVideoLiveActivity live = open("Home NVR", "home123");
		Screens.waitFor(frames(live, 0));
		// 100 MB free is refused for recording, as is removed storage.
		tapped(live, R.id.rl_record, R.string.live_video_not_enough_sdsize);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tapped(live, R.id.rl_record, R.string.live_video_not_find_sdcard);
		storage(1L << 30);
		View pager = live.findViewById(R.id.ui_scroll_layout_1);
		swipeLeft(pager);
		swipeLeft(pager);
		// On off-line channel 2 both record and snapshot are refused; on channel 3, which has no
		// camera, both give the no-device tip.
		tapped(live, R.id.rl_record, R.string.dev_is_offline);
		tapped(live, R.id.rl_snap, R.string.dev_is_offline);
		swipeLeft(pager);
		tapped(live, R.id.rl_snap, R.string.no_device);
		tapped(live, R.id.rl_record, R.string.no_device);
		click(live, R.id.rl_multi_channel);
		click(live, R.id.tv_four_screen);
		click(live, R.id.iv_screen_control_close);
		// In the four-pane grid recording and HD/SD changes are refused.
		tapped(live, R.id.rl_record, R.string.not_adjusts_record);
		tapped(live, R.id.rl_hd, R.string.not_adjusts_hd_sd);
		// No refused record ever made the Record folder, so list() returns null.
		assertNull(new File(Environment.getExternalStorageDirectory(), "ZendevoNVR/" + MAC + "/Record").list());
	}

	/** Refusals of the NVR's login are told: access denied, too many users, locked (each on a new entry). */
	@Test
	public void loginRefusalsAreTold() throws Exception {
		final StandInNvr nvr = ShadowFosNVRJNI.nvr("Home NVR");
		nvr.o.put("denied", true);
		MyVideoLiveActivity live = open("Home NVR", "home123");
		waitTip(live, R.string.access_deny);
		leaveAndReturn(live, new Away() {
			public void run() throws Exception {
				// put returns the same object, so both settings are chained; maxUsers 0 refuses
				// the next login.
				nvr.o.put("denied", false).put("maxUsers", 0);
			}
		});
		waitTip(live, R.string.exceed_max_user);
		leaveAndReturn(live, new Away() {
			public void run() throws Exception {
				nvr.o.put("locked", true);
			}
		});
		waitTip(live, R.string.user_is_locked);
		// After the lock tip the NVR stays logged out.
		assertTrue(!Global.currentNVRInfo.isLogined());
	}

	/** The NVR was stored with one camera and has four on the next entry: channel 0's pane stays the one shown. */
	@Test
	public void moreChannelsOnANewEntryKeepTheShownPane() throws Exception {
		ShadowFosNVRJNI.nvr("Home NVR").o.put("splitStream", false);
		list = deviceList("Home NVR", "home123", false);
		// The list entry is set to one channel before the tap, so the first entry opens with one
		// channel; Away later raises it to four.
		Global.mNVRInfoList.get(0).mediaType = 1;
		tapRow();
		ctl = Robolectric.buildActivity(MyVideoLiveActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		MyVideoLiveActivity live = ctl.get();
		Screens.waitFor(frames(live, 0));
		leaveAndReturn(live, new Away() {
			public void run() {
				Global.currentNVRInfo.mediaType = 4;
			}
		});
		Screens.waitFor(frames(live, 0));
		// Channel 0's pane is still the one on screen after the channel count grew.
		assertTrue(pane(live, 0).isShown());
	}
}
