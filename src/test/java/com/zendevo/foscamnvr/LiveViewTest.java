package com.zendevo.foscamnvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.daltavia.nvr.standin.ShadowFosNVRJNI;
import com.daltavia.nvr.standin.StandInNvr;
import com.zendevo.foscamnvr.cloudstub.CloudStub;
import com.zendevo.foscamnvr.common.AppInfo;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.fsenum.EFosCloudZone;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.util.SharedPreferenceUtils;
import com.zendevo.foscamnvr.view.LoadingActivity;
import com.zendevo.foscamnvr.view.MainActivity;
import com.zendevo.foscamnvr.view.videolive.MyVideoLiveActivity;

import java.util.concurrent.Callable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.zendevo.foscamnvr.userwidget.VideoSurfaceRelativeLayout;
import com.zendevo.foscamnvr.view.videolive.BaseMultiChannelSurfaceView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import android.os.Environment;
import com.zendevo.foscamnvr.view.subview.photo.PhotoActivity;
import java.io.File;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.media.AudioFormat;
import android.media.AudioTrack;
import com.zendevo.foscamnvr.common.Constant;
import java.util.concurrent.atomic.AtomicLong;
import org.robolectric.shadows.ShadowAudioTrack;

import static org.robolectric.Shadows.shadowOf;
import android.content.res.Configuration;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import com.zendevo.foscamnvr.fsenum.EResolution;
import com.zendevo.foscamnvr.userwidget.PassWordInput;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Live view of an NVR, opened from its row in the device list, against the stand-in NVR. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LiveViewTest.ShadowScreenSurface.class)
public class LiveViewTest {

	/** The phone's video surface (Robolectric's has none): draws into a bitmap of the view's size, shown in place of the hole. */
	@Implements(SurfaceView.class)
	public static class ShadowScreenSurface extends ShadowSurfaceView {
		@RealObject
		SurfaceView view;
		volatile Bitmap shown;
		final List<SurfaceHolder.Callback> cbs = new CopyOnWriteArrayList<SurfaceHolder.Callback>();
		final Surface surface = new Surface() {
			@Override
			public boolean isValid() {
				return true;
			}
		};
		final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[]{SurfaceHolder.class}, new InvocationHandler() {
					@Override
					public Object invoke(Object p, Method m, Object[] a) {
						String n = m.getName();
						if (n.equals("getSurface")) return surface;
						if (n.equals("addCallback")) cbs.add((SurfaceHolder.Callback) a[0]);
						if (n.equals("removeCallback")) cbs.remove(a[0]);
						if (n.equals("lockCanvas")) return lock();
						return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});

		Canvas lock() {
			int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
			Bitmap b = shown;
			if (b == null || b.getWidth() != w || b.getHeight() != h) {
				shown = b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				for (SurfaceHolder.Callback c : cbs) c.surfaceChanged(holder, 0, w, h);
			}
			return new Canvas(b);
		}

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		@Implementation
		protected void dispatchDraw(Canvas c) {
			if (shown != null) c.drawBitmap(shown, 0, 0, null);
		}
	}

	static Activity list;
	static ActivityController<MyVideoLiveActivity> ctl;

