package com.zendevo.foscamnvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.daltavia.nvr.sdk.FosEvent_Data;
import com.daltavia.nvr.sdk.FosNVRJNI;
import com.daltavia.nvr.sdk.FrameData;
import com.daltavia.nvr.standin.ShadowFosNVRJNI;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.db.DBHelper;
import com.zendevo.foscamnvr.fsenum.EMainSubStream;
import com.zendevo.foscamnvr.fsenum.EOnLine;
import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.CGICmdList;
import com.zendevo.foscamnvr.model.EventInitInfo;
import com.zendevo.foscamnvr.model.EventVideoStateCHG;
import com.zendevo.foscamnvr.model.IPCListModel;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.sdk.GlobalEvent;
import com.zendevo.foscamnvr.sdk.NVREventMsg;
import com.zendevo.foscamnvr.sdk.SendCGICmdThread;
import com.zendevo.foscamnvr.sdk.sync.ISyncNVRSDKAll;
import com.zendevo.foscamnvr.sdk.sync.SyncAssignThread;
import com.zendevo.foscamnvr.sdk.sync.SyncNVRSDKUtil;
import com.zendevo.foscamnvr.userwidget.VideoSurfaceView;
import com.zendevo.foscamnvr.util.CodeCipher;
import com.zendevo.foscamnvr.util.ParseNVRReturn;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The core layer (SDK threads, CGI, events, live video, DB) against the stand-in NVR. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreLayerTest {

	private final ArrayList<Message> msgs = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			msgs.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() {
		SyncNVRSDKUtil.sendNVRInitMsg();
	}

	@After
	public void tearDown() {
		Global.currentNVRInfo = null;
	}

	/** Runs the main looper until the condition holds (10 s at most, real time: the SDK threads are real). */
	private static void waitFor(String what, Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!c.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Screens.run(50);
			Thread.sleep(10);
		}
	}

	private static NVRInfo home(String pwd) {
		NVRInfo n = new NVRInfo();
		n.conType = 2;
		n.uid = "STANDINHOME000000001";
		n.mac = "A0B1C2D3E401";
		n.devName = "Home NVR";
		n.user = "admin";
		n.pwd = pwd;
		n.mediaType = 4;
		return n;
	}

	/** Logs in through the app's SDK thread; returns the login code of message 2000. */
	private int login(NVRInfo n) throws Exception {
		msgs.clear();
		SyncNVRSDKUtil.sendLoginMsg(n, handler);
		waitFor("login reply", () -> !msgs.isEmpty());
		assertEquals(2000, msgs.get(0).what);
		return msgs.get(0).arg1;
	}

	/** Sends one CGI command as the screens do (SendCGICmdThread on Global.es); returns the reply text. */
	private static String cgi(NVRInfo n, String cmd) throws Exception {
		final Object[] r = new Object[2];
		Global.es.submit(new SendCGICmdThread(n, cmd, new SendCGICmdThread.OnCGIResult() {
			@Override
			public void onCGIResult(int re, String str) {
				r[0] = re;
				r[1] = str;
			}
		}));
		waitFor(cmd, () -> r[0] != null);
		assertEquals(cmd, 0, (int) (Integer) r[0]);
		return (String) r[1];
	}

	@Test
	public void loginGivesCodeAndSession() throws Exception {
		NVRInfo n = home("home123");
		assertEquals(0, login(n));
		assertTrue(n.isLogined());
		assertEquals(1, (int) n.isSendLoginMsg);
		NVRInfo bad = home("wrong");
		assertEquals(ShadowFosNVRJNI.LOGIN_BAD_PWD, login(bad));
		assertFalse(bad.isLogined());
	}

	@Test
	public void cgiSetThenGetShowsNewName() throws Exception {
		NVRInfo n = home("home123");
		assertEquals(0, login(n));
		cgi(n, CGICmdList.setDevInfoCmd("Porch"));
		assertEquals("Porch", ParseNVRReturn.cgiDevInfo(cgi(n, CGICmdList.getDevInfoCmd())).devName);
	}

	@Test
	public void loginEventsReachListenerAndKeepNvrState() throws Exception {
		final NVRInfo n = home("home123");
		Global.currentNVRInfo = n;
		final ArrayList<Object> got = new ArrayList<Object>();
		NVREventMsg l = new NVREventMsg() {
			@Override
			public void onNVREventLoginResp(FosEvent_Data e) {
				got.add("login");
			}

			@Override
			public void onNVREventInitInfo(EventInitInfo info, FosEvent_Data e) {
				got.add(info);
			}

			@Override
			public void onNVREventVideoStateCHG(EventVideoStateCHG s, FosEvent_Data e) {
				got.add(s);
			}
		};
		GlobalEvent.getInstance().addSDKMessage(l);
		assertEquals(0, login(n));
		GlobalEvent.getInstance().beginGetEvent(n);
		try {
			waitFor("login events", () -> got.size() >= 3);
		} finally {
			GlobalEvent.getInstance().removeSDKMessage(l);
			GlobalEvent.getInstance().endGetEvent();
		}
		assertEquals("login", got.get(0));
		EventInitInfo info = (EventInitInfo) got.get(1);
		assertEquals(2, info.usrRight);
		assertEquals(n.mac, info.mac);
		// the handler keeps what the events tell in the NVR: ability, per-channel PTZ and camera state
		assertEquals("1", n.isSupportRecode);
		assertEquals(1, n.ptFlag[0]);
		assertEquals("Dome 1080p", n.modelName[0]);
		assertEquals(EOnLine.ON_LINE.getValue(), n.mNVRChannelsStatus[0].isOnLine);
		assertEquals(EOnLine.OFF_LINE.getValue(), n.mNVRChannelsStatus[2].isOnLine);
		assertEquals(EOnLine.NO_DEVICE.getValue(), n.mNVRChannelsStatus[3].isOnLine);
	}

	/** A SurfaceView whose surface draws into a bitmap (Robolectric's own holder has no surface). */
	static class BitmapSurfaceView extends VideoSurfaceView implements SurfaceHolder {
		final Bitmap shown = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
		Surface surface;

		BitmapSurfaceView(Context c) {
			super(c);
		}

		@Override
		public SurfaceHolder getHolder() {
			return this;
		}

		@Override
		public Surface getSurface() {
			if (surface == null) {
				surface = new Surface() {
					@Override
					public boolean isValid() {
						return true;
					}
				};
			}
			return surface;
		}

		@Override
		public Canvas lockCanvas() {
			return new Canvas(shown);
		}

		@Override
		public Canvas lockCanvas(Rect r) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas c) {
		}

		@Override
		public void addCallback(Callback c) {
		}

		@Override
		public void removeCallback(Callback c) {
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int w, int h) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, 320, 180);
		}
	}

	@Test
	public void openVideoBringsFrameToTheView() throws Exception {
		final NVRInfo n = home("home123");
		assertEquals(0, login(n));
		Global.currentNVRInfo = n;
		final int[] opened = {-9, -9};
		n.sendOpenVideoMsg(1, EMainSubStream.MAIN_STREAM.getValue(), 0, -1, -1, new ISyncNVRSDKAll() {
			@Override
			public void onOpenVideo(int re, int channel) {
				opened[0] = re;
				opened[1] = channel;
			}
		});
		waitFor("onOpenVideo", () -> opened[0] != -9);
		assertEquals(0, opened[0]);
		assertEquals(1, opened[1]);
		BitmapSurfaceView v = new BitmapSurfaceView(RuntimeEnvironment.getApplication());
		v.layout(0, 0, 320, 180);
		v.init(n.nvrSDKHandler, 0, handler);
		v.surfaceChanged(v, 0, 320, 180);
		msgs.clear();
		v.startDraw();
		try {
			waitFor("first frame drawn", () -> {
				for (Message m : msgs) if (m.what == 2004 && m.arg1 == 0) return true;
				return false;
			});
		} finally {
			v.stopDraw();
		}
		// the view shows the picture the device sends for channel 0 (pixels as the phone's bitmap reads them)
		final FrameData f = new FrameData();
		waitFor("a frame", () -> FosNVRJNI.GetVideoData(n.nvrSDKHandler, 0, f, 2) == 0);
		Bitmap sent = Bitmap.createBitmap(f.picWidth, f.picHeight, Bitmap.Config.ARGB_8888);
		sent.copyPixelsFromBuffer(ByteBuffer.wrap(f.data));
		assertTrue(v.shown.getPixel(160, 90) != 0);
		assertEquals(sent.getPixel(f.picWidth / 2, f.picHeight / 2), v.shown.getPixel(160, 90));
	}

	@Test
	public void dbStoresAndReadsBackNvr() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Account.getInstance().setUserId("user-1");
		NVRInfo n = home("home123");
		n.port = 88;
		DBHelper db = DBHelper.getInstance(ctx);
		db.deleteAccountNVR("tab_nvrinfo", "user-1");
		db.insertNVRInfo(n, "tab_nvrinfo");
		n.devName = "Porch";
		db.insertNVRInfo(n, "tab_nvrinfo");
		ArrayList<NVRInfo> rows = db.seletTable("tab_nvrinfo", null, "user-1");
		assertEquals(1, rows.size());
		NVRInfo r = rows.get(0);
		assertEquals("Porch", r.devName);
		assertEquals(n.mac, r.mac);
		assertEquals(n.uid, r.uid);
		assertEquals(2, r.conType);
		assertEquals("admin", r.user);
		assertEquals("home123", r.pwd);
		assertEquals(4, r.mediaType);
		// user, pwd and mac are stored ciphered, and the live view's SQL finds the row by the ciphered mac
		Cursor c = db.getReadableDatabase().rawQuery("SELECT pwd FROM tab_nvrinfo", null);
		assertTrue(c.moveToFirst());
		assertFalse("home123".equals(c.getString(0)));
		c.close();
		db.execSQL("UPDATE tab_nvrinfo SET pwd='" + CodeCipher.encrypt("new-pwd") + "' WHERE mac='" + CodeCipher.encrypt(n.mac) + "'");
		assertEquals("new-pwd", db.seletTable("tab_nvrinfo", n.mac, "user-1").get(0).pwd);
	}

	@Test
	public void syncThreadRunsQueuedCommandsInOrderAndLogsOutOnlyHeldHandles() throws Exception {
		SyncNVRSDKUtil.sendNVRDeInitMsg();
		assertEquals(-1, login(home("home123")));
		SyncAssignThread t = new SyncAssignThread();
		NVRInfo n = home("home123");
		msgs.clear();
		// sent before the thread runs: init must still run before the login
		t.sendNVRInitMsg();
		t.sendLoginMsg(n, handler);
		Global.es.submit(t);
		waitFor("login reply", () -> !msgs.isEmpty());
		assertEquals(0, msgs.get(0).arg1);
		int h = n.nvrSDKHandler;
		final int[] out = {-9, -9};
		NVRInfo fresh = new NVRInfo();
		t.sendLoggoutMsg(fresh, new ISyncNVRSDKAll() {
			@Override
			public void onLoggout(int re) {
				out[0] = re;
			}
		});
		t.sendLoggoutMsg(n, new ISyncNVRSDKAll() {
			@Override
			public void onLoggout(int re) {
				out[1] = re;
			}
		});
		waitFor("logouts", () -> out[1] != -9);
		t.quitLooperSafely();
		assertEquals(-1, fresh.nvrSDKHandler);
		assertEquals(0, out[1]);
		assertEquals(-1, n.nvrSDKHandler);
		assertEquals(0, (int) n.isSendLoginMsg);
		assertEquals(-1, FosNVRJNI.CheckHandle(h));
	}

	@Test
	public void parsersReadTheDeviceReplies() throws Exception {
		NVRInfo n = home("home123");
		assertEquals(0, login(n));
		Global.currentNVRInfo = n;
		IPCListModel ipc = ParseNVRReturn.cgiIPCList(cgi(n, CGICmdList.getIPCListCmd(2)));
		assertEquals(2, ipc.chnnl);
		assertEquals("Garage", ipc.devName);
		assertEquals(1, ipc.isEnable);
		assertEquals(EOnLine.OFF_LINE.getValue(), ipc.status);
		assertEquals(88, ipc.httpPort);
		assertNotNull(ParseNVRReturn.cgiDevInfo(cgi(n, CGICmdList.getDevInfoCmd())).firmwareVersion);
		// lists of the video state event, with or without a trailing '&'
		EventVideoStateCHG s = ParseNVRReturn.EventVideoStateCHGData("<buzzer>1</buzzer><enCh>1&1&0&1&</enCh><state>1&0&0&1</state>");
		assertEquals(1, s.buzzer);
		assertEquals(0, s.enCh[2]);
		assertEquals(1, s.enCh[3]);
		assertEquals(0, s.state[1]);
		assertEquals(1, s.state[3]);
	}
}