	/** A returning user (CN zone) with the named stand-in NVR stored: splash, device list, tap on its row. */
	static MyVideoLiveActivity open(String name, String pwd) throws Exception {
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
		n.isSupportRecode = "0";
		s.o.put("splitStream", false);
		Account a = Account.getInstance();
		a.setUserId("live-user");
		a.setUserName("live@example.com");
		a.setIsLogin(true);
		a.setZone(EFosCloudZone.CN);
		a.writeSharePreference(ctx);
		DBHelper.getInstance(ctx).insertNVRInfo(n, "tab_nvrinfo_cn");
		SharedPreferenceUtils.save2preference(ctx, new String[]{"lastversion", "key_cn_db_sync"},
				new Object[]{AppInfo.getVersionCode(ctx), true});
		System.err.println("T start " + (System.currentTimeMillis() - T0));
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		System.err.println("T splash " + (System.currentTimeMillis() - T0));
		Screens.run(1500);
		System.err.println("T run " + (System.currentTimeMillis() - T0));
		Activity main = Screens.next(splash);
		System.err.println("T main " + (System.currentTimeMillis() - T0));
		assertEquals(MainActivity.class, main.getClass());
		Screens.run(200);
		ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.lv_devices_list)).getRefreshableView();
		Screens.shot(main, "live-0-list");
		View row = lv.getChildAt(0);
		assertNotNull(row);
		tap(row);
		System.err.println("T tapped " + (System.currentTimeMillis() - T0));
		list = main;
		ctl = Robolectric.buildActivity(MyVideoLiveActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		System.err.println("T live " + (System.currentTimeMillis() - T0));
		return ctl.get();
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		Screens.run(50);
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 200 && !c.call(); i++) {
			Thread.sleep(10);
			Screens.run(50);
		}
		assertTrue(c.call());
		System.err.println("T " + (System.currentTimeMillis() - T0));
	}
	@org.junit.After
	public void after() {
		System.err.println("T after " + (System.currentTimeMillis() - T0));
	}
	static long T0 = System.currentTimeMillis();

	/** The pane a user sees for the channel: the enlarged one, or the channel's pane in the shown grid. */
	static VideoSurfaceRelativeLayout pane(MyVideoLiveActivity a, int ch) {
		if (a.isOneChannel) return a.vsrl_play_one;
		BaseMultiChannelSurfaceView g = a.channelsNum == 4 ? a.mMultiChannelSurfaceView_4
				: a.channelsNum == 9 ? a.mMultiChannelSurfaceView_9 : a.mMultiChannelSurfaceView_1;
		return g.vsf_play.get(ch);
	}

	/** The pane shows a picture: no spinner or refresh image over it, and the surface holds the camera's colour. */
	static boolean showsFrame(VideoSurfaceRelativeLayout p) {
		ShadowScreenSurface s = Shadow.extract(p.getVideoSurfaceView());
		Bitmap b = s.shown;
		return p.img_loading.getVisibility() == View.GONE && b != null && (b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF) != 0;
	}

	static boolean showsRefresh(VideoSurfaceRelativeLayout p) {
		return p.img_loading.getVisibility() == View.VISIBLE && p.img_loading.getAnimation() == null;
	}

	static String tip() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		int y = v.getHeight() / 2, x = v.getWidth() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 200, y, 0));
		Screens.run(500);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Screens.run(50);
	}

	@Test
	public void openShowsFramesAndRefreshesOfflineChannels() throws Exception {
		final MyVideoLiveActivity live = open("Home NVR", "home123");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return showsFrame(pane(live, 0));
			}
		});
		Screens.shot(live, "live-1-open");
		View pager = live.findViewById(R.id.ui_scroll_layout_1);
		swipeLeft(pager);
		assertEquals(1, live.currChannel);
		swipeLeft(pager);
		assertEquals(2, live.currChannel);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return showsRefresh(pane(live, 2));
			}
		});
		Screens.shot(live, "live-1-offline");
		ShadowFosNVRJNI.setCameraOnline(ShadowFosNVRJNI.nvr("Home NVR"), 2, true);
		pane(live, 2).img_loading.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return showsFrame(pane(live, 2));
			}
		});
		swipeLeft(pager);
		assertEquals(3, live.currChannel);
		assertTrue(showsRefresh(pane(live, 3)));
		pane(live, 3).img_loading.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return live.getString(R.string.no_device).equals(tip()) && showsRefresh(pane(live, 3));
			}
		});
	}

	static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		for (int k = 0; k < 2; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 120, MotionEvent.ACTION_DOWN, 20, 20, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 120 + 40, MotionEvent.ACTION_UP, 20, 20, 0));
		}
		Screens.run(400);
	}

	static Callable<Boolean> frames(final MyVideoLiveActivity a, final int... chs) {
		return new Callable<Boolean>() {
			public Boolean call() {
				for (int ch : chs) if (!showsFrame(pane(a, ch))) return false;
				return true;
			}
		};
	}

	@Test
	public void splitPagesSelectAndEnlarge() throws Exception {
		ShadowFosNVRJNI.nvr("Shop NVR").o.put("defaultPwd", false);
		final MyVideoLiveActivity live = open("Shop NVR", "");
		waitFor(frames(live, 0));
		click(live, R.id.rl_multi_channel);
		click(live, R.id.tv_four_screen);
		assertEquals(4, live.channelsNum);
		waitFor(frames(live, 0));
		assertTrue(showsRefresh(pane(live, 1)));
		Screens.shot(live, "live-2-four");
		swipeLeft(live.findViewById(R.id.ui_scroll_layout_4));
		assertEquals(4, live.currChannel);
		waitFor(frames(live, 4));
		assertTrue(showsRefresh(pane(live, 5)));
		click(live, R.id.tv_nine_screen);
		assertEquals(9, live.channelsNum);
		waitFor(frames(live, 0, 4));
		Screens.shot(live, "live-2-nine");
		tap(pane(live, 4));
		assertEquals(4, live.currChannel);
		assertEquals(View.VISIBLE, pane(live, 4).findViewById(R.id.ve_top).getVisibility());
		assertEquals(View.INVISIBLE, pane(live, 0).findViewById(R.id.ve_top).getVisibility());
		doubleTap(pane(live, 4));
		assertTrue(live.isOneChannel);
		waitFor(frames(live, 4));
		Screens.shot(live, "live-2-enlarged");
		doubleTap(live.vsrl_play_one);
		assertTrue(!live.isOneChannel);
		waitFor(frames(live, 0, 4));
		click(live, R.id.tv_one_screen);
		waitFor(frames(live, 0));
	}

	static void storage(long freeBytes) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, (int) (freeBytes / 4096), (int) (freeBytes / 4096));
	}

	@Test
	public void snapshotAndRecording() throws Exception {
		storage(1L << 30);
		final MyVideoLiveActivity live = open("Home NVR", "home123");
		waitFor(frames(live, 0));
		click(live, R.id.rl_snap);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return live.getString(R.string.snap_succ).equals(tip());
			}
		});
		click(live, R.id.rl_record);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pane(live, 0).findViewById(R.id.tv_recording).getVisibility() == View.VISIBLE;
			}
		});
		Screens.shot(live, "live-3-recording");
		Thread.sleep(1000);
		click(live, R.id.rl_record);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pane(live, 0).findViewById(R.id.tv_recording).getVisibility() != View.VISIBLE;
			}
		});
		File dir = new File(Environment.getExternalStorageDirectory(), "ZendevoNVR/A0B1C2D3E401");
		File[] snaps = new File(dir, "Snapshot").listFiles(), recs = new File(dir, "Record").listFiles();
		assertEquals(1, snaps.length);
		assertEquals(2, recs.length);
		Activity photos = Robolectric.buildActivity(PhotoActivity.class).create().get();
		assertEquals(2, ((ListView) photos.findViewById(R.id.lv_photo)).getAdapter().getCount());
	}

	/** Bytes of sound the phone's speaker got (all tracks), counted from the first call. */
	static final AtomicLong heard = new AtomicLong();

	static {
		ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
			@Override
			public void onAudioDataWritten(AudioTrack t, byte[] d, AudioFormat f) {
				heard.addAndGet(d.length);
			}
		});
	}

	/** Whether sound comes within a short real-time window. */
	static boolean sounds() throws Exception {
		Screens.run(100);
		long before = heard.get();
		for (int i = 0; i < 10; i++) {
			Thread.sleep(40);
			Screens.run(40);
		}
		return heard.get() > before;
	}

	@Test
	public void audioOnOffPerNvr() throws Exception {
		final MyVideoLiveActivity live = open("Home NVR", "home123");
		waitFor(frames(live, 0));
		assertTrue(sounds());
		click(live, R.id.rl_talk_speak);
		assertTrue(!sounds());
		assertTrue(!SharedPreferenceUtils.getBoolean(live, Constant.AUDIO + "A0B1C2D3E401", true));
		click(live, R.id.rl_talk_speak);
		assertTrue(sounds());
		assertTrue(SharedPreferenceUtils.getBoolean(live, Constant.AUDIO + "A0B1C2D3E401", false));
		View pager = live.findViewById(R.id.ui_scroll_layout_1);
		swipeLeft(pager);
		waitFor(frames(live, 1));
		click(live, R.id.rl_talk_speak);
		assertEquals(live.getString(R.string.no_support_audio), tip());
		click(live, R.id.rl_multi_channel);
		click(live, R.id.tv_four_screen);
		click(live, R.id.iv_screen_control_close);
		click(live, R.id.rl_talk_speak);
		assertEquals(live.getString(R.string.no_support_4_9_audio), tip());
	}

	static int pictureWidth(VideoSurfaceRelativeLayout p) {
		return (Integer) ReflectionHelpers.getField(p.getVideoSurfaceView(), "decode1PicWidth");
	}


	@Test
	public void hdSdChoiceReopensStream() throws Exception {
		final MyVideoLiveActivity live = open("Home NVR", "home123");
		waitFor(frames(live, 0));
		assertEquals(320, pictureWidth(pane(live, 0)));
		click(live, R.id.rl_hd);
		click(live, R.id.btn_hd_sd_hd);
		assertEquals(EResolution.HD.getValue(), SharedPreferenceUtils.getInt(live, Constant.ERESOLUTION + "A0B1C2D3E401", -1));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return showsFrame(pane(live, 0)) && pictureWidth(pane(live, 0)) == 640;
			}
		});
		Screens.shot(live, "live-5-hd");
		click(live, R.id.btn_hd_sd_sd);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return showsFrame(pane(live, 0)) && pictureWidth(pane(live, 0)) == 320;
			}
		});
	}

	@Test
	public void mirrorAndFlipOfSelectedCamera() throws Exception {
		final MyVideoLiveActivity live = open("Home NVR", "home123");
		final StandInNvr nvr = ShadowFosNVRJNI.nvr("Home NVR");
		nvr.cam(1).put("flip", 1);
		waitFor(frames(live, 0));
		click(live, R.id.rl_mirr_flip);
		final CheckBox mirror = (CheckBox) live.findViewById(R.id.cb_mirr_flip_mirror), flip = (CheckBox) live.findViewById(R.id.cb_mirr_flip_flip);
		Screens.run(300);
		assertTrue(!mirror.isChecked() && !flip.isChecked());
		mirror.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nvr.cam(0).optInt("mirror") == 1 && nvr.cam(0).optInt("flip") == 0;
			}
		});
		Screens.shot(live, "live-6-mirror");
		swipeLeft(live.findViewById(R.id.ui_scroll_layout_1));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return live.currChannel == 1 && !mirror.isChecked() && flip.isChecked();
			}
		});
		flip.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nvr.cam(1).optInt("flip") == 0 && nvr.cam(0).optInt("mirror") == 1;
			}
		});
	}

	@Test
	public void wrongPasswordAskedAgain() throws Exception {
		final MyVideoLiveActivity live = open("Home NVR", "wrong");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return live.getString(R.string.user_pwd_is_error).equals(tip());
			}
		});
		Screens.run(2100);
		PopupWindow pw = ReflectionHelpers.getField(live, "pwEdit");
		assertTrue(pw != null && pw.isShowing());
		View form = pw.getContentView();
		((EditText) form.findViewById(R.id.et_username_user)).setText("admin");
		((PassWordInput) form.findViewById(R.id.et_username_pwd)).et_password_input.setText("home123");
		form.findViewById(R.id.tv_username_ok).performClick();
		assertTrue(!pw.isShowing());
		waitFor(frames(live, 0));
		assertTrue(sounds());
		assertEquals("home123", DBHelper.getInstance(live).seletTable("tab_nvrinfo_cn", null, "live-user").get(0).pwd);
	}

	@Test
	public void rotationAndReturn() throws Exception {
		final MyVideoLiveActivity live = open("Home NVR", "home123");
		waitFor(frames(live, 0));
		RuntimeEnvironment.setQualifiers("+land");
		ctl.configurationChange();
		Screens.run(200);
		assertEquals(View.GONE, live.findViewById(R.id.ic_navigation_bar).getVisibility());
		assertTrue((live.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		Screens.shot(live, "live-10-land");
		RuntimeEnvironment.setQualifiers("+port");
		ctl.configurationChange();
		Screens.run(200);
		assertEquals(View.VISIBLE, live.findViewById(R.id.ic_navigation_bar).getVisibility());
		live.onBackPressed();
		ctl.pause().stop();
		Screens.run(200);
		for (Thread t : Thread.getAllStackTraces().keySet()) System.err.println("TH " + t.getClass().getName() + " " + t.getName() + " " + t.isAlive());
		assertTrue(!sounds());
		tap(((ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.lv_devices_list)).getRefreshableView()).getChildAt(0));
		ctl.restart().resume();
		waitFor(frames(live, 0));
		assertTrue(sounds());
		ShadowFosNVRJNI.setCameraOnline(ShadowFosNVRJNI.nvr("Home NVR"), 1, false);
		Screens.run(500);
		swipeLeft(live.findViewById(R.id.ui_scroll_layout_1));
		assertTrue(showsRefresh(pane(live, 1)));
	}
}
